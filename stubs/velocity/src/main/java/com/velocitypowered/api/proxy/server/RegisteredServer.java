// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;

public interface RegisteredServer {
    ServerInfo getServerInfo();

    /** Sends through any player connected to this server; false when none is. */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
