/*
 * Shows one unread message picked by a 1-based number. It builds a single newest-first list of
 * this player's pending unread messages followed by the stored ones, checks the number against
 * that list, and sends the number, sender and content as three lines. It may then show a tip about
 * clearing messages, once per session or once per player depending on PLUGIN_TIPS_MODE. The tip
 * needs tips enabled both globally and in the player's settings.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

/**
 * Shows the player's n-th unread message: not yet saved ones first, newest first, then the stored
 * ones.
 */
public class ReadCommand {

    private PrivateMessages instance;

    public ReadCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pm.read")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        if (args.length != 1) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMREAD);
            return;
        }

        // Only the format is checked here; the range is checked once the list size is known.
        if (!MainUtils.isInteger(args[0])) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_INVALID_NUMBER);
            return;
        }

        int number = Integer.parseInt(args[0]);
        Player player = (Player) sender;

        List<Message> stored_messages = instance.getStorage().getUnreadMessagesWithRecipient(player.getName());

        // Copied, so the loop walks a fixed snapshot; the pending list holds messages for every
        // recipient.
        List<Message> all_pending_messages = new ArrayList<>(instance.getManagers().getPendingMessagesManager().getPendingUnreadMessages());
        List<Message> all_messages = new ArrayList<>();

        // Pending messages for this recipient come first, newest first.
        for (int i = all_pending_messages.size() - 1; i >= 0; i--) {
            Message m = all_pending_messages.get(i);
            // Recipient names are compared ignoring case.
            if (m.getRecipientName().equalsIgnoreCase(player.getName())) {
                all_messages.add(m);
            }
        }

        // Stored ones follow, newest first too (storage gives them oldest first).
        Collections.reverse(stored_messages);
        all_messages.addAll(stored_messages);

        if (all_messages.isEmpty()) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_MESSAGES);
            return;
        }

        // Example: with 2 pending and 3 stored messages, numbers 1-2 pick pending ones and 3-5
        // stored ones; 0 or 6 gives not-found.
        if (number < 1 || all_messages.size() < number) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGE_NOT_FOUND);
            return;
        }

        // The number is 1-based, the list 0-based.
        Message message = all_messages.get(number - 1);

        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGE_READ_NUMBER.replace("<number>", String.valueOf(number)));
        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGE_READ_SENDER.replace("<sender>", message.getSenderName()));
        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGE_READ_MESSAGE.replace("<message>", message.getMessageContent()));

        PlayerSettings player_settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());

        // Missing settings skip the tip entirely, even in mode 1, which does not use them.
        if (instance.getSettings().PLUGIN_TIPS && player_settings != null && player_settings.arePluginTipsEnabled()) {

            // Mode 1 tracks the tip in temp data; any other value tracks it in the player's
            // settings.
            if (instance.getSettings().PLUGIN_TIPS_MODE == 1) {

                // Tip status is kept in player temp data (once per session)
                PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getName());

                if (!tempData.hasReceivedPmClearTip()) {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CLEAR_MESSAGES_TIP);
                    tempData.setReceivedPmClearTip(true);
                }

            } else {

                // Tip status is kept in player settings (once ever); the setter queues the save
                int unreadMessagesTipsCount = player_settings.getUnreadMessagesTipsCount();

                // A count below 1 means the tip was never shown; after the first tip it becomes 1,
                // so later reads skip it.
                if (unreadMessagesTipsCount < 1) {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CLEAR_MESSAGES_TIP);
                    player_settings.setUnreadMessagesTipsCount(unreadMessagesTipsCount + 1);
                }

            }
        }
    }

}
