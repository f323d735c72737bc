/*
 * Switches whether a player has private messages enabled, and tells them the new state. Non-player
 * sources are refused. The change runs as a scheduled task; afterwards a PlayerSettingsModifyEvent
 * with the same settings object is fired without waiting for listeners.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;

public class ToggleCommand implements SimpleCommand {

    private PrivateMessages instance;

    public ToggleCommand(final PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final Invocation invocation) {
        final var sender = invocation.source();
        instance.getServer().getScheduler().buildTask(instance, () -> {
            if (!(sender instanceof Player)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }
            final var player = (Player) sender;
            final var settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
            // The current value is read and its opposite stored, so each call flips it once:
            // enabled becomes disabled, and the next call enables it again.
            if (settings.arePrivateMessagesEnabled()) {
                settings.setPrivateMessagesEnabled(false);
                instance.getMessenger().send(player, instance.getMessages().INFO_MESSAGES_NOW_DISABLED);
            } else {
                settings.setPrivateMessagesEnabled(true);
                instance.getMessenger().send(player, instance.getMessages().INFO_MESSAGES_NOW_ENABLED);
            }
            // The command saves nothing itself. The updated settings object reaches the rest of
            // the plugin only through this event's listeners.
            instance.getServer().getEventManager().fireAndForget(new PlayerSettingsModifyEvent(settings));
        }).schedule();
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.toggle");
    }
}
