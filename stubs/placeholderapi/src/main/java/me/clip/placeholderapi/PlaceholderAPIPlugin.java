// Stand-in of the PlaceholderAPI plugin for tests and local runs: the plugin and its /papi parse and /papi parserel.
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    /** /papi parse <player> <text> and /papi parserel <player> <player2> <text> send the replaced text to the sender. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // In this stub the player is always looked up by name. PlaceholderAPI also accepts "me"
        // for the sender and "--null" for no player.
        if (args.length >= 3 && args[0].equalsIgnoreCase("parse")) {
            OfflinePlayer player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                    if (offlinePlayer.getName().equalsIgnoreCase(args[1]))
                        player = offlinePlayer;
                }
            }
            if (player == null) {
                sender.sendMessage("Player " + args[1] + " not found.");
                return true;
            }
            sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
            return true;
        }
        if (args.length >= 4 && args[0].equalsIgnoreCase("parserel")) {
            Player one = Bukkit.getPlayer(args[1]);
            Player two = Bukkit.getPlayer(args[2]);
            if (one == null || two == null) {
                sender.sendMessage("Player " + (one == null ? args[1] : args[2]) + " is not online.");
                return true;
            }
            sender.sendMessage(PlaceholderAPI.setRelationalPlaceholders(one, two, String.join(" ", Arrays.copyOfRange(args, 3, args.length))));
            return true;
        }
        return false;
    }
}
