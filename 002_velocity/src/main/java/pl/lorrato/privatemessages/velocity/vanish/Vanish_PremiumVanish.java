/*
 * Implements the vanish check by passing each player straight to VelocityVanishAPI.isInvisible and
 * returning its result unchanged.
 */
package pl.lorrato.privatemessages.velocity.vanish;

import com.velocitypowered.api.proxy.Player;

import de.myzelyam.api.vanish.VelocityVanishAPI;

public class Vanish_PremiumVanish implements Vanish {
    @Override
    public boolean isVanished(Player player) {
        return VelocityVanishAPI.isInvisible(player);
    }
}
