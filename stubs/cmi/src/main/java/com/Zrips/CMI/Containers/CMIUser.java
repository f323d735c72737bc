// Stand-in of the CMI plugin for tests and local runs: one player's vanish flag and ignored UUIDs (kept in memory).
package com.Zrips.CMI.Containers;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

import com.Zrips.CMI.CMI;

public class CMIUser {
    private final UUID uuid;
    private final String name;
    private final Set<UUID> ignores = ConcurrentHashMap.newKeySet();
    private volatile boolean vanished;

    private CMIUser(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public static CMIUser getUser(UUID uuid) {
        return CMI.getInstance().getPlayerManager().getAllUsers().get(uuid);
    }

    /** A known user by name, ignoring case; null if none. */
    public static CMIUser getUser(String name) {
        for (CMIUser user : CMI.getInstance().getPlayerManager().getAllUsers().values()) {
            if (user.name.equalsIgnoreCase(name))
                return user;
        }
        return null;
    }

    /** The user of an online player, made on first use; null for a null player. */
    public static CMIUser getUser(Player player) {
        if (player == null)
            return null;
        return CMI.getInstance().getPlayerManager().getAllUsers().computeIfAbsent(player.getUniqueId(), id -> new CMIUser(id, player.getName()));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isVanished() {
        return vanished;
    }

    public void setVanished(boolean vanished) {
        this.vanished = vanished;
    }

    public boolean isIgnoring(UUID player) {
        return ignores.contains(player);
    }

    public Set<UUID> getIgnores() {
        return ignores;
    }

    /** The ignored UUIDs joined by commas; empty when none. */
    public String getIgnoresString() {
        return ignores.stream().map(UUID::toString).collect(Collectors.joining(","));
    }

    /** Adds the player to the ignores, or removes it if already there; true when now ignored. */
    public boolean toggleIgnore(UUID player) {
        if (ignores.remove(player))
            return false;
        ignores.add(player);
        return true;
    }
}
