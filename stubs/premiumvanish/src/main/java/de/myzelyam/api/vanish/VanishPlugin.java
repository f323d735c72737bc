// Stand-in of the PremiumVanish and SuperVanish plugins for tests and local runs: the plugin (named by each jar's plugin.yml) and its /vanish.
package de.myzelyam.api.vanish;

import java.io.File;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class VanishPlugin extends JavaPlugin implements Listener {
    final Set<UUID> vanished = ConcurrentHashMap.newKeySet();
    YamlConfiguration configuration;

    @Override
    public void onEnable() {
        configuration = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        VanishAPI.plugin = this;
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player joined = e.getPlayer();
        // Every other online player hides the vanished ones, with no exception for staff;
        // PremiumVanish lets holders of its see permission still see vanished players.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == joined)
                continue;
            if (vanished.contains(other.getUniqueId()))
                joined.hidePlayer(this, other);
            if (vanished.contains(joined.getUniqueId()))
                other.hidePlayer(this, joined);
        }
    }

    /** /vanish toggles the sender's vanish state; reappearing fires PlayerShowEvent. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any player can toggle vanish here, and the arguments are ignored; PremiumVanish checks a
        // permission and also fires PlayerHideEvent on vanishing, while this stub fires only
        // PlayerShowEvent.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use /vanish.");
            return true;
        }
        Player player = (Player) sender;
        boolean vanishing = vanished.add(player.getUniqueId());
        if (!vanishing)
            vanished.remove(player.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == player)
                continue;
            if (vanishing)
                other.hidePlayer(this, player);
            else
                other.showPlayer(this, player);
        }
        if (!vanishing)
            getServer().getPluginManager().callEvent(new PlayerShowEvent(player));
        player.sendMessage(vanishing ? "You are now vanished." : "You are now visible.");
        return true;
    }
}
