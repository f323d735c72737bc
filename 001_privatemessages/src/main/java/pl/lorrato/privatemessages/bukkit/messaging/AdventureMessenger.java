package pl.lorrato.privatemessages.bukkit.messaging;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

import pl.lorrato.privatemessages.bukkit.utils.ChatCompatUtil;

public class AdventureMessenger implements Messenger {
    /**
     * Texts carry '&' colour codes, as for the legacy messenger; an '&' that starts no code stays as
     * it is.
     */
    private final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacyAmpersand();
    private String prefix = "";

    @Override
    public void setDefaultPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void sendMessage(CommandSender recipient, String message) {
        // Section signs become '&', so both kinds of colour codes are read.
        message = message.replace("§", "&");
        // The prefix is joined before parsing, so its colour codes apply as well.
        Component component = serializer.deserialize(prefix + message);
        ChatCompatUtil.send(recipient, null, component);
    }

    @Override
    public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix) {
        message = message.replace("§", "&");
        Component component = serializer.deserialize(customPrefix + message);
        ChatCompatUtil.send(recipient, null, component);
    }

    @Override
    public void sendMessage(CommandSender recipient, List<String> messages) {
        messages.forEach(msg -> sendMessage(recipient, msg));
    }

    @Override
    public void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix) {
        messages.forEach(msg -> sendMessageWithCustomPrefix(recipient, msg, customPrefix));
    }
}
