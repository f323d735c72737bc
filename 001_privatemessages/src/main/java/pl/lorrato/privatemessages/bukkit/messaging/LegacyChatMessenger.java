/*
 * Implements Messenger with Bukkit's legacy chat. A prefix is joined to each text, and
 * ChatColor.translateAlternateColorCodes turns '&' codes into section-sign colour codes before
 * CommandSender.sendMessage delivers the result.
 */
package pl.lorrato.privatemessages.bukkit.messaging;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class LegacyChatMessenger implements Messenger{

    private String prefix = "";

    @Override
    public void setDefaultPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void sendMessage(CommandSender recipient, String message) {
        // The default prefix starts empty. It is joined before translation, so its '&' codes are
        // converted too.
        recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + message));
    }

    @Override
    public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix) {
        recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', customPrefix + message));
    }

    @Override
    public void sendMessage(CommandSender recipient, List<String> messages) {
        // The list variants send each element as a separate message, so every line gets the
        // prefix.
        messages.forEach(msg -> sendMessage(recipient, msg));
    }

    @Override
    public void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix) {
        messages.forEach(msg -> sendMessageWithCustomPrefix(recipient, msg, customPrefix));
    }
}
