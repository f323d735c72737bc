// Stand-in of the VanishNoPacket plugin for tests and local runs: who is vanished.
package org.kitteh.vanish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class VanishManager {
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    VanishManager() {
    }

    public boolean isVanished(Player player) {
        return vanished.contains(player.getUniqueId());
    }

    void setVanished(Player player, boolean vanish) {
        if (vanish)
            vanished.add(player.getUniqueId());
        else
            vanished.remove(player.getUniqueId());
    }
}
