/*
 * Toggles message spying. For a non-player source, it flips one global setting and writes it to
 * the main config straight away. For a player, it flips that player's own spy flag and announces
 * the change with a PlayerSettingsModifyEvent. Both paths run as a scheduled task and tell the
 * sender the new state.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;

public class SpyCommand implements SimpleCommand {

    private PrivateMessages instance;

    public SpyCommand(final PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final Invocation invocation) {
        final var sender = invocation.source();
        instance.getServer().getScheduler().buildTask(instance, () -> {
            if (!(sender instanceof Player)) {
                // Console spying is a single shared setting rather than a per-player one. The new
                // value is therefore saved to the main configuration at once, and no settings
                // event is fired.
                if (instance.getSettings().SPY_IN_CONSOLE) {
                    instance.getSettings().SPY_IN_CONSOLE = false;
                    instance.getMessenger().send(sender, instance.getMessages().INFO_SPY_DISABLED);
                } else {
                    instance.getSettings().SPY_IN_CONSOLE = true;
                    instance.getMessenger().send(sender, instance.getMessages().INFO_SPY_ENABLED);
                }
                instance.getSettings().save(instance.getManagers().getConfigManagers().getMainConfigManager());
                return;
            }
            final var player = (Player) sender;
            final var settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
            // The current value is read and its opposite stored, so two calls in a row bring the
            // flag back to where it started.
            if (settings.isMessageSpyEnabled()) {
                settings.setMessageSpyEnabled(false);
                instance.getMessenger().send(player, instance.getMessages().INFO_SPY_DISABLED);
            } else {
                settings.setMessageSpyEnabled(true);
                instance.getMessenger().send(player, instance.getMessages().INFO_SPY_ENABLED);
            }
            // The event is dispatched without waiting for its listeners. This command writes
            // nothing for players itself, so the changed settings object reaches the rest of the
            // plugin only through this event.
            instance.getServer().getEventManager().fireAndForget(new PlayerSettingsModifyEvent(settings));
        }).schedule();
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.spy");
    }
}
