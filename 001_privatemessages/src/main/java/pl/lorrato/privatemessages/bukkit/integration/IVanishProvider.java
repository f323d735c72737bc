/*
 * Answers whether a given player is currently hidden by vanish.
 */
package pl.lorrato.privatemessages.bukkit.integration;

import org.bukkit.entity.Player;

public interface IVanishProvider {
    boolean isVanished(Player player);
}
