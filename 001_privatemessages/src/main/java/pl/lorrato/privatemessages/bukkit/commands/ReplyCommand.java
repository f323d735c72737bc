/*
 * Handles the reply command. It checks permission and arguments, then picks a reply target from
 * the sender's stored conversation history according to the configured reply mode. It resolves
 * that target to an online player, an offline player or the console, and hands the message words
 * with the resulting flags to MessageSending.sendMessage. Players read their history from their
 * own PlayerTempData, while the console reads the plugin-wide ConsoleSenderTempData. Each failed
 * check sends an info message and returns before anything is sent.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.MessageSending;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class ReplyCommand {

    private PrivateMessages instance;

    public ReplyCommand(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("pm.reply")) {
            // The arguments are the words of the reply, so with none there is nothing to send and
            // the help text is shown instead.
            if (args.length < 1) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_REPLY);
                return;
            }

            boolean isSenderConsole = (sender instanceof ConsoleCommandSender);
            // Only players and the console keep conversation history, so any other kind of
            // CommandSender is rejected here.
            if (!isSenderConsole && !(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            int replyCommandMode = instance.getApplicableReplyCommandMode();
            
            String target;
            boolean targetIsConsole = false;
            
            // mode 1: last recipient or sender, mode 2: last sender, otherwise: last interlocutor
            if (!isSenderConsole) {
                PlayerTempData data = instance.getManagers().getPlayerTempDataManager().getData(((Player) sender).getName());
                
                // The target name and its console flag are read from the same kind of record in
                // each case, so the flag describes the same party as the name.
                switch (replyCommandMode) {
                    case 1:
                        target = data.getLastMessageRecipientOrSender();
                        targetIsConsole = data.isLastMessageRecipientOrSenderConsole();
                        break;
                    case 2:
                        target = data.getLastMessageSender();
                        targetIsConsole = data.isLastMessageSenderConsole();
                        break;
                    default:
                        target = data.getLastMessageInterlocutor();
                        targetIsConsole = data.isLastMessageInterlocutorConsole();
                        break;
                }
            } else {
                // For the console, the default mode compares timestamps in ConsoleSenderTempData.
                // For example, if the console last received from player A at 100 ms and last wrote
                // to player B at 200 ms, the sender time is not newer, so B is the target.
                switch (replyCommandMode) {
                    case 1:
                        target = instance.getConsoleSenderTempData().getLastMessageRecipientOrSender();
                        targetIsConsole = instance.getConsoleSenderTempData().isLastMessageRecipientOrSenderConsole();
                        break;
                    case 2:
                        target = instance.getConsoleSenderTempData().getLastMessageSender();
                        targetIsConsole = instance.getConsoleSenderTempData().isLastMessageSenderConsole();
                        break;
                    default:
                        target = instance.getConsoleSenderTempData().getLastMessageInterlocutor();
                        targetIsConsole = instance.getConsoleSenderTempData().isLastMessageInterlocutorConsole();
                        break;
                }
            }

            // Null means nothing has been recorded for the chosen mode, for example a sender who
            // has neither sent nor received a message yet.
            if (target == null) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NONE_TO_REPLY);
                return;
            }

            // These defaults describe a visible, online target, and the branches below only change
            // the values that differ.
            CommandSender recipient = null;
            OfflinePlayer recipientOfflinePlayer = null;
            String recipientName = null;
            boolean isRecipientOffline = false;
            boolean isRecipientVanished = false;

            // Get the command sender / minecraft player and save it's name

            if (!targetIsConsole) {
                // Bukkit returns null here when no online player has exactly this name, and that
                // case falls into the offline branch.
                Player recipientPlayer = Bukkit.getPlayerExact(target);

                // is recipient online
                if (recipientPlayer != null && recipientPlayer.isOnline()) {

                    // get the name
                    recipientName = recipientPlayer.getName();

                    // is recipient hidden
                    if ((instance.getManagers().getIntegrationManager().isVanishSupported() &&
                            instance.getManagers().getIntegrationManager().getVanish().isVanished(recipientPlayer))
                            ||
                            (
                                    (sender instanceof Player) &&
                                            !((Player) sender).canSee(recipientPlayer)
                            )) {
                        // The target counts as hidden if the vanish integration reports it, or if
                        // a player sender cannot see it; a console sender skips the canSee test.
                        isRecipientVanished = true;
                    }
                } else {

                    // enabled offline message history?
                    if (!(instance.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS && instance.getSettings().MESSAGES_HISTORY_ENABLED)) {
                        // Replying to someone who is not online needs both offline sending and
                        // message history to be enabled.
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
                        return;
                    }

                    // The name is looked up among the server's offline players. If no match is
                    // found, recipientName stays null, but the target is still flagged as offline.
                    recipientOfflinePlayer = MainUtils.getOfflinePlayer(target, Bukkit.getOfflinePlayers());
                    if (recipientOfflinePlayer != null) {
                        recipientName = recipientOfflinePlayer.getName();
                    }
                    isRecipientOffline = true;
                }

                // An offline target leaves recipient null, so MessageSending gets that target only
                // through the OfflinePlayer and the offline flag.
                if(recipientPlayer != null)
                    recipient = recipientPlayer;
            } else {

                // required permission
                if (!sender.hasPermission("pm.messageconsole")) {
                    // Replying to the console needs pm.messageconsole in addition to pm.reply.
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                recipient = Bukkit.getConsoleSender();
                // The console's display name is taken from the messages configuration, not from
                // the sender object.
                recipientName = instance.getMessages().CONSOLE_SENDER_NAME;
            }

            // send msg
            MessageSending.sendMessage(sender, recipient, recipientOfflinePlayer, recipientName, isRecipientOffline,
                    isRecipientVanished, args);
        } else {
            // Reached only when the sender lacks pm.reply.
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
        }
    }

}
