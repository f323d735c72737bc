/*
 * Flips a player's plugin tips setting and reports the new state. Non-player sources are refused.
 * The work runs on the proxy scheduler; after the flag changes, a PlayerSettingsModifyEvent
 * carrying the same settings object is fired without waiting.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;

public class TipsCommand implements SimpleCommand {

    private PrivateMessages instance;

    public TipsCommand(final PrivateMessages plugin) {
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
            // This is a toggle rather than a set: it stores the opposite of the current value, so
            // running it twice restores the original setting.
            if (settings.arePluginTipsEnabled()) {
                settings.setPluginTipsEnabled(false);
                instance.getMessenger().send(player, instance.getMessages().INFO_TIPS_NOW_DISABLED);
            } else {
                settings.setPluginTipsEnabled(true);
                instance.getMessenger().send(player, instance.getMessages().INFO_TIPS_NOW_ENABLED);
            }
            // Nothing is saved in this class; listeners of this event receive the updated settings
            // object.
            instance.getServer().getEventManager().fireAndForget(new PlayerSettingsModifyEvent(settings));
        }).schedule();
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.tips");
    }
}
