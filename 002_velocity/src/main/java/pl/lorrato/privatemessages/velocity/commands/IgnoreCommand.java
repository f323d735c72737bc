package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;

/**
 * Toggles one name on the sender's ignore list. Running it again with the same name, in any letter
 * case, removes that name.
 */
public class IgnoreCommand implements SimpleCommand {

    private PrivateMessages instance;

    public IgnoreCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final SimpleCommand.Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        // The body runs as a scheduled task on the proxy scheduler, not on the thread that invoked
        // the command.
        instance.getServer().getScheduler().buildTask(instance, () -> {
            if(!(sender instanceof Player)) {
                instance.getMessenger().send(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            if(args.length != 1) {
                instance.getMessenger().send(sender, instance.getMessages().HELP_COMMAND_IGNORE);
                return;
            }

            String name = args[0];
            Player player = (Player) sender;

            PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUsername());
            // A copy is changed and set back, so a save reading the set meanwhile is not disturbed.
            Set<String> ignored = new HashSet<>(playerSettings.getIgnoredPlayers());

            // The check ignores case, and removal drops every entry that matches in any case, so
            // "Steve" and "steve" both go. A new name is added exactly as typed.
            if(playerSettings.isIgnoredPlayerCaseInsensitive(name)) {

                ignored.removeIf(ignoredName -> ignoredName.equalsIgnoreCase(name));

                instance.getMessenger().send(player, instance.getMessages().INFO_PLAYER_NOW_NOT_IGNORED.replace("<player>", name));

            } else {

                ignored.add(name);

                instance.getMessenger().send(player, instance.getMessages().INFO_PLAYER_NOW_IGNORED.replace("<player>", name));

            }

            playerSettings.setIgnoredPlayers(ignored);
            // The event is fired only after the new set is in place, so listeners see the updated
            // list.
            instance.getServer().getEventManager().fireAndForget(new PlayerSettingsModifyEvent(playerSettings));

        }).schedule();

    }

    @Override
    public List<String> suggest(final SimpleCommand.Invocation invocation) {

        List<String> completions = new ArrayList<>();

        String[] args = invocation.arguments();

        CommandSource sender = invocation.source();

        if(!sender.hasPermission("pm.ignore"))
            return completions;

        // With no arguments, every applicable player is offered. If nothing matches, or there is
        // more than one argument, only the placeholder text is offered.
        if(args.length == 0)
            completions = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, null);

        if(args.length == 1)
            completions = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[0]);

        if(completions.isEmpty())
            completions.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

        return completions;

    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("pm.ignore");
    }

}
