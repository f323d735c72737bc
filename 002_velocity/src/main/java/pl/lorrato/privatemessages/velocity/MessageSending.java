/*
 * Runs one private message from checks to delivery. Each refusal goes back to the sender and ends
 * the call. An accepted message is shown to the sender and either shown to the online recipient or
 * queued as unread. It is then queued for history, shown to spies, recorded on both sides as the
 * last partner for /reply, and fired as a PrivateMessageEvent. Player and console senders share
 * one path, with senderProxyConsole and recipientProxyConsole choosing the names and the temp data
 * used. Settings, messages and managers are read through the plugin instance on each call.
 */
package pl.lorrato.privatemessages.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;

import net.kyori.adventure.text.minimessage.MiniMessage;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.events.PrivateMessageEvent;

/**
 * Checks, delivers, records and spies private messages between players and the proxy console.
 */
public class MessageSending {

    /**
     * Gives access to settings, messages, managers and the proxy server; set once by the
     * constructor.
     */
    private PrivateMessages instance;

    public MessageSending(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * @param recipient an online player, the proxy console, or null when the recipient is offline.
     * @param knownRecipientName whether an offline recipient's name was found among known players.
     * @param args the words of the message (without the recipient's name).
     */
    public void sendMessage(CommandSource sender, CommandSource recipient, String recipientName, boolean knownRecipientName,
                            boolean recipientOffline, boolean recipientVanished, String[] args) {
        // Any sender that is not a Player counts as the console and takes the configured console
        // sender name.
        boolean senderProxyConsole = !(sender instanceof Player);
        boolean recipientProxyConsole = recipient instanceof ConsoleCommandSource;
        String senderName = senderProxyConsole ? instance.getMessages().PROXY_CONSOLE_SENDER_NAME : ((Player) sender).getUsername();

        // Only an offline name never seen before is refused outright; a known offline name goes on
        // and ends up stored as unread.
        if (recipientOffline && !knownRecipientName) {
            instance.getMessenger().send(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
            return;
        }

        // A vanished recipient looks offline to senders who cannot see vanished players: the
        // message waits as unread, as it would for an offline player.
        if (recipientVanished && !sender.hasPermission("pm.vanishbypass")) {
            // A vanished recipient needs both offline messaging and history. Without either, the
            // sender gets the same offline-disabled refusal as for a real offline player.
            if (!instance.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS || !instance.getSettings().MESSAGES_HISTORY_ENABLED) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
                return;
            }
            // From here on, the vanished recipient is handled as offline: no line is sent to them,
            // and an unread copy is queued instead.
            recipientOffline = true;
        }

        // Example: console to console is self; player alice to ALICE is self, by case-insensitive
        // name; a player writing to the console never is.
        boolean toSelf = senderProxyConsole ? recipientProxyConsole : (!recipientProxyConsole && senderName.equalsIgnoreCase(recipientName));
        if (toSelf && !instance.getSettings().ALLOW_SENDING_MESSAGES_TO_SELF) {
            instance.getMessenger().send(sender, instance.getMessages().INFO_CANNOT_MESSAGE_SELF);
            return;
        }

        // Sender checks come before recipient checks, so a sender who turned messages off is told
        // that before anything about the recipient.
        if (!senderProxyConsole) {
            PlayerSettings senderSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(senderName);
            // Missing settings (null) impose no restriction here or in the recipient checks below.
            if (senderSettings != null && !senderSettings.arePrivateMessagesEnabled()) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOUR_MESSAGES_DISABLED);
                return;
            }
            if (senderSettings != null && !recipientProxyConsole && senderSettings.isIgnoredPlayerCaseInsensitive(recipientName)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOU_IGNORE_PLAYER);
                return;
            }
        }

