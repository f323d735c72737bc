/*
 * Sends a private message to the server console through MessageSending, using the configured
 * console display name. The console messaging itself is blocked unless self-messaging is allowed.
 * The String overload splits a whole message into words first.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

import pl.lorrato.privatemessages.bukkit.MessageSending;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Command that allows the player to send a private message to console.
 */
public class MessageConsoleCommand {
  private PrivateMessages instance;

  public MessageConsoleCommand(PrivateMessages plugin) {
    this.instance = plugin;
  }

  public void execute(CommandSender sender, String args[]) {
    if (sender.hasPermission("pm.messageconsole")) {
      // With no words there is nothing to send, so the usage text is shown instead.
      if (args.length < 1) {
        instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_MESSAGECONSOLE);
        return;
      }

      String recipientName = instance.getMessages().CONSOLE_SENDER_NAME;
      // The recipient's offline-player argument is passed as null, and the offline and vanished
      // flags are passed as false, since the console is always reachable.
      CommandSender recipient = Bukkit.getConsoleSender();

      // Check if sender is console and config ALLOW_SENDING_MESSAGES_TO_SELF is set
      // to false
      if (sender instanceof ConsoleCommandSender && !instance.getSettings().ALLOW_SENDING_MESSAGES_TO_SELF) {
        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_MESSAGE_SELF);
        return;
      }

      // Send the message to console
      MessageSending.sendMessage(sender, recipient, null, recipientName, false, false, args);

    } else {
      instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
    }
  }

  public void execute(CommandSender sender, String messageWithSpaces) {
    // Splitting on a single space turns "hi  there" into "hi", "", "there", so doubled spaces
    // produce empty words.
    execute(sender, messageWithSpaces.split(" "));
  }
}
