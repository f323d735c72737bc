/*
 * Handles the history command. It checks the pm.history permission, accepts only players, and
 * rejects the admin-only forms for anyone without pm.admin. It then reads the chosen messages off
 * the main thread, sorts them newest first and wraps them in a MessagesInventory. Finally it opens
 * page 1 on the player's own thread while switching the player's menu state around the open.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalResult;
import pl.lorrato.privatemessages.bukkit.inventories.MessagesInventory;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;
import pl.lorrato.privatemessages.bukkit.utils.StringUtils;

/**
 * Opens the message history menu, newest message first. A player sees their conversation with
 * another player; with pm.admin also "*" (all messages), "<player> *" (all of a player's messages),
 * "<player1> <player2>" and "-query|-q <expression>" (the /pmdelete expression grammar).
 */
public class HistoryCommand {

    private PrivateMessages instance;

    public HistoryCommand(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pm.history")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        // The history is an inventory, so only players can use it.
        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        final Player player = (Player) sender;

        // Only the first word is tested as a flag, so "-q" anywhere else is read as a player name.
        boolean query = args.length > 0 && (args[0].equalsIgnoreCase("-query") || args[0].equalsIgnoreCase("-q"));

        // Bare "/pmhistory" gives args.length 0, and "-q" alone gives query true with length 1;
        // both only print the help.
        if (args.length < 1 || (query && args.length < 2)) {
            instance.getMessenger().sendMessage(player, instance.getMessages().HELP_COMMAND_PMHISTORY);

            if (player.hasPermission("pm.admin"))
                instance.getMessenger().sendMessage(player, instance.getMessages().HELP_COMMAND_PMHISTORY_ADMIN);
            return;
        }

        // Every form but "<player>" is an admin form.
        if ((query || args[0].equals("*") || args.length > 1) && !player.hasPermission("pm.admin")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        // Storage reads run asynchronously; everything that touches the inventory view is sent
        // back through runSyncForEntity below.
        instance.getScheduler().runAsync(() -> {
            List<Message> messages;

            if (query) {
                // Everything after the flag is rejoined with single spaces, so "-q a  b" with a
                // doubled space yields the expression "a b".
                MessagesRetrievalResult result = MainUtils.getMessagesMatchingExpression(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));

                if (result.hasError()) {
                    switch (result.getError()) {
                        case INVALID_DATETIME_FORMAT:
                            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT
                                    .replace("<format>", StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
                            break;
                        case INVALID_EXPRESSION:
                            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_EXPRESSION);
                            break;
                        case INVALID_MESSAGE_ID:
                            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID);
                            break;
                        default:
                            break;
                    }
                    // Any error ends the command without a menu; an error kind not listed above
                    // ends it silently.
                    return;
                }

                messages = result.getMessages();
            } else if (args[0].equals("*")) {
                messages = instance.getStorage().getMessagesFromHistory();
            } else if (args.length == 1) {
                // A single name means the conversation between the command's player and that name.
                messages = instance.getStorage().getMessagesFromHistory(player.getName(), args[0]);
            } else if (args[1].equals("*")) {
                // Covers "<player> *"; "* <x>" never reaches here because the earlier "*" branch
                // takes it.
                messages = instance.getStorage().getMessagesFromHistory(args[0]);
            } else {
                messages = instance.getStorage().getMessagesFromHistory(args[0], args[1]);
            }

            // A null result and an empty list both produce the same no-messages reply.
            if (messages == null || messages.isEmpty()) {
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_HISTORY_NO_MESSAGES);
                return;
            }

            // The list is sorted as a copy, so the list returned by storage is left as it was.
            messages = new ArrayList<Message>(messages);
            // reversed() flips the whole comparator, so ties on date also put the higher id first:
            // (date 200, id 3), (200, 2), (100, 1).
            messages.sort(Comparator.comparingLong(Message::getDate).thenComparing(Message::getId).reversed());

            MessagesInventory messagesInv = new MessagesInventory(instance, player, messages);
            messagesInv.load();

            // Stored before opening so the click and close listeners recognise the pages.
            instance.getManagers().getPlayerTempDataManager().getData(player.getName()).setLastMessagesInventory(messagesInv);

            // SWITCHING_INVENTORY keeps the close listener from reopening a menu this one replaces.
            instance.getScheduler().runSyncForEntity(() -> {
                PlayerStates.setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                // Page numbering starts at 1.
                player.openInventory(messagesInv.get(1));
                PlayerStates.setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
            }, player);
        });
    }

}
