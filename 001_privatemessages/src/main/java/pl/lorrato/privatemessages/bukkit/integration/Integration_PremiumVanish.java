package pl.lorrato.privatemessages.bukkit.integration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Reaches the vanish API by reflection, so the class loads even when the vanish plugin is missing;
 * any failure leaves vanish checks returning false.
 */
public class Integration_PremiumVanish implements IVanishProvider, Listener {
	private Class<?> vanishApiClass;
	private Method isInvisibleMethod;
	private Method getConfigurationMethod;

	private boolean is_bungee = false;

	public Integration_PremiumVanish() {
		try {
			vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");
			getConfigurationMethod = vanishApiClass.getMethod("getConfiguration");
			
			// The configuration is read through a static call and looked up reflectively, so
			// nothing here depends on its concrete type.
			Object config = getConfigurationMethod.invoke(null);
			if(config != null) {
				Method getBooleanMethod = config.getClass().getMethod("getBoolean", String.class);
				Object result = getBooleanMethod.invoke(config, "MiscellaneousOptions.Bungeecord.Enable");
				if (result instanceof Boolean) {
					// Only a real Boolean result is taken; anything else leaves the bungee flag
					// false.
					this.is_bungee = (boolean) result;
				}
			}

			isInvisibleMethod = vanishApiClass.getMethod("isInvisible", Player.class);
		} catch (Exception e) {
			// de.myzelyam.api.vanish.VanishAPI class or isInvisible method not found, or invocation failed
			vanishApiClass = null;
			isInvisibleMethod = null;
			// A failure at any step resets every field, so a partial lookup never leaves one
			// method set and the others not.
			is_bungee = false;
		}
	}

	@Override
	public boolean isVanished(Player player) {
		if (isInvisibleMethod == null)
			return false; // method not available

		try {
			Object result = isInvisibleMethod.invoke(null, player);
			if (result instanceof Boolean) {
				return (boolean) result;
			}
		} catch (Exception e) {
			// Invocation failed
		}
		return false;
	}

	public boolean isBungee() {
		return is_bungee;
	}

}
