// Stand-in of the CMI plugin for tests and local runs: users with a vanish flag and ignores, /vanish, /ignore.
package com.Zrips.CMI;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.Zrips.CMI.Containers.CMIUser;

/**
 * Keeps users in memory only, so vanish flags and ignores are lost on restart, unlike CMI, which
 * stores user data; onEnable sets the static instance that every CMIUser.getUser call reads, so
 * those calls fail on a null instance before it runs.
 */
public class CMI extends JavaPlugin implements Listener {
    private static CMI instance;
    private final PlayerManager playerManager = new PlayerManager();
    private ChatManager chatManager;

    public static CMI getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        chatManager = new ChatManager(config.getBoolean("chat-reply-to-last-messenger", false));
        getServer().getPluginManager().registerEvents(this, this);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player joined = e.getPlayer();
        CMIUser joinedUser = CMIUser.getUser(joined);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == joined)
                continue;
            if (CMIUser.getUser(other).isVanished())
                joined.hidePlayer(this, other);
            if (joinedUser.isVanished())
                other.hidePlayer(this, joined);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use /" + command.getName() + ".");
            return true;
        }
        Player player = (Player) sender;
        CMIUser user = CMIUser.getUser(player);
        if (command.getName().equalsIgnoreCase("vanish")) {
            boolean vanished = !user.isVanished();
            user.setVanished(vanished);
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (other == player)
                    continue;
                if (vanished)
                    other.hidePlayer(this, player);
                else
                    other.showPlayer(this, player);
            }
            player.sendMessage(vanished ? "You are now vanished." : "You are now visible.");
            return true;
        }
        if (args.length != 1)
            return false;
        CMIUser target = CMIUser.getUser(args[0]);
        if (target == null) {
            player.sendMessage("Player " + args[0] + " not found.");
            return true;
        }
        if (target == user) {
            player.sendMessage("You cannot ignore yourself.");
            return true;
        }
        boolean ignoring = user.toggleIgnore(target.getUniqueId());
        player.sendMessage((ignoring ? "You are now ignoring " : "You are no longer ignoring ") + target.getName() + ".");
        return true;
    }
}
