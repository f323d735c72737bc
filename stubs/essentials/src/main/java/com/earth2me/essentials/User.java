// Stand-in of the Essentials plugin for tests and local runs: one player's vanish flag and ignore list (kept in memory).
package com.earth2me.essentials;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class User {
    private final UUID uuid;
    private final String lastAccountName;
    private final List<UUID> ignoredPlayers = new CopyOnWriteArrayList<>();
    private volatile boolean vanished;

    User(UUID uuid, String lastAccountName) {
        this.uuid = uuid;
        this.lastAccountName = lastAccountName;
    }

    UUID getUniqueId() {
        return uuid;
    }

    public String getLastAccountName() {
        return lastAccountName;
    }

    public boolean isVanished() {
        return vanished;
    }

    void setVanished(boolean vanished) {
        this.vanished = vanished;
    }

    public boolean isIgnoredPlayer(User user) {
        return ignoredPlayers.contains(user.uuid);
    }

    public List<UUID> _getIgnoredPlayers() {
        return ignoredPlayers;
    }

    /** Adds the player to the ignore list, or removes it if already there; true when now ignored. */
    boolean toggleIgnored(UUID player) {
        if (ignoredPlayers.remove(player))
            return false;
        ignoredPlayers.add(player);
        return true;
    }
}
