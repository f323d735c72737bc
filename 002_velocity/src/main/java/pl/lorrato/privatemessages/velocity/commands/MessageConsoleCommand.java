package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Unlike the scheduled commands, this runs directly on the invoking thread. It forwards the text
 * to be run by the console of the player's backend server.
 */
public class MessageConsoleCommand implements SimpleCommand {

    private PrivateMessages plugin;

    public MessageConsoleCommand(PrivateMessages instance) {
        plugin = instance;
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.messageconsole");
    }

    @Override
    public void execute(final Invocation invocation) {

        final CommandSource sender = invocation.source();

        if(!(sender instanceof Player)) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;
        // A player who is not connected to a backend server gets an empty server name here.
        String serverName = player.getCurrentServer().map(server -> server.getServerInfo().getName()).orElse("");

        // The command is carried out through the player's current backend server, so the plugin
        // must be installed there.
        if(!plugin.isPrivateMessagesPresentOnServer(serverName)) {
            plugin.getMessenger().send(player, plugin.getMessages().INFO_FEATURE_UNAVAILABLE_PLUGIN_NOT_ON_BUKKIT);
            return;
        }

        String[] args = invocation.arguments();

        if(args.length < 1) {
            plugin.getMessenger().send(sender, plugin.getMessages().HELP_COMMAND_MESSAGECONSOLE);
            return;
        }

        // All arguments are joined into one message before being forwarded.
        String message = plugin.getUtils().getMainUtils().getFullMessageFromMessageCommandArgs(args);

        plugin.getManagers().getListenersManager().getPluginMessagesListener().sendExecuteMessageConsoleCommand(player, message);

    }

    @Override
    public List<String> suggest(final Invocation invocation) {

        List<String> complete = new ArrayList<>();
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

        if(!sender.hasPermission("pm.messageconsole"))
            return complete;

        // The placeholder is offered only while the first word is still blank.
        if(args.length == 0 || args[0].length() == 0)
            complete.add(plugin.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT);

        return complete;

    }

}
