package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Sends a private message to the proxy console, with the configured console name as the recipient
 * name.
 */
public class MessageProxyConsoleCommand implements SimpleCommand {

    private PrivateMessages plugin;

    public MessageProxyConsoleCommand(PrivateMessages instance) {
        plugin = instance;
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.messageproxyconsole");
    }

    @Override
    public void execute(final Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        if(args.length < 1) {
            plugin.getMessenger().send(sender, plugin.getMessages().HELP_COMMAND_MESSAGEPROXYCONSOLE);
            return;
        }

        // Empty arguments, e.g. from doubled spaces, are dropped. Input made only of empty strings
        // then falls back to the help text.
        String[] argsWithoutEmpty = Arrays.stream(args).filter(s -> !s.isEmpty()).toArray(String[]::new);

        if(argsWithoutEmpty.length == 0) {
            plugin.getMessenger().send(sender, plugin.getMessages().HELP_COMMAND_MESSAGEPROXYCONSOLE);
            return;
        }

        String recipientName = plugin.getMessages().PROXY_CONSOLE_SENDER_NAME;

        CommandSource recipient = plugin.getServer().getConsoleCommandSource();

        // A sender that is not a player is treated as messaging itself. This is refused unless
        // self-messaging is allowed.
        if((!(sender instanceof Player)) && (!plugin.getSettings().ALLOW_SENDING_MESSAGES_TO_SELF)) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_CANNOT_MESSAGE_SELF);
            return;
        }

        // The console counts as a known name, as online and as not vanished.
        plugin.getMessageSending().sendMessage(sender, recipient, recipientName, true, false, false, argsWithoutEmpty);

    }

    @Override
    public List<String> suggest(final Invocation invocation) {

        List<String> complete = new ArrayList<>();
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

        if(!sender.hasPermission("pm.messageproxyconsole"))
            return complete;

        if(args.length == 0 || args[0].length() == 0)
            complete.add(plugin.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT);

        return complete;

    }

}
