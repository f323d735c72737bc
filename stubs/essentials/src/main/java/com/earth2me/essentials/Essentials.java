// Stand-in of the Essentials plugin for tests and local runs: users with a vanish flag and an ignore list, /vanish, /ignore.
package com.earth2me.essentials;

import java.io.File;
import java.util.Map;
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

/**
 * Keeps users in a map that starts empty on each enable, unlike Essentials, which saves user data
 * to files, so vanish and ignore states are lost on restart and getOfflineUser finds only players
 * who joined since then.
 */
public class Essentials extends JavaPlugin implements Listener {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final UserMap userMap = new UserMap(users);
    private Settings settings;

    @Override
    public void onEnable() {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        settings = new Settings(config.getBoolean("last-message-reply-recipient", true));
        getServer().getPluginManager().registerEvents(this, this);
    }

    public Settings getSettings() {
        return settings;
    }

    /** The user of an online player, made on first use; null for a null player. */
    public User getUser(Player player) {
        if (player == null)
            return null;
        return users.computeIfAbsent(player.getUniqueId(), uuid -> new User(uuid, player.getName()));
    }

    public User getUser(UUID uuid) {
        return users.get(uuid);
    }

    /** A known user by last account name, ignoring case; null if none. */
    public User getOfflineUser(String name) {
        for (User user : users.values()) {
            if (user.getLastAccountName().equalsIgnoreCase(name))
                return user;
        }
        return null;
    }

    public UserMap getUserMap() {
        return userMap;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player joined = e.getPlayer();
        User joinedUser = getUser(joined);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other == joined)
                continue;
            if (getUser(other).isVanished())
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
        User user = getUser(player);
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
        User target = getUser(Bukkit.getPlayer(args[0]));
        if (target == null)
            target = getOfflineUser(args[0]);
        if (target == null) {
            player.sendMessage("Player " + args[0] + " not found.");
            return true;
        }
        if (target == user) {
            player.sendMessage("You cannot ignore yourself.");
            return true;
        }
        boolean ignoring = user.toggleIgnored(target.getUniqueId());
        player.sendMessage((ignoring ? "You are now ignoring " : "You are no longer ignoring ") + target.getLastAccountName() + ".");
        return true;
    }
}
