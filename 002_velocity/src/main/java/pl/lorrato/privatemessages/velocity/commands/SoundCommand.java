/*
 * Opens the sound settings menu for a player by asking the backend server they are on to do it.
 * Non-player sources, and players whose current server lacks the backend part, get a message
 * instead. Otherwise a plugin message carrying the username is sent through the listener.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class SoundCommand implements SimpleCommand {

    private PrivateMessages plugin;

    public SoundCommand(final PrivateMessages instance) {
        plugin = instance;
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.sound");
    }

    @Override
    public void execute(final Invocation invocation) {
        final var sender = invocation.source();
        if (!(sender instanceof Player)) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }
        final var player = (Player) sender;
        // A player on no server gets the same answer as one on a server without the backend part.
        final var serverName = player.getCurrentServer().map(server -> server.getServerInfo().getName()).orElse("");
        if (!plugin.isPrivateMessagesPresentOnServer(serverName)) {
            plugin.getMessenger().send(player, plugin.getMessages().INFO_FEATURE_UNAVAILABLE_PLUGIN_NOT_ON_BUKKIT);
            return;
        }
        // Only the request leaves the proxy here; the command builds no menu itself and has no
        // further effect once the message is sent.
        plugin.getManagers().getListenersManager().getPluginMessagesListener()
                .sendSoundMenuOpen(player.getUsername());
    }
}
