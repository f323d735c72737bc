/*
 * Shows a player the merged, sorted list of names they ignore. Non-players and calls with any
 * arguments are turned away. It reads the plugin's stored ignore list, merges in the Essentials
 * and CMI ignore lists when each integration is present and enabled in settings, then puts the
 * list into the configured message.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Command that shows the player their list of ignored players.
 */
public class IgnoredCommand {
  private PrivateMessages instance;

  public IgnoredCommand(PrivateMessages plugin) {
    this.instance = plugin;
  }

  public void execute(CommandSender sender, String args[]) {
    if (sender.hasPermission("pm.ignore")) {
      if (!(sender instanceof Player)) {
        instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_YOU_NOT_PLAYER);
        return;
      }

      // Any argument at all makes it reply with the usage text instead of the list.
      if (args.length != 0) {
        instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_IGNORED);
        return;
      }

      Player player = (Player) sender;

      // The list of ignored players
      PlayerSettings settings = PrivateMessages.get().getManagers().getPlayerSettingsManager()
          .getPlayerSettings(player.getName());
      // Copied into a new HashSet, so merging the integration lists removes duplicate names and
      // leaves the stored settings untouched. Duplicates are matched case-sensitively, so "Steve"
      // and "steve" both stay.
      Set<String> ignored = new HashSet<>(settings.getIgnoredPlayers());

      // Essentials support
      if (instance.getManagers().getIntegrationManager().isEssentialsPresent()
          && instance.getSettings().ESSENTIALS_IGNORE_RESPECT) {
        ignored.addAll(instance.getManagers().getIntegrationManager().getIgnoredOnEssentials(player.getName()));
      }

      // CMI support
      if (instance.getManagers().getIntegrationManager().isCMIPresent() && instance.getSettings().CMI_IGNORE_RESPECT) {
        ignored.addAll(instance.getManagers().getIntegrationManager().getIgnoredOnCMI(player.getName()));
      }

      // Sort ignored players
      List<String> sortedIgnored = new ArrayList<>(ignored);
      // Case-insensitive sort, so "alice" comes before "Bob".
      Collections.sort(sortedIgnored, String.CASE_INSENSITIVE_ORDER);

      // List.toString gives a bracketed form such as "[alice, Bob]". Any "<*>" token in it is then
      // swapped for the configured replacement text.
      String ignoredStr = sortedIgnored.toString();
      ignoredStr = ignoredStr.replace("<*>", instance.getMessages().INFO_IGNORED_PLAYERS_ALL_REPLACEMENT);

      // Print the ignored list message
      instance.getMessenger().sendMessage(player,
          PrivateMessages.get().getMessages().INFO_IGNORED_PLAYERS.replaceAll("<ignored>", ignoredStr));

    } else
      instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
  }
}
