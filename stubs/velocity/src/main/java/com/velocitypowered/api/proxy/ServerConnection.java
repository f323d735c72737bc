// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

/** A player's connection to a backend server. */
public interface ServerConnection extends ChannelMessageSource {
    RegisteredServer getServer();

    ServerInfo getServerInfo();

    /** Sends to the backend through this player's connection. */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
