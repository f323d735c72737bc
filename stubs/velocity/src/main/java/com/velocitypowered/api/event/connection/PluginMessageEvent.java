// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Arrays;

/**
 * Fired for a message on a registered channel; the source is the backend connection or the player's
 * client it came from. A client's message goes on to the player's backend unless a listener handled it.
 */
public final class PluginMessageEvent {
    private final ChannelMessageSource source;
    private final ChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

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

    public ForwardResult getResult() {
        return result;
    }

    public void setResult(ForwardResult result) {
        // Null is stored here; Velocity rejects a null result with an exception.
        this.result = result;
    }

    /** Whether the message goes on past the proxy. */
    public static final class ForwardResult {
        private final boolean allowed;

        private ForwardResult(boolean allowed) {
            this.allowed = allowed;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public static ForwardResult forward() {
            return new ForwardResult(true);
        }

        public static ForwardResult handled() {
            return new ForwardResult(false);
        }
    }
}
