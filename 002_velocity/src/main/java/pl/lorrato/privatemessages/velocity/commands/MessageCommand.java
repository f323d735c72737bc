package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Sends a private message. The first argument is the recipient and the rest is the text, so at
 * least two arguments are needed.
 */
public class MessageCommand implements SimpleCommand {

    private PrivateMessages instance;

    public MessageCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final SimpleCommand.Invocation invocation) {

        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        instance.getServer().getScheduler().buildTask(instance, () -> {
            if(args.length < 2) {
                instance.getMessenger().send(sender, instance.getMessages().HELP_COMMAND_MESSAGE);
                return;
            }

            // A player who is returned but is no longer active goes through the offline branch
            // below. In that branch recipientPlayer may still be non-null.
            Player recipientPlayer = instance.getServer().getPlayer(args[0]).orElse(null);
            String recipientName = args[0];
            boolean vanish = false;
            boolean offline = false;
            boolean known_player_name = false;

            // Recipient online
            if(recipientPlayer != null && recipientPlayer.isActive()) {

                // The username as the proxy holds it replaces the spelling that was typed.
                recipientName = recipientPlayer.getUsername();

                if(instance.getManagers().getIntegrationsManager().isVanishSupported()) {
                    // Supported Vanish plugin is installed and provides with information whether player is vanished or not
                    if(instance.getManagers().getIntegrationsManager().getVanish().isVanished(recipientPlayer)) {
                        vanish = true;
                    }
                } else {
                    // No supported Vanish plugin, so check whether recipient is vanished anywhere else
                    if(instance.getManagers().getIntegrationsManager().isVanishedSomewhere(recipientName)) {
                        vanish = true;
                    }
                }

            } else {
                // Recipient offline

                if((!instance.getSettings().ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS) || (!instance.getSettings().MESSAGES_HISTORY_ENABLED)) {
                    // Offline delivery needs both the offline option and message history turned
                    // on. If either is off, nothing is sent.
                    instance.getMessenger().send(sender, instance.getMessages().INFO_OFFLINE_MESSAGING_DISABLED);
                    return;
                }

                // If the name is known, its stored spelling is used and the recipient is flagged
                // as known. Otherwise the typed name is used with the flag false.
                String known_valid_player_name = instance.getManagers().getKnownPlayersManager().getKnownPlayer(recipientName);

                if(known_valid_player_name != null) {
                    recipientName = known_valid_player_name;
                    known_player_name = true;
                }

                offline = true;

            }

            // Everything after the recipient is the message. For example, "Alex hi there" passes
            // ["hi", "there"].
            instance.getMessageSending().sendMessage(sender, recipientPlayer, recipientName, known_player_name, offline, vanish, Arrays.copyOfRange(args, 1, args.length));

        }).schedule();

    }

    /**
     * Player names are offered for the first argument. For the second, a placeholder is offered
     * only while it is still empty. Nothing is offered after that.
     */
    @Override
    public List<String> suggest(final SimpleCommand.Invocation invocation) {

        List<String> completions = new ArrayList<>();

        String[] args = invocation.arguments();

        CommandSource sender = invocation.source();

        if(!sender.hasPermission("pm.message"))
            return completions;

        if(args.length == 0)
            return instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, null);

        if(args.length == 1)
            return instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[0]);

        if(args.length == 2 && args[1].isEmpty())
            return new ArrayList<>(Arrays.asList(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT));

        return completions;

    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        return invocation.source().hasPermission("pm.message");
    }

}
