package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.data.PlayerTempData;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;
import pl.lorrato.privatemessages.velocity.utils.MathUtils;

/**
 * Shows one unread message by its position. 1 is the newest, and pending messages come before
 * stored ones.
 */
public class ReadCommand implements SimpleCommand {

    private PrivateMessages instance;

    public ReadCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final SimpleCommand.Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        instance.getServer().getScheduler().buildTask(instance, () -> {
            if(!(sender instanceof Player)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            if(args.length != 1) {
                instance.getMessenger().send(sender, instance.getMessages().HELP_COMMAND_PMREAD);
                return;
            }

            // Non-numeric input is rejected before parsing, so parseInt below gets only integers.
            if(!MathUtils.isInteger(args[0])) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_INVALID_NUMBER);
                return;
            }

            int number = Integer.parseInt(args[0]);
            Player player = (Player) sender;

            List<Message> stored_messages = instance.getStorage().getUnreadMessagesWithRecipient(player.getUsername());

            List<Message> all_pending_messages = instance.getManagers().getPendingMessagesManager().getPendingUnreadMessages();
            List<Message> all_messages = new ArrayList<>();

            // If there are any pending messages, add to all messages list only the ones with recipient name equal to recipient's name
            synchronized (all_pending_messages) {
                // Walking from the end puts the last-added pending message first.
                for(int i = all_pending_messages.size() - 1; i >= 0; i--) {
                    Message m = all_pending_messages.get(i);
                    if(m.getRecipientName().equalsIgnoreCase(player.getUsername())) {
                        all_messages.add(m);
                    }
                }
            }

            // Add all stored messages to list, newest first like the pending ones (storage gives them oldest first)
            Collections.reverse(stored_messages);
            // With 2 matching pending and 3 stored messages, numbers 1–2 are pending (newest
            // first) and 3–5 are stored (newest first).
            all_messages.addAll(stored_messages);

            if(all_messages.isEmpty()) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_NO_MESSAGES);
                return;
            }

            // Valid numbers run from 1 to the list size. Zero and negative numbers report "not
            // found".
            if(number < 1 || all_messages.size() < number) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_MESSAGE_NOT_FOUND);
                return;
            }

            Message message = all_messages.get(number - 1);

            instance.getMessenger().send(sender, instance.getMessages().INFO_MESSAGE_READ_NUMBER.replaceAll("<number>", String.valueOf(number)));
            instance.getMessenger().send(sender, instance.getMessages().INFO_MESSAGE_READ_SENDER.replaceAll("<sender>", message.getSenderName()));
            // quoteReplacement keeps "$" and "\" in the message text from being read as group
            // references by replaceAll.
            instance.getMessenger().send(sender, instance.getMessages().INFO_MESSAGE_READ_MESSAGE.replaceAll("<message>", Matcher.quoteReplacement(message.getMessageContent())));

            PlayerSettings player_settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());

            if(instance.getSettings().PLUGIN_TIPS && player_settings.arePluginTipsEnabled()) {

                // In mode 1 the tip is shown once while the player's temp data lasts.
                if(instance.getSettings().PLUGIN_TIPS_MODE == 1) {

                    // Tip status is kept in player temp data

                    PlayerTempData recipientTempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUsername());

                    if(!recipientTempData.hasReceivedPmClearTip()) {
                        instance.getMessenger().send(sender, instance.getMessages().INFO_CLEAR_MESSAGES_TIP);
                        recipientTempData.setReceivedPmClearTip(true);
                    }

                } else {

                    // Tip status is kept in player settings

                    PlayerSettings recipientSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
                    // In other modes the count only rises from 0 to 1, so the tip is shown once
                    // per stored settings. The change is then announced through the modify event.
                    int unreadMessagesTipsCount = recipientSettings.getUnreadMessagesTipsCount();

                    if(unreadMessagesTipsCount < 1) {
                        instance.getMessenger().send(player, instance.getMessages().INFO_CLEAR_MESSAGES_TIP);
                        recipientSettings.setUnreadMessagesTipsCount(unreadMessagesTipsCount + 1);
                        instance.getServer().getEventManager().fireAndForget(new PlayerSettingsModifyEvent(recipientSettings));
                    }

                }

            }

        }).schedule();

    }

    @Override
    public List<String> suggest(final SimpleCommand.Invocation invocation) {

        List<String> completions = new ArrayList<>();

        String[] args = invocation.arguments();

        CommandSource sender = invocation.source();

        if(!sender.hasPermission("pm.read"))
            return completions;

        // The number placeholder is offered only while the first argument is still empty.
        if(args.length == 0 || args[0] == null || args[0].isEmpty())
            return new ArrayList<>(Arrays.asList(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_NUMBER));

        return completions;

    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("pm.read");
    }

}
