/*
 * Reports whether a player is hidden by SuperVanish, reaching its VanishAPI only through
 * reflection so nothing breaks when that plugin is missing. The constructor looks up the method
 * once, and isVanished invokes it on each call.
 */
package pl.lorrato.privatemessages.bukkit.integration.supervanish;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;

public class Integration_SuperVanish implements IVanishProvider, Listener {
    private Class<?> vanishApiClass;
    private Method isInvisibleMethod;

    public Integration_SuperVanish() {
        try {
            this.vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");

            this.isInvisibleMethod = this.vanishApiClass.getMethod("isInvisible", Player.class);
        } catch (Exception e) {
            // A missing class or method leaves both fields null, which isVanished treats as "not
            // vanished".
            this.vanishApiClass = null;
            this.isInvisibleMethod = null;
        }
    }

    @Override
    public boolean isVanished(Player player) {
        if (this.isInvisibleMethod == null) {
            return false;
        }

        try {
            // The receiver is null because isInvisible is called as a static method.
            Object result = this.isInvisibleMethod.invoke(null, player);

            if (!(result instanceof Boolean)) {
                return false;
            }

            return (boolean) result;
        } catch (Exception e) {
            return false;
        }
    }
}
