/*
 * Deletes stored private messages chosen by a query expression typed as the command arguments.
 * execute joins the arguments into one expression and, in a task on the proxy scheduler, resolves
 * it to a message list. Depending on a setting, it then either deletes that list through storage
 * or parks it in the sender's temp data for a later confirmation. suggest offers keyword and
 * placeholder completions by argument position, and pm.delete gates both.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalResult;
import pl.lorrato.privatemessages.velocity.data.PlayerTempData;
import pl.lorrato.privatemessages.velocity.utils.MathUtils;
import pl.lorrato.privatemessages.velocity.utils.StringUtils;

public class DeleteCommand implements SimpleCommand {

	private PrivateMessages instance;
	
	public DeleteCommand(PrivateMessages plugin) {
		this.instance = plugin;
	}
	
	@Override
	public void execute(Invocation invocation) {
		CommandSource sender = invocation.source();
		String[] args = invocation.arguments();
		// With no arguments there is no expression to query, so the help text is sent instead.
		if (args.length < 1) {
			sendHelp(sender);
			return;
		}
		// The lookup and deletion run in a task on the proxy scheduler rather than in execute
		// itself, so every reply below comes from that task.
		this.instance.getServer().getScheduler().buildTask(this.instance, () ->
		{
			// Rebuilds the typed text with single spaces: arguments [Steve, RANGE, a, b] become
			// "Steve RANGE a b", which the expression parser receives as one string.
			StringBuilder expression = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				expression.append(args[i]);
				if (i+1 < args.length)
					expression.append(" ");
			}
			MessagesRetrievalResult result = this.instance.getUtils().getMainUtils().getMessagesMatchingExpression(expression.toString());
			// The return after the switch stops every error case before deletion, including an
			// error value with no branch, which sends no reply.
			if (result.hasError()) {
				switch (result.getError()) {
					case INVALID_DATETIME_FORMAT: {
						this.instance.getMessenger().send(sender,this.instance.getMessages().INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT.replaceAll("<format>", StringUtils.getStringFromList(this.instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
						break;
					}
					case INVALID_EXPRESSION: {
						this.instance.getMessenger().send(sender,this.instance.getMessages().INFO_MESSAGES_QUERY_INVALID_EXPRESSION);
						break;
					}
					case INVALID_MESSAGE_ID: {
						this.instance.getMessenger().send(sender,this.instance.getMessages().INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID);
						break;
					}
				}
				return;
			}
			List<Message> messages = result.getMessages();
			if (messages.isEmpty()) {
				this.instance.getMessenger().send(sender,this.instance.getMessages().INFO_DELETE_NO_MESSAGES);
				return;
			}
			// With confirmation on, nothing is deleted here. The matched list is stored per
			// sender: players by username in the temp-data manager, the console in its single
			// console slot.
			if (this.instance.getSettings().MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION) {
				if (sender instanceof Player player) {
					PlayerTempData tempData = this.instance.getManagers().getPlayerTempDataManager().getData(player.getUsername());
					tempData.setMessagesAwaitingDeletionConfirmation(messages);
				} else {
					this.instance.getConsoleSenderTempData().setMessagesAwaitingDeletionConfirmation(messages);
				}
				this.instance.getMessenger().send(sender, this.instance.getMessages().INFO_DELETE_CONFIRMATION_REQUIRED.replaceAll("<number>", String.valueOf(messages.size())));
				return;
			}
			this.instance.getStorage().deleteMessages(messages);
			this.instance.getMessenger().send(sender, this.instance.getMessages().INFO_MESSAGES_DELETED.replaceAll("<number>", String.valueOf(messages.size())));
		}).schedule();
	}

	@Override
	public List<String> suggest(Invocation invocation) {
		String[] args = invocation.arguments();

		List<String> complete = new ArrayList<>();

		// With zero or one typed word, any expression start is offered: the keywords plus the
		// player, player-pair, message-id and id-group placeholder texts.
		if (args.length <= 1) {
			complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
			complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
			complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
			complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
			complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
		} else if (args.length == 2) {
			// For the second word, a date keyword wants a datetime and RANGE wants a start
			// datetime. A first word that is neither an integer nor ALL gets the keywords again,
			// since a keyword may follow it.
			if (args[0].equalsIgnoreCase("before") || args[0].equalsIgnoreCase("after")
					|| args[0].equalsIgnoreCase("since") || args[0].equalsIgnoreCase("to"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
			else if (args[0].equalsIgnoreCase("range"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
			else if (!MathUtils.isInteger(args[0]) && !args[0].equalsIgnoreCase("ALL")) {
				complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
			}
		} else if (args.length == 3) {
			// For the third word, a keyword in the second slot is handled like the second-word
			// case. If the first word was RANGE, its start is filled, so the end datetime follows.
			if (args[1].equalsIgnoreCase("before") || args[1].equalsIgnoreCase("after")
					|| args[1].equalsIgnoreCase("since") || args[1].equalsIgnoreCase("to"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
			else if (args[1].equalsIgnoreCase("range"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
			else if (args[0].equalsIgnoreCase("range"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
		} else if (args.length == 4) {
			// The fourth word only matters for a word followed by RANGE and a start, e.g. "Steve
			// RANGE <start>", which leaves the end datetime.
			if (args[1].equalsIgnoreCase("range"))
				complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
		}

		return complete;
	}
	
	@Override
	public boolean hasPermission(final Invocation invocation) {
	    return invocation.source().hasPermission("pm.delete");
	}
	
	private void sendHelp(CommandSource source) {
		for (String line : this.instance.getMessages().HELP_COMMAND_PMDELETE) {
			this.instance.getMessenger().send(source, line.replaceAll("<datetimeformat>", StringUtils.getStringFromList(this.instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
		}
	}
	
}
