// Stand-in of the VanishNoPacket plugin for tests and local runs: the plugin and its /vanish.
package org.kitteh.vanish;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import org.kitteh.vanish.event.VanishStatusChangeEvent;

public class VanishPlugin extends JavaPlugin implements Listener {
    private VanishManager manager;

    @Override
    public void onEnable() {
        manager = new VanishManager();
        getServer().getPluginManager().registerEvents(this, this);
    }

    /** Null until the plugin is enabled. */
    public VanishManager getManager() {
        return manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player joined = e.getPlayer();
        // Every other online player hides vanished players, with no exception; VanishNoPacket lets
        // players with its see permission still see them.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == joined)
                continue;
            if (manager.isVanished(other))
                joined.hidePlayer(this, other);
            if (manager.isVanished(joined))
                other.hidePlayer(this, joined);
        }
    }

    /** /vanish toggles the sender's vanish state and fires VanishStatusChangeEvent. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any player can toggle vanish here, and the arguments are ignored; VanishNoPacket checks
        // permissions and reads subcommands from the arguments.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use /vanish.");
            return true;
        }
        Player player = (Player) sender;
        boolean vanishing = !manager.isVanished(player);
        manager.setVanished(player, vanishing);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == player)
                continue;
            if (vanishing)
                other.hidePlayer(this, player);
            else
                other.showPlayer(this, player);
        }
        getServer().getPluginManager().callEvent(new VanishStatusChangeEvent(player, vanishing));
        player.sendMessage(vanishing ? "You are now vanished." : "You are now visible.");
        return true;
    }
}