        PlayerSettings recipientSettings = null;
        if (!recipientProxyConsole) {
            recipientSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(recipientName);
            if (recipientSettings != null && !recipientSettings.arePrivateMessagesEnabled()) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_PLAYER_MESSAGES_DISABLED);
                return;
            }
            // The sender counts as ignored if either the recipient's own list or a supported
            // integration says so.
            if ((recipientSettings != null && recipientSettings.isIgnoredPlayerCaseInsensitive(senderName))
                    || instance.getUtils().getMainUtils().isIgnoredOnSupportedIntegrations(senderName, recipientName)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_PLAYER_IGNORES_YOU);
                return;
            }
        }

        // The words are joined into the message text only after every check has passed.
        String content = instance.getUtils().getMainUtils().getFullMessageFromMessageCommandArgs(args);
        long date = System.currentTimeMillis();
        Message message = new Message(senderName, recipientName, date, content, false, senderProxyConsole, false, recipientProxyConsole);

        // The typed text is shown as written: tags in it are escaped, not applied.
        String shownContent = MiniMessage.miniMessage().escapeTags(content);
        // The shown name of the sender's current server; empty for the console.
        String senderServer = senderProxyConsole ? "" : ((Player) sender).getCurrentServer()
                .map(server -> instance.getUtils().getMainUtils().getServerDisplayName(server.getServerInfo().getName())).orElse("");

        // Private message lines are sent without the plugin prefix.
        instance.getMessenger().sendCustomPrefix(sender, "", format(instance.getMessages().MESSAGE_FORMAT_SENDER, senderName, recipientName, senderServer, shownContent));

        // recipient can be a non-null vanished player here; once recipientOffline is set, nothing
        // is sent to them.
        if (recipientOffline) {
            // A separate object, since storage may set the id of the history copy.
            instance.getManagers().getPendingMessagesManager().addPendingUnreadMessage(
                    new Message(senderName, recipientName, date, content, false, senderProxyConsole, false, recipientProxyConsole));
        } else {
            instance.getMessenger().sendCustomPrefix(recipient, "", format(instance.getMessages().MESSAGE_FORMAT_RECIPIENT, senderName, recipientName, senderServer, shownContent));
            // The sound is requested only for a delivered message to a player whose settings
            // enable it, through the plugin messages listener.
            if (recipientSettings != null && recipientSettings.isMessageNotificationSoundEnabled()) {
                instance.getManagers().getListenersManager().getPluginMessagesListener().sendSoundNotify(recipientName);
            }
        }

        // When history is enabled it gets every accepted message, whether delivered or kept as
        // unread.
        if (instance.getSettings().MESSAGES_HISTORY_ENABLED) {
            instance.getManagers().getPendingMessagesManager().addPendingMessage(message);
        }

        String spyMessage = format(instance.getMessages().MESSAGE_FORMAT_SPY, senderName, recipientName, senderServer, shownContent);
        for (Player player : instance.getServer().getAllPlayers()) {
            // Players who already saw the message as sender or recipient are skipped by reference;
            // the console is never in this player list.
            if (player == sender || player == recipient)
                continue;
            PlayerSettings spySettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
            // Spying needs both the player's spy toggle and the pm.spy permission.
            if (spySettings != null && spySettings.isMessageSpyEnabled() && player.hasPermission("pm.spy")) {
                instance.getMessenger().sendCustomPrefix(player, "", spyMessage);
            }
        }
        // Console spying skips messages the console sent or received itself, since it already saw
        // them.
        if (instance.getSettings().SPY_IN_CONSOLE && !senderProxyConsole && !recipientProxyConsole) {
            instance.getMessenger().sendCustomPrefix(instance.getServer().getConsoleCommandSource(), "", spyMessage);
        }

        // Conversation partners for /reply.
        ConsoleSenderTempData senderData = senderProxyConsole ? instance.getConsoleSenderTempData()
                : instance.getManagers().getPlayerTempDataManager().getData(senderName);
        // Set even for an offline or vanished recipient, so a later /reply based on the last
        // recipient can still target them.
        senderData.setLastMessageRecipient(recipientName);
        if (recipientProxyConsole)
            senderData.markLastMessageRecipientAsProxyConsole();
        else
            senderData.markLastMessageRecipientAsPlayer();

        // An offline recipient (null) records nothing; a vanished one is non-null and still
        // records the sender.
        if (recipient != null) {
            ConsoleSenderTempData recipientData = recipientProxyConsole ? instance.getConsoleSenderTempData()
                    : instance.getManagers().getPlayerTempDataManager().getData(recipientName);
            recipientData.setLastMessageSender(senderName);
            if (senderProxyConsole)
                recipientData.markLastMessageSenderAsProxyConsole();
            else
                recipientData.markLastMessageSenderAsPlayer();
        }

        // Fired without waiting on listeners, with the same Message object that was queued for
        // history.
        instance.getServer().getEventManager().fireAndForget(new PrivateMessageEvent(message));
    }

    /**
     * Names are put in before the text, so placeholders typed in the text stay as they are.
     */
    private String format(String format, String senderName, String recipientName, String senderServer, String shownContent) {
        // Example: "[<sender> -> me] <message>" with sender alice and text "hi" gives "[alice ->
        // me] hi". A "<sender>" typed in the text stays as written, because <message> is replaced
        // last.
        return format.replace("<sender>", senderName).replace("<recipient>", recipientName).replace("<server>", senderServer)
                .replace("<message>", shownContent);
    }
}
