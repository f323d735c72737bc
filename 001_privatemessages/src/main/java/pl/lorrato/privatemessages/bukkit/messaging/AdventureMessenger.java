package pl.lorrato.privatemessages.bukkit.messaging;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import org.bukkit.command.CommandSender;

import pl.lorrato.privatemessages.bukkit.utils.ChatCompatUtil;

public class AdventureMessenger implements Messenger {
    /**
     * Only color, decoration and reset tags are parsed; other tags such as click or hover stay as
     * literal text.
     */
    private final MiniMessage miniMessage = MiniMessage.builder().tags(TagResolver.builder().resolver(StandardTags.color()).resolver(StandardTags.decorations()).resolver(StandardTags.reset()).build()).build();
    private String prefix = "";

    @Override
    public void setDefaultPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void sendMessage(CommandSender recipient, String message) {
        // Section signs become '&', and every '&' is then escaped to the "&amp;" entity before
        // MiniMessage parsing. Swapping the two replaces would leave section signs unescaped.
        message = message.replace("§", "&").replace("&", "&amp;");
        // The prefix is not escaped, so MiniMessage tags in the prefix are still interpreted.
        Component component = miniMessage.deserialize(prefix + message);
        ChatCompatUtil.send(recipient, null, component);
    }

    @Override
    public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix) {
        message = message.replace("§", "&").replace("&", "&amp;");
        Component component = miniMessage.deserialize(customPrefix + message);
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
