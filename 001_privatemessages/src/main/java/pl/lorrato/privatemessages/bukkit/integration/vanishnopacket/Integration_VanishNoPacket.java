/*
 * Asks VanishNoPacket's static manager whether a player is vanished.
 */
package pl.lorrato.privatemessages.bukkit.integration.vanishnopacket;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.kitteh.vanish.staticaccess.VanishNoPacket;
import org.kitteh.vanish.staticaccess.VanishNotLoadedException;

import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;

public class Integration_VanishNoPacket implements IVanishProvider, Listener {
    public Integration_VanishNoPacket() {

    }

    @Override
    public boolean isVanished(Player player) {
        try {
            if (!VanishNoPacket.getManager().isVanished(player)) {
                return false;
            }

            return true;
        } catch (VanishNotLoadedException e) {
            // If VanishNoPacket is not loaded, the stack trace is printed and the method falls
            // through to false, treating the player as visible.
            e.printStackTrace();
        }

        return false;
    }
}
