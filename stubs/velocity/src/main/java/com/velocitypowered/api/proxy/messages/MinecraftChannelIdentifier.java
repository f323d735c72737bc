// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier implements ChannelIdentifier {
    private final String id;

    private MinecraftChannelIdentifier(String id) {
        this.id = id;
    }

    /** From "namespace:name", e.g. "pm:sound". */
    public static MinecraftChannelIdentifier from(String identifier) {
        // Velocity also rejects upper-case and other disallowed characters; this stub does not.
        int colon = identifier.indexOf(':');
        if (colon <= 0 || colon == identifier.length() - 1) {
            throw new IllegalArgumentException("Identifier must be namespace:name, got " + identifier);
        }
        return new MinecraftChannelIdentifier(identifier);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftChannelIdentifier && ((MinecraftChannelIdentifier) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
