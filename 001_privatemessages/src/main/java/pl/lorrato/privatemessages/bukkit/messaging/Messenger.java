/*
 * Defines how prefixed chat text reaches a command sender: a default prefix set once, single-text
 * and list overloads, and variants that take a per-call prefix instead.
 */
package pl.lorrato.privatemessages.bukkit.messaging;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface Messenger{

    void setDefaultPrefix(String prefix);

    void sendMessage(CommandSender recipient, String message);

    void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix);

    void sendMessage(CommandSender recipient, List<String> messages);

    void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix);
}
