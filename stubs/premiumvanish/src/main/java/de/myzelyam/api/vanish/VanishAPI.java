// Stand-in of the PremiumVanish and SuperVanish plugins (shared API) for tests and local runs: static access to the vanish state.
package de.myzelyam.api.vanish;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class VanishAPI {
    static VanishPlugin plugin;

    private VanishAPI() {
    }

    /** The plugin's config.yml (MiscellaneousOptions.Bungeecord.Enable is false unless set); null before the plugin is enabled. */
    public static YamlConfiguration getConfiguration() {
        return plugin == null ? null : plugin.configuration;
    }

    public static boolean isInvisible(Player player) {
        return plugin != null && plugin.vanished.contains(player.getUniqueId());
    }
}
