package pl.lorrato.privatemessages.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.managers.IntegrationsManager;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfiguration;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

/**
 * Sends one private message: checks the refusals, delivers it to both sides and the spies, queues
 * it for the history (and as unread for an offline recipient), records the conversation partners
 * for replies and plays the recipient's notification sound.
 */
public class MessageSending {

    /**
     * @param recipient the online recipient player, the console, or null when the recipient is offline
     * @param recipientOfflinePlayer the stored player found for the name, may be null
     * @param recipientName the recipient's name (the console's configured name for the console)
     * @param isRecipientOffline the recipient is not online; the caller allowed offline messaging
     * @param isRecipientVanished the recipient is hidden from the sender, who then has them treated as
     *                            an offline player: the message is kept as unread
     * @param args the message words only (no recipient name)
     */
    public static void sendMessage(CommandSender sender, CommandSender recipient, OfflinePlayer recipientOfflinePlayer,
            String recipientName, boolean isRecipientOffline, boolean isRecipientVanished, String[] args) {
        // Taken first: the plugin reaches its managers, settings and messenger through this one
        // instance.
        PrivateMessages instance = PrivateMessages.get();

        // Arguments that are all blank give an empty text, and then nothing is sent, stored or
        // reported.
        String text = String.join(" ", args).trim();
        if (text.isEmpty())
            return;

        // A null name means no player was found for what was typed.
        if (recipientName == null) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
            return;
        }

        Player senderPlayer = (sender instanceof Player) ? (Player) sender : null;
        // Stays null for the console and for an offline recipient, so the spy skip, the
        // recipient's reply partner and the sound below apply only to an online player.
        Player recipientPlayer = (!isRecipientOffline && recipient instanceof Player) ? (Player) recipient : null;
        boolean isSenderConsole = senderPlayer == null;
        // Any non-null sender that is not a Player counts as the console.
        boolean isRecipientConsole = recipient != null && !(recipient instanceof Player);
        String senderName = isSenderConsole ? instance.getMessages().CONSOLE_SENDER_NAME : senderPlayer.getName();

