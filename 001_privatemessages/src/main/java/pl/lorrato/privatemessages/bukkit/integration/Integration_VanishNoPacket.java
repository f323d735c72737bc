package pl.lorrato.privatemessages.bukkit.integration;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.kitteh.vanish.staticaccess.VanishNoPacket;
import org.kitteh.vanish.staticaccess.VanishNotLoadedException;

public class Integration_VanishNoPacket implements IVanishProvider, Listener {

	@Override
	public boolean isVanished(Player player) {
		// If the vanish plugin is not loaded, the stack trace is printed and the player counts as
		// not vanished.
		try {
			if (VanishNoPacket.getManager().isVanished(player)) {
				return true;
			}
		} catch (VanishNotLoadedException e) {
			e.printStackTrace();
		}
		return false;
	}

}
