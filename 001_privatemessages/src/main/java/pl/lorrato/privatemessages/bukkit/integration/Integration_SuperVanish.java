package pl.lorrato.privatemessages.bukkit.integration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Uses the same reflective vanish API as the PremiumVanish adapter but reads no configuration;
 * when the API is missing, players count as not vanished.
 */
public class Integration_SuperVanish implements IVanishProvider, Listener {
	private Class<?> vanishApiClass;
	private Method isInvisibleMethod;

	public Integration_SuperVanish() {
		try {
			vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");

			isInvisibleMethod = vanishApiClass.getMethod("isInvisible", Player.class);

		} catch (Exception e) {
			// de.myzelyam.api.vanish.VanishAPI class or isInvisible method not found, or invocation failed
			vanishApiClass = null;
			isInvisibleMethod = null;
		}
	}

	@Override
	public boolean isVanished(Player player) {
		if (isInvisibleMethod == null)
			return false; // method not available

		try {
			Object result = isInvisibleMethod.invoke(null, player);
			// Results that are not Boolean, and failed calls, count as not vanished.
			if (result instanceof Boolean) {
				return (boolean) result;
			}
		} catch (Exception e) {
			// Invocation failed
		}
		return false;
	}

}
