// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Optional;
import java.util.UUID;

public interface Player extends CommandSource, ChannelMessageSource {
    String getUsername();

    UUID getUniqueId();

    /** False once the player has left. */
    boolean isActive();

    /** Empty while the player is on no backend server. */
    Optional<ServerConnection> getCurrentServer();
}
