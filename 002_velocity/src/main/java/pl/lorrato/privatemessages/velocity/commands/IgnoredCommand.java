package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.HashSet;
import java.util.Set;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

/**
 * Lists the sender's ignored names. It uses the same "pm.ignore" permission as the ignore command.
 */
public class IgnoredCommand implements SimpleCommand {

    private PrivateMessages instance;

    public IgnoredCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final SimpleCommand.Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        instance.getServer().getScheduler().buildTask(instance, () -> {
            if(!(sender instanceof Player)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            if(args.length != 0) {
                instance.getMessenger().send(sender, instance.getMessages().HELP_COMMAND_IGNORED);
                return;
            }

            Player player = (Player) sender;

            PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
            // The list is copied so that Essentials names can be merged in without touching the
            // stored settings.
            Set<String> ignored = new HashSet<>(playerSettings.getIgnoredPlayers());

            if(instance.getSettings().ESSENTIALS_IGNORE_RESPECT) {
                // Exact duplicates collapse in the set, but names that differ only in case both
                // appear.
                ignored.addAll(instance.getManagers().getIntegrationsManager().getIgnoredOnEssentials(player.getUsername()));
            }

            // The list is shown in Set.toString form, e.g. "[Alex, Steve]", in no fixed order.
            instance.getMessenger().send(player, instance.getMessages().INFO_IGNORED_PLAYERS.replace("<ignored>", ignored.toString()));

        }).schedule();

    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("pm.ignore");
    }

}
