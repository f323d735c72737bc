/*
 * Handles the ignore command for players. After the permission, sender-type and argument-count
 * checks, it loads the sender's settings and maps "*" to the stored "<*>" token. It then adds that
 * name to the ignore set, or removes it if present, and confirms using either the typed name or
 * the configured all-players replacement text.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Toggles a name on the player's own ignore list; "*" stands for everyone (stored as "<*>").
 */
public class IgnoreCommand {

    private PrivateMessages instance;

    public IgnoreCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pm.ignore")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        if (args.length != 1) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_IGNORE);
            return;
        }

        Player player = (Player) sender;
        // Settings are looked up by player name; a null result ends the command with a generic
        // error and leaves the list unchanged.
        PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
        if (playerSettings == null) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GENERIC_ERROR);
            return;
        }

        // Example: "/ignore *" gives name "<*>" and shownName from
        // INFO_IGNORED_PLAYERS_ALL_REPLACEMENT, while "/ignore Steve" keeps "Steve" for both.
        String name = args[0].equals("*") ? "<*>" : args[0];
        String shownName = name.equals("<*>") ? instance.getMessages().INFO_IGNORED_PLAYERS_ALL_REPLACEMENT : name;

        // A copy is changed and set back, so the setter fires the event that queues the save.
        Set<String> ignored = new HashSet<>(playerSettings.getIgnoredPlayers());

        // Matching ignores case, so "/ignore steve" while "Steve" is listed removes the entry
        // instead of adding a duplicate; removeIf drops every case variant at once.
        if (playerSettings.isIgnoredPlayerCaseInsensitive(name)) {
            ignored.removeIf(ignoredName -> ignoredName.equalsIgnoreCase(name));
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_PLAYER_NOW_NOT_IGNORED.replace("<player>", shownName));
        } else {
            // Stored with the case the sender typed.
            ignored.add(name);
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_PLAYER_NOW_IGNORED.replace("<player>", shownName));
        }

        playerSettings.setIgnoredPlayers(ignored);
    }

}
