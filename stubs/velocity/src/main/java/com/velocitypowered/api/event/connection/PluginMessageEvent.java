// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Arrays;

/** Fired for a message on a registered channel; the source is the backend connection it came over. */
public final class PluginMessageEvent {
    private final ChannelMessageSource source;
    private final ChannelIdentifier identifier;
    private final byte[] data;

    public PluginMessageEvent(ChannelMessageSource source, ChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.identifier = identifier;
        this.data = data;
    }

    public ChannelMessageSource getSource() {
        return source;
    }

    public ChannelIdentifier getIdentifier() {
        return identifier;
    }

    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }
}
