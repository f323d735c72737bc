/*
 * Declares a single check that reports whether a Velocity proxy player counts as vanished.
 */
package pl.lorrato.privatemessages.velocity.vanish;

import com.velocitypowered.api.proxy.Player;

public interface Vanish {
    boolean isVanished(Player player);
}
