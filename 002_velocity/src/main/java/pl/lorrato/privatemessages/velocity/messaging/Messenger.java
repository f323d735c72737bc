/*
 * Turns plain strings into Adventure components with a MiniMessage parser limited to colour,
 * decoration and reset tags, and sends them to a command source with the stored default prefix or
 * a caller-given prefix in front. Every send path returns without sending when the recipient or
 * message is null, or when the recipient is a player who is no longer active. The default prefix
 * is a shared field read at each send, so a setDefaultPrefix call changes every later message.
 * sendConsole reaches the proxy console through the plugin's server.
 */
package pl.lorrato.privatemessages.velocity.messaging;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class Messenger {
    /**
     * Only colour, decoration and reset tags are resolved, so other MiniMessage tags such as click
     * or hover get no behaviour from this parser.
     */
    private final MiniMessage miniMessage = MiniMessage.builder().tags(TagResolver.builder().resolver(StandardTags.color()).resolver(StandardTags.decorations()).resolver(StandardTags.reset()).build()).build();
    private String prefix;
    private PrivateMessages plugin;

    public Messenger(PrivateMessages instance) {
        plugin = instance;
    }

    public void setDefaultPrefix(String newPrefix) {
        prefix = newPrefix;
    }

    public String getDefaultPrefix() {
        return prefix;
    }

    public void send(CommandSource recipient, String message) {
        if (recipient == null || message == null) {
            return;
        }
        if (recipient instanceof Player) {
            if (!((Player) recipient).isActive()) {
                return;
            }
        }
        // Section signs are turned into ampersands, so legacy colour codes show as plain text
        // ("§a" as "&a"); MiniMessage has no entities, so "&" itself is left as it is.
        message = message.replace("§", "&");
        // Prefix and message are parsed as one string, so a tag left open in the prefix also
        // styles the message: a prefix of "<red>[PM] " makes the whole message red.
        Component component = miniMessage.deserialize(prefix+message);
        recipient.sendMessage(component);
    }

    /**
     * Each string becomes its own chat line with the default prefix; the null and active checks
     * are made once, before the first line.
     */
    public void send(CommandSource recipient, List<String> messages) {
        if (recipient == null || messages == null) {
            return;
        }
        if (recipient instanceof Player) {
            if (!((Player) recipient).isActive()) {
                return;
            }
        }
        messages.forEach((msg) -> {
            msg = msg.replace("§", "&");
            Component component = miniMessage.deserialize(prefix+msg);
            recipient.sendMessage(component);
        });
    }

    /**
     * Same path as the single-message send, but the given prefix replaces the default one; the
     * section-sign rewrite touches only the message, not customPrefix.
     */
    public void sendCustomPrefix(CommandSource recipient, String customPrefix, String message) {
        if (recipient == null || message == null) {
            return;
        }
        if (recipient instanceof Player) {
            if (!((Player) recipient).isActive()) {
                return;
            }
        }
        message = message.replace("§", "&");
        Component component = miniMessage.deserialize(customPrefix + message);
        recipient.sendMessage(component);
    }

    /**
     * The console is not a Player, so the active check does not apply, and the message goes
     * through send and gets the default prefix.
     */
    public void sendConsole(String message) {
        CommandSource console = plugin.getServer().getConsoleCommandSource();
        send(console, message);
    }
}
