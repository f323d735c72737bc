package pl.lorrato.privatemessages.bukkit.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Command that allows the player to migrate player data.
 */
public class MigrateCommand {
  private PrivateMessages instance;

  public MigrateCommand(PrivateMessages plugin) {
    this.instance = plugin;
  }

  /**
   * Usage is old name, new name, and an optional third argument "--force" to overwrite data under
   * the new name (only with pm.migrate.force).
   */
  public void execute(CommandSender sender, String args[]) {
    if (sender.hasPermission("pm.migrate")) {
      if (args.length < 2) {
        instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMMIGRATE);
        return;
      }

      String oldName = args[0];
      String newName = args[1];

      boolean force = (args.length >= 3 && args[2].equals("--force") && sender.hasPermission("pm.migrate.force"));

      // If the old name doesn't have any data
      PlayerSettings oldPlayerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(oldName);
      // Stops here when the old name has no settings, so no data is touched.
      if (oldPlayerSettings == null) {
        instance.getMessenger().sendMessage(sender,
            instance.getMessages().INFO_NO_PLAYER_DATA.replaceAll("<player>", oldName));
        return;
      }

      // If there's any data for new name
      if (instance.getManagers().getPlayerSettingsManager().playerSettingsExists(newName) && !force) {
        instance.getMessenger().sendMessage(sender,
            instance.getMessages().INFO_PLAYER_DATA_EXISTS.replaceAll("<player>", newName));
        return;
      }

      // If there's any data for new name
      List<Message> newNameMessages = instance.getStorage().getMessagesFromHistory(newName);
      if (!newNameMessages.isEmpty() && !force) {
        instance.getMessenger().sendMessage(sender,
            instance.getMessages().INFO_PLAYER_DATA_EXISTS.replaceAll("<player>", newName));
        return;
      }

      // Migrate old player data to new one
      oldPlayerSettings.setPlayerName(newName);

      // Remove old name data
      instance.getManagers().getPlayerSettingsManager().removePlayerData(oldName);

      // Remove new name data to perform migration
      instance.getStorage().removePlayerSettings(newName);
      // Existing settings and history for the new name are wiped first so the migrated records do
      // not mix with them.
      instance.getStorage().deletePlayerMessages(newName);

      // Retrieve messages
      List<Message> oldNameMessages = instance.getStorage().getMessagesFromHistory(oldName);

      if (!oldNameMessages.isEmpty()) {
        oldNameMessages.forEach(message -> {
          // A history message not sent by the old name is assumed to have been received by it, so
          // its recipient is renamed.
          if (message.getSenderName().equalsIgnoreCase(oldName))
            message.setSenderName(newName);
          else
            message.setRecipientName(newName);
        });
        // Each renamed message is saved back to storage.
        oldNameMessages.forEach(message -> instance.getStorage().saveMessage(message));
      }

      // Update pending messages
      List<Message> pending_messages = instance.getManagers().getPendingMessagesManager().getPendingMessages();
      // Pending messages are renamed on the sender side first; the recipient is renamed only when
      // the sender did not match.
      pending_messages.forEach(message -> {
        if (message.getSenderName().equalsIgnoreCase(oldName))
          message.setSenderName(newName);
        else if (oldName.equalsIgnoreCase(message.getRecipientName()))
          message.setRecipientName(newName);
      });

      // Update pending offline messages
      List<Message> pending_offline_messages = instance.getManagers().getPendingMessagesManager()
          .getPendingUnreadMessages();
      pending_offline_messages.forEach(message -> {
        if (message.getSenderName().equalsIgnoreCase(oldName))
          message.setSenderName(newName);
        else if (oldName.equalsIgnoreCase(message.getRecipientName()))
          message.setRecipientName(newName);
      });

      // Update unread messages
      List<Message> unread_messages = instance.getStorage().getUnreadMessagesWithRecipient(oldName);
      // Unread messages to and from the old name are renamed and saved separately.
      unread_messages.forEach(message -> message.setRecipientName(newName));
      unread_messages.forEach(message -> instance.getStorage().saveUnreadMessage(message));

      List<Message> unread_messages_sender = instance.getStorage().getUnreadMessagesWithSender(oldName);
      unread_messages_sender.forEach(message -> message.setSenderName(newName));
      unread_messages_sender.forEach(message -> instance.getStorage().saveUnreadMessage(message));

      // Print the migration result message
      instance.getMessenger()
          .sendMessage(sender, instance.getMessages().INFO_MIGRATE_SUCCESS.replaceAll("<oldName>", oldName)
              .replaceAll("<newName>", newName));

    } else {
      instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
    }
  }
}
