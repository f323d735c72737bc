// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** An online player: prints what it is sent as "[name] text". */
final class StandInPlayer implements Player {
    private final StandInProxy proxy;
    private final String name;
    private final UUID uuid;
    volatile boolean active = true;
    volatile StandInProxy.Connection connection;

    StandInPlayer(StandInProxy proxy, String name) {
        this.proxy = proxy;
        this.name = name;
        // Offline-mode UUID, as a proxy without authentication gives.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getUsername() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(connection);
    }

    @Override
    public boolean hasPermission(String permission) {
        return proxy.playerHasPermission(name, permission);
    }

    @Override
    public void sendMessage(Component message) {
        proxy.print(name, message);
    }
}