        // Messaging oneself: console to console, or a player to their own name.
        if ((isSenderConsole ? isRecipientConsole : !isRecipientConsole && senderName.equalsIgnoreCase(recipientName))
                && !instance.getSettings().ALLOW_SENDING_MESSAGES_TO_SELF) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_MESSAGE_SELF);
            return;
        }

        // A hidden recipient looks offline to the sender, so offline rules apply.
        boolean hidden = isRecipientVanished && !sender.hasPermission("pm.vanishbypass");
        // A hidden recipient can only get the message as a stored unread one, so offline messaging
        // and the history must both be on.
        if (hidden && !(instance.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS
                && instance.getSettings().MESSAGES_HISTORY_ENABLED)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
            return;
        }
        if (hidden) {
            // With these two set, the recipient gets no chat line and the message is queued as
            // unread below.
            isRecipientOffline = true;
            recipientPlayer = null;
        }

        // Settings that are not loaded come back null, and the refusal checks below then let the
        // message through.
        PlayerSettings senderSettings = isSenderConsole ? null
                : instance.getManagers().getPlayerSettingsManager().getPlayerSettings(senderName);
        PlayerSettings recipientSettings = isRecipientConsole ? null
                : instance.getManagers().getPlayerSettingsManager().getPlayerSettings(recipientName);

        if (senderSettings != null && !senderSettings.arePrivateMessagesEnabled()) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOUR_MESSAGES_DISABLED);
            return;
        }

        if (recipientSettings != null && !recipientSettings.arePrivateMessagesEnabled()) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_MESSAGES_DISABLED);
            return;
        }

        // Ignore lists apply between players only; the console is never ignored.
        if (!isSenderConsole && !isRecipientConsole) {
            IntegrationsManager integrations = instance.getManagers().getIntegrationManager();
            // An ignore-list entry "<*>" refuses every player. The integrations are asked even
            // when the recipient's settings are not loaded.
            if (recipientSettings != null && (recipientSettings.isIgnoredPlayerCaseInsensitive(senderName)
                    || recipientSettings.getIgnoredPlayers().contains("<*>"))
                    || integrations.isIgnoredOnSupportedIntegration(senderName, recipientName)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_IGNORES_YOU);
                return;
            }

            // The sender's own ignore list also blocks, so a player cannot message someone they
            // ignore.
            if (senderSettings != null && senderSettings.isIgnoredPlayerCaseInsensitive(recipientName)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_IGNORE_PLAYER);
                return;
            }
        }

        // Deliver. Placeholders are applied to the formats only, never to the typed text.
        String senderLine = applyPlaceholders(instance, senderPlayer, instance.getMessages().MESSAGE_FORMAT_SENDER
                .replace("<sender>", senderName).replace("<recipient>", recipientName)).replace("<message>", text);
        // Sent with an empty prefix, so no plugin prefix goes in front of the formatted line.
        instance.getMessenger().sendMessageWithCustomPrefix(sender, senderLine, "");

        if (recipient != null && !isRecipientOffline) {
            // Placeholders here are resolved for the sender, not the recipient.
            String recipientLine = applyPlaceholders(instance, senderPlayer, instance.getMessages().MESSAGE_FORMAT_RECIPIENT
                    .replace("<sender>", senderName).replace("<recipient>", recipientName)).replace("<message>", text);
            instance.getMessenger().sendMessageWithCustomPrefix(recipient, recipientLine, "");
        }

        String spyLine = applyPlaceholders(instance, senderPlayer, instance.getMessages().MESSAGE_FORMAT_SPY
                .replace("<sender>", senderName).replace("<recipient>", recipientName)).replace("<message>", text);
        // The sender and an online, visible recipient already got their own lines. A spy needs
        // loaded settings with spying on.
        for (Player spy : MainUtils.getOnlinePlayersCompat()) {
            if (spy == senderPlayer || spy == recipientPlayer)
                continue;
            PlayerSettings spySettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(spy.getName());
            if (spySettings != null && spySettings.isMessageSpyEnabled())
                instance.getMessenger().sendMessageWithCustomPrefix(spy, spyLine, "");
        }
        // Only player-to-player messages are copied to the console, since the console is already
        // one side of any other message.
        if (instance.getSettings().SPY_IN_CONSOLE && !isSenderConsole && !isRecipientConsole)
            instance.getMessenger().sendMessageWithCustomPrefix(Bukkit.getConsoleSender(), spyLine, "");

        // Storage: history, and unread for an offline recipient (separate objects: each table
        // gives its own id).
        long now = System.currentTimeMillis();
        // With the history off nothing is stored, not even as unread. The hidden-recipient check
        // above relies on this.
        if (instance.getSettings().MESSAGES_HISTORY_ENABLED) {
            instance.getManagers().getPendingMessagesManager().addPendingMessage(
                    new Message(senderName, recipientName, now, text, isSenderConsole, false, isRecipientConsole, false));

            if (isRecipientOffline) {
                instance.getManagers().getPendingMessagesManager().addPendingUnreadMessage(
                        new Message(senderName, recipientName, now, text, isSenderConsole, false, isRecipientConsole, false));
            }
        }

        // Conversation partners for the reply command.
        ConsoleSenderTempData senderData = isSenderConsole ? instance.getConsoleSenderTempData()
                : instance.getManagers().getPlayerTempDataManager().getData(senderName);
        // The last recipient is recorded even when that recipient is offline or hidden.
        senderData.setLastMessageRecipient(recipientName);
        if (isRecipientConsole)
            senderData.markLastMessageRecipientAsConsole();
        else
            senderData.unmarkLastMessageRecipientAsConsole();

        // An offline or hidden recipient gets no reply partner, because no temp data is looked up
        // for them.
        ConsoleSenderTempData recipientData = null;
        if (isRecipientConsole)
            recipientData = instance.getConsoleSenderTempData();
        else if (recipientPlayer != null)
            recipientData = instance.getManagers().getPlayerTempDataManager().getData(recipientPlayer.getName());
        if (recipientData != null) {
            recipientData.setLastMessageSender(senderName);
            if (isSenderConsole)
                recipientData.markLastMessageSenderAsConsole();
            else
                recipientData.unmarkLastMessageSenderAsConsole();
        }

        // In proxy mode the proxy keeps its own reply partners; tell it when one is this server's console.
        if (instance.getSettings().PROXY) {
            if (senderPlayer != null && isRecipientConsole)
                instance.getManagers().getListenersManager().getPluginMessagesListener()
                        .sendPlayerLastMessageRecipientIsLocalConsole(senderPlayer);
            if (isSenderConsole && recipientPlayer != null)
                instance.getManagers().getListenersManager().getPluginMessagesListener()
                        .sendPlayerLastMessageSenderIsLocalConsole(recipientPlayer);
        }

        // Sound and tip only for a recipient who is online and visible to the sender.
        if (recipientPlayer != null) {
            soundNotifyPlayer(recipientPlayer.getName());
            sendNotificationSoundTip(instance, recipientPlayer, recipientSettings);
        }
    }

    /**
     * Plays the player's chosen notification sound, if the player is online here and has the
     * sound enabled (players without loaded settings get the default sound).
     */
    public static void soundNotifyPlayer(String playerName) {
        PrivateMessages instance = PrivateMessages.get();
        Player player = Bukkit.getPlayerExact(playerName);
        if (player == null)
            return;

        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
        if (settings != null && !settings.isMessageNotificationSoundEnabled())
            return;

        // Players without loaded settings get the default sound number of a new PlayerSettings.
        int soundNumber = (settings != null) ? settings.getMessageNotificationSoundNumber() : new PlayerSettings().getMessageNotificationSoundNumber();
        SoundConfiguration soundConfig = instance.getManagers().getSoundConfigurationsManager().getConfiguration(soundNumber);
        // No sound is played for a number with no configuration.
        if (soundConfig == null)
            return;

        // Played through the entity scheduler, so this method can be called from any thread.
        instance.getScheduler().runSyncForEntity(() -> instance.getSoundPlayer().play(player, soundConfig), player);
    }

    /**
     * Tells a recipient once how to change the notification sound (once per session in tips mode 1,
     * once ever otherwise).
     */
    private static void sendNotificationSoundTip(PrivateMessages instance, Player recipient, PlayerSettings settings) {
        // The tip needs tips on globally, the recipient's settings loaded with tips enabled, and
        // the pm.sound permission.
        if (!instance.getSettings().PLUGIN_TIPS || settings == null || !settings.arePluginTipsEnabled()
                || !recipient.hasPermission("pm.sound"))
            return;

        if (instance.getSettings().PLUGIN_TIPS_MODE == 1) {
            // Mode 1 keeps the flag in temp data, so the tip comes again in a later session.
            PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(recipient.getName());
            if (!tempData.hasReceivedSoundTip()) {
                instance.getMessenger().sendMessage(recipient, instance.getMessages().INFO_NOTIFICATION_SOUND_TIP);
                tempData.setReceivedSoundTip(true);
            }
        } else if (settings.getNotificationSoundTipsCount() < 1) {
            // Otherwise the count is kept in the player's settings, so the tip is shown only once.
            instance.getMessenger().sendMessage(recipient, instance.getMessages().INFO_NOTIFICATION_SOUND_TIP);
            settings.setNotificationSoundTipsCount(settings.getNotificationSoundTipsCount() + 1);
        }
    }

    private static String applyPlaceholders(PrivateMessages instance, Player player, String text) {
        // Console senders and servers without PlaceholderAPI get the text unchanged.
        if (player == null || !instance.getManagers().getIntegrationManager().isPlaceholderAPIPresent())
            return text;
        return instance.getManagers().getIntegrationManager().getPlaceholderApi().updatePlaceholders(player, text);
    }
}
