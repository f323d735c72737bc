/*
 * Replies to the last conversation partner without naming them, so every argument is message text.
 * The work runs as a scheduled task. It takes the target from the player's temp data, or from the
 * shared console temp data when the proxy console replies, and the reply mode decides which stored
 * party is used. Console targets need their own permissions, and a backend console is reached by a
 * plugin message instead of sendMessage. A player target is marked as online, vanished or offline
 * before everything is passed to sendMessage.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerTempData;

public class ReplyCommand implements SimpleCommand {

    private PrivateMessages plugin;

    public ReplyCommand(final PrivateMessages instance) {
        plugin = instance;
    }

    @Override
    public void execute(final Invocation invocation) {
        final var sender = invocation.source();
        final var args = invocation.arguments();
        plugin.getServer().getScheduler().buildTask(plugin, () -> {
            // With no words there is nothing to send, so the help text is shown instead.
            if (args.length < 1) {
                plugin.getMessenger().send(sender, plugin.getMessages().HELP_COMMAND_REPLY);
                return;
            }
            // Only the proxy console takes the else branch below. Every other source is cast to
            // Player, and its temp data is looked up by username.
            var isSenderProxyConsole = sender instanceof ConsoleCommandSource;
            // Mode 1 replies to whoever last received from or sent to this source, and mode 2 only
            // to the last sender. Any other value, for example 0 or 7, falls to the default branch
            // and uses the last interlocutor.
            int replyCommandMode = plugin.getApplicableReplyCommandMode();
            String target;
            var targetIsProxyConsole = false;
            var targetIsLocalConsole = false;
            if (!isSenderProxyConsole) {
                PlayerTempData data = plugin.getManagers().getPlayerTempDataManager().getData(((Player) sender).getUsername());
                switch (replyCommandMode) {
                    case 1 -> {
                        target = data.getLastMessageRecipientOrSender();
                        targetIsProxyConsole = data.isLastMessageRecipientOrSenderProxyConsole();
                        targetIsLocalConsole = data.isLastMessageRecipientOrSenderConsole();
                    }
                    case 2 -> {
                        target = data.getLastMessageSender();
                        targetIsProxyConsole = data.isLastMessageSenderProxyConsole();
                        targetIsLocalConsole = data.isLastMessageSenderConsole();
                    }
                    default -> {
                        target = data.getLastMessageInterlocutor();
                        targetIsProxyConsole = data.isLastMessageInterlocutorProxyConsole();
                        targetIsLocalConsole = data.isLastMessageInterlocutorConsole();
                    }
                }
            } else {
                switch (replyCommandMode) {
                    case 1 -> {
                        target = plugin.getConsoleSenderTempData().getLastMessageRecipientOrSender();
                        targetIsLocalConsole = plugin.getConsoleSenderTempData().isLastMessageRecipientOrSenderConsole();
                        targetIsProxyConsole = plugin.getConsoleSenderTempData().isLastMessageRecipientOrSenderProxyConsole();
                    }
                    case 2 -> {
                        target = plugin.getConsoleSenderTempData().getLastMessageSender();
                        targetIsLocalConsole = plugin.getConsoleSenderTempData().isLastMessageSenderConsole();
                        targetIsProxyConsole = plugin.getConsoleSenderTempData().isLastMessageSenderProxyConsole();
                    }
                    default -> {
                        target = plugin.getConsoleSenderTempData().getLastMessageInterlocutor();
                        targetIsLocalConsole = plugin.getConsoleSenderTempData().isLastMessageInterlocutorConsole();
                        targetIsProxyConsole = plugin.getConsoleSenderTempData().isLastMessageInterlocutorProxyConsole();
                    }
                }
            }
            // A null name in the chosen slot means there is no stored partner, so the sender is
            // told there is nobody to reply to.
            if (target == null) {
                plugin.getMessenger().send(sender, plugin.getMessages().INFO_NONE_TO_REPLY);
                return;
            }
            String recipientName = null;
            boolean isRecipientOffline = false;
            boolean isRecipientVanished = false;
            boolean isKnownRecipientName = false;
            CommandSource recipient;
            if (targetIsProxyConsole || targetIsLocalConsole) {
                // The proxy flag is tested first, so if both console flags were set, the proxy
                // console would be the target.
                if (targetIsProxyConsole) {
                    if (sender.hasPermission("pm.messageproxyconsole")) {
                        recipient = plugin.getServer().getConsoleCommandSource();
                        recipientName = plugin.getMessages().PROXY_CONSOLE_SENDER_NAME;
                    } else {
                        plugin.getMessenger().send(sender, plugin.getMessages().INFO_NO_PERMISSION);
                        return;
                    }
                } else if (targetIsLocalConsole) {
                    if (sender.hasPermission("pm.messageconsole")) {
                        // The recipient stays null because the text goes to the backend console
                        // through a plugin message on the sender's connection. The method returns
                        // before sendMessage is reached.
                        recipient = null;
                        recipientName = plugin.getMessages().CONSOLE_SENDER_NAME;
                        String message = plugin.getUtils().getMainUtils().getFullMessageFromMessageCommandArgs(args);
                        plugin.getManagers().getListenersManager().getPluginMessagesListener().sendExecuteMessageConsoleCommand((Player) sender, message);
                        return;
                    } else {
                        plugin.getMessenger().send(sender, plugin.getMessages().INFO_NO_PERMISSION);
                        return;
                    }
                } else {
                    plugin.getMessenger().send(sender, plugin.getMessages().INFO_NONE_TO_REPLY);
                    return;
                }
            } else {
                // A player who is found but not active is treated the same as one who is missing,
                // and goes down the offline path.
                Player recipientPlayer = plugin.getServer().getPlayer(target).orElse(null);
                if (recipientPlayer != null && recipientPlayer.isActive()) {
                    recipientName = recipientPlayer.getUsername();
                    // The recipient counts as vanished if the local vanish integration, when
                    // supported, hides them, or if they are reported vanished elsewhere. The
                    // message is still sent, and the flag goes along with it.
                    if ((plugin.getManagers().getIntegrationsManager().isVanishSupported() && plugin.getManagers().getIntegrationsManager().getVanish().isVanished(recipientPlayer))
                            || plugin.getManagers().getIntegrationsManager().isVanishedSomewhere(recipientName)) {
                        isRecipientVanished = true;
                    }
                } else { //sendto offline
                    // Offline delivery needs both offline messaging and message history to be
                    // enabled. If either one is off, the sender is told and nothing is sent.
                    if (plugin.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS && plugin.getSettings().MESSAGES_HISTORY_ENABLED) {
                        // If the known-players lookup finds nothing, recipientName stays null and
                        // isKnownRecipientName stays false, but the message still goes on as
                        // offline.
                        String known_valid_player_name = plugin.getManagers().getKnownPlayersManager().getKnownPlayer(target);
                        if (known_valid_player_name != null) {
                            recipientName = known_valid_player_name;
                            isKnownRecipientName = true;
                        }
                        isRecipientOffline = true;
                    } else {
                        plugin.getMessenger().send(sender, plugin.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
                        return;
                    }
                }
                // On the offline path this is null or a player who is not active; the flags passed
                // with it describe which case applies.
                recipient = recipientPlayer;
            }
            plugin.getMessageSending().sendMessage(sender, recipient, recipientName, isKnownRecipientName, isRecipientOffline, isRecipientVanished, args);
        }).schedule();
    }

    @Override
    public List<String> suggest(final Invocation invocation) {
        // The only suggestion is the placeholder text, and only while the message is still empty.
        // Once typing starts, or for a source without pm.reply, an empty list is returned.
        List<String> completions = new ArrayList<>();
        final var args = invocation.arguments();
        final var sender = invocation.source();
        if (!sender.hasPermission("pm.reply")) {
            return completions;
        }
        if (args.length == 0 || args[0].isEmpty()) {
            return new ArrayList<>(Arrays.asList(plugin.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT));
        }
        return completions;
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.reply");
    }
}
