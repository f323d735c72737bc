/*
 * Checks PremiumVanish invisibility through reflection, so this class needs no compile-time link
 * to PremiumVanish. The constructor resolves VanishAPI, reads the BungeeCord flag from its
 * configuration and caches the isInvisible method. Any failure clears the fields, and from then on
 * isVanished answers false.
 */
package pl.lorrato.privatemessages.bukkit.integration.premiumvanish;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;

public class Integration_PremiumVanish implements IVanishProvider, Listener {
  private boolean is_bungee = false;
  
  private Class<?> vanishApiClass;
  private Method isInvisibleMethod;
  private Method getConfigurationMethod;
  
  public Integration_PremiumVanish() {
    try {
      this.vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");
      this.getConfigurationMethod = this.vanishApiClass.getMethod("getConfiguration");
      // Static method, hence the null target.
      Object config = this.getConfigurationMethod.invoke(null);
      if (config != null) {
        Method getBooleanMethod = config.getClass().getMethod("getBoolean", String.class);
        Object result = getBooleanMethod.invoke(config, "MiscellaneousOptions.Bungeecord.Enable");
        // If the configuration value is not a Boolean, is_bungee stays false.
        if (result instanceof Boolean)
          this.is_bungee = (boolean) result; 
      } 
      // Resolved after the configuration read, so an exception there also leaves isInvisibleMethod
      // null.
      this.isInvisibleMethod = this.vanishApiClass.getMethod("isInvisible", Player.class);
    } catch (Exception e) {
      this.vanishApiClass = null;
      this.isInvisibleMethod = null;
      this.is_bungee = false;
    } 
  }
  
  public boolean isVanished(Player player) {
    if (this.isInvisibleMethod == null)
      return false; 
    try {
      // Any reflective failure or non-Boolean result counts as not vanished.
      Object result = this.isInvisibleMethod.invoke(null, player);
      if (!(result instanceof Boolean))
        return false; 
      return (boolean) result;
    } catch (Exception e) {
      return false;
    } 
  }
  
  public boolean isBungee() {
    return this.is_bungee;
  }
}
