/*
 * Resolves the recipient named in the first argument and hands the remaining words to
 * MessageSending.sendMessage as the message body. An offline recipient is allowed only when both
 * offline messaging and message history are enabled. An online recipient is checked for being
 * vanished or hidden from the sender. The name shown comes from the online player when there is
 * one, otherwise from the matching offline player, and otherwise it is the typed argument.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.MessageSending;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

/**
 * Command that allows the player to send a private message to other player.
 */
public class MessageCommand {
  private PrivateMessages instance;

  public MessageCommand(PrivateMessages plugin) {
    this.instance = plugin;
  }

  public void execute(CommandSender sender, String args[]) {
    if (sender.hasPermission("pm.message")) {
      // Needs a recipient name and at least one word of message.
      if (args.length < 2) {
        instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_MESSAGE);
        return;
      }

      Player recipientPlayer = Bukkit.getPlayer(args[0]);
      OfflinePlayer recipientOfflinePlayer = null;
      String recipientName = args[0];

      // Retrieve the sender if the player is the sender or not
      Player senderPlayer = (sender instanceof Player) ? (Player) sender : null;
      boolean isRecipientVanished = false; // Indicates whether the recipient is vanished or not
      boolean isRecipientOffline = false; // Indicates whether the recipient is offline or not

      // Offline path: recipientPlayer stays null. recipientOfflinePlayer is also null when no
      // stored player matches, and then the typed name is used as given.
      if (recipientPlayer == null) {
        if (!instance.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS
            || !instance.getSettings().MESSAGES_HISTORY_ENABLED) {
          instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
          return;
        }

        recipientOfflinePlayer = MainUtils.getOfflinePlayer(args[0], Bukkit.getOfflinePlayers());
        if (recipientOfflinePlayer != null)
          recipientName = recipientOfflinePlayer.getName();

        // Target player is offline
        isRecipientOffline = true;
      } else {
        recipientOfflinePlayer = MainUtils.getOfflinePlayer(args[0], Bukkit.getOfflinePlayers());
        if (recipientOfflinePlayer != null)
          recipientName = recipientOfflinePlayer.getName();

        // Because && binds tighter than ||, the recipient counts as vanished if the vanish
        // integration reports it, or if a sending player cannot see them. Console senders only
        // trigger the first test.
        if (instance.getManagers().getIntegrationManager().isVanishSupported() && instance.getManagers()
            .getIntegrationManager()
            .getVanish()
            .isVanished(recipientPlayer) || senderPlayer != null && !instance.isPlayerVisibleToSender(senderPlayer,
                recipientPlayer)) {
          isRecipientVanished = true;
        }

        // The live player's name takes precedence over the name found in the offline lookup.
        recipientName = recipientPlayer.getName();
      }

      // copyOfRange drops the recipient, so ["Bob", "hi", "there"] becomes ["hi", "there"].
      MessageSending.sendMessage(sender, recipientPlayer, recipientOfflinePlayer, recipientName, isRecipientOffline,
          isRecipientVanished, Arrays.copyOfRange(args, 1, args.length));

    } else {
      instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
    }
  }
}
