// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy.messages;

public interface ChannelRegistrar {
    /** Channels whose messages from backends are fired as PluginMessageEvent. */
    void register(ChannelIdentifier... identifiers);
}
