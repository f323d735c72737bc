package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

/**
 * Moves a player's settings, history, and pending and unread messages from an old name to a new
 * one. Usage: old new [--force].
 */
public class MigrateCommand implements SimpleCommand {

    private PrivateMessages instance;

    public MigrateCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final SimpleCommand.Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        instance.getServer().getScheduler().buildTask(instance, () -> {
            if(args.length < 2) {
                instance.getMessenger().send(sender, instance.getMessages().HELP_COMMAND_PMMIGRATE);
                return;
            }

            String oldName = args[0];
            String newName = args[1];
            // "--force" counts only as the exact third argument and only with "pm.migrate.force".
            // Otherwise it is ignored without notice, and existing data under newName blocks the
            // move.
            boolean force = args.length >= 3 && args[2].equals("--force") && sender.hasPermission("pm.migrate.force");

            PlayerSettings oldPlayerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(oldName);

            if(oldPlayerSettings == null) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_NO_PLAYER_DATA.replaceAll("<player>", oldName));
                return;
            }

            // Either stored settings or any history under newName stops the move unless it is
            // forced.
            if(instance.getManagers().getPlayerSettingsManager().playerSettingsExists(newName) && (!force)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_PLAYER_DATA_EXISTS.replaceAll("<player>", newName));
                return;
            }

            List<Message> newNameMessages = instance.getStorage().getMessagesFromHistory(newName);

            if((!newNameMessages.isEmpty()) && (!force)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_PLAYER_DATA_EXISTS.replaceAll("<player>", newName));
                return;
            }

            // Order matters. newName's stored settings and messages are deleted before the renamed
            // settings are saved, so a forced move replaces rather than merges.
            instance.getManagers().getPlayerSettingsManager().removePlayerData(oldName);

            oldPlayerSettings.setPlayerName(newName);

            instance.getStorage().removePlayerSettings(newName);
            instance.getStorage().removePlayerMessages(newName);

            instance.getStorage().savePlayerSettings(oldPlayerSettings);
            // The cache entry is keyed by newName exactly as typed.
            instance.getManagers().getPlayerSettingsManager().getAllSettings().put(newName, oldPlayerSettings);

            // History is read after newName's messages were removed, so only oldName's messages
            // are moved.
            List<Message> oldNameMessages = instance.getStorage().getMessagesFromHistory(oldName);

            if(!oldNameMessages.isEmpty()) {

                oldNameMessages.forEach(message -> {
                    // Any history message not sent by oldName is taken to be one received by it,
                    // and its recipient is renamed.
                    if(message.getSenderName().equalsIgnoreCase(oldName)) {
                        message.setSenderName(newName);
                    } else {
                        message.setRecipientName(newName);
                    }
                });

                oldNameMessages.forEach(message -> instance.getStorage().saveMessage(message));

            }

            List<Message> pending_messages = instance.getManagers().getPendingMessagesManager().getPendingMessages();

            // Only one side is renamed per message, and the sender wins. A message from oldName to
            // oldName keeps oldName as its recipient.
            pending_messages.forEach(message -> {
                if(message.getSenderName().equalsIgnoreCase(oldName)) {
                    message.setSenderName(newName);
                } else if(message.getRecipientName().equalsIgnoreCase(oldName)) {
                    message.setRecipientName(newName);
                }
            });

            List<Message> pending_offline_messages = instance.getManagers().getPendingMessagesManager().getPendingUnreadMessages();

            pending_offline_messages.forEach(message -> {
                if(message.getSenderName().equalsIgnoreCase(oldName)) {
                    message.setSenderName(newName);
                } else if(message.getRecipientName().equalsIgnoreCase(oldName)) {
                    message.setRecipientName(newName);
                }
            });

            // Stored unread messages are renamed and saved again: recipients first, then senders.
            List<Message> unread_messages = instance.getStorage().getUnreadMessagesWithRecipient(oldName);

            unread_messages.forEach(message -> message.setRecipientName(newName));
            unread_messages.forEach(message -> instance.getStorage().saveUnreadMessage(message));

            List<Message> unread_messages_sender = instance.getStorage().getUnreadMessagesWithSender(oldName);

            unread_messages_sender.forEach(message -> message.setSenderName(newName));

            unread_messages_sender.forEach(message -> instance.getStorage().saveUnreadMessage(message));

            instance.getMessenger().send(sender, instance.getMessages().INFO_MIGRATE_SUCCESS.replaceAll("<oldName>", oldName).replaceAll("<newName>", newName));

        }).schedule();

    }

    @Override
    public List<String> suggest(final SimpleCommand.Invocation invocation) {

        String[] args = invocation.arguments();

        CommandSource sender = invocation.source();

        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("pm.migrate"))
            return complete;

        // With zero or one argument, names are offered for the old name. With two, they are
        // offered for the new name. With three, "--force" is offered only to holders of that
        // permission.
        if(args.length <= 1) {

            if(args.length > 0)
                complete = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[0]);

            if(complete.size() == 0)
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

        } else if(args.length == 2) {

            complete = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[1]);

            if(complete.size() == 0)
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

        } else if((args.length == 3) && sender.hasPermission("pm.migrate.force") && complete.size() == 0) {
            complete.add("--force");
        }

        return complete;

    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("pm.migrate");
    }

}
