// Stand-in for the PremiumVanish plugin on Velocity, for tests and local runs: the members this project calls, a vanish flag per player and /vanish.
package de.myzelyam.api.vanish;

import com.velocitypowered.api.proxy.Player;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VelocityVanishAPI {

    /** Players vanished with /vanish; kept across rejoins. */
    static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

    private VelocityVanishAPI() {
    }

    public static boolean isInvisible(Player player) {
        return INVISIBLE.contains(player.getUniqueId());
    }
}
