// Stand-in for the PremiumVanish plugin on Velocity, for tests and local runs: the members this project calls, a vanish flag per player and /vanish.
package de.myzelyam.api.vanish;

import com.velocitypowered.api.proxy.Player;

/** Fired when a vanished player becomes visible again. */
public final class VelocityPlayerShowEvent {
    private final Player player;

    public VelocityPlayerShowEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
