/*
 * Opens a message history menu for a player by passing their username and the raw arguments to the
 * backend server through the plugin-messages listener. execute refuses non-player sources and
 * players whose current server lacks the backend part. suggest completes player names. With
 * pm.admin it also offers "*" and "-query", and after that flag the query keywords and datetime
 * placeholders.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.utils.MathUtils;

public class HistoryCommand implements SimpleCommand {

	private PrivateMessages plugin;
	
	public HistoryCommand(PrivateMessages instance) {
		this.plugin = instance;
	}
	
    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.history");
    }

	@Override
	public void execute(Invocation invocation) {
		CommandSource sender = invocation.source();
		if (!(sender instanceof Player)) {
			this.plugin.getMessenger().send(sender, this.plugin.getMessages().INFO_YOU_NOT_PLAYER);
			return;
		}
        Player player = (Player) sender;
        // A player on no server gets the same answer as one on a server without the backend part.
        String serverName = player.getCurrentServer().map(server -> server.getServerInfo().getName()).orElse("");
        // A server reported without the backend part gets nothing forwarded; the player receives
        // the feature-unavailable reply instead.
        if (!this.plugin.isPrivateMessagesPresentOnServer(serverName)) {
        	this.plugin.getMessenger().send(player, this.plugin.getMessages().INFO_FEATURE_UNAVAILABLE_PLUGIN_NOT_ON_BUKKIT);
        	return;
        }
        String[] args = invocation.arguments();
        // Arguments are not parsed here; the backend receives them unchanged together with the
        // username.
        this.plugin.getManagers().getListenersManager().getPluginMessagesListener().sendHistoryMenuOpen(player.getUsername(), args);
	}

	
	@Override
	public List<String> suggest(final Invocation invocation) {

		List<String> complete = new ArrayList<>();
		
		CommandSource sender = invocation.source();
		
		if (!sender.hasPermission("pm.history"))
			return complete;
		
		String[] args = invocation.arguments();
		
		// For the first word, matching player names are suggested once something is typed. If none
		// match or nothing is typed, a player-name placeholder stands in, and admins also get "*"
		// and "-query".
		if (args.length <= 1) {
			if (args.length > 0) {
				complete = this.plugin.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[0]);
			}
			if (complete.size() == 0) {
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
			}
			if (sender.hasPermission("pm.admin")) {
				complete.add("*");
				complete.add("-query");
			}
		} else if (args.length == 2) {
			complete = this.plugin.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[1]);
			if (complete.size() == 0) {
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
			}
			if (sender.hasPermission("pm.admin")) {
				// After "-query" or its short form "-q", the second word starts a query
				// expression, so the expression starts are offered beside the player names. After
				// any other first word, admins get "*" instead.
				if (args[0].equalsIgnoreCase("-query") || args[0].equalsIgnoreCase("-q")) {
					complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
					complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
					complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
					complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
				} else {
					complete.add("*");
				}
			}
		} else if (args.length == 3 && sender.hasPermission("pm.admin")) {
			// From the third word on only admins get suggestions, and positions are shifted by one
			// because args[0] holds the flag. For example, "-query Steve RANGE" puts RANGE in
			// args[2].
			if (args[1].equalsIgnoreCase("before") || args[1].equalsIgnoreCase("after")
					|| args[1].equalsIgnoreCase("since") || args[1].equalsIgnoreCase("to"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_DATETIME);
			else if (args[1].equalsIgnoreCase("range"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
			else if (!MathUtils.isInteger(args[1]) && !args[1].equalsIgnoreCase("ALL")) {
				complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
			}
		} else if (args.length == 4 && sender.hasPermission("pm.admin")) {
			if (args[2].equalsIgnoreCase("before") || args[2].equalsIgnoreCase("after")
					|| args[2].equalsIgnoreCase("since") || args[2].equalsIgnoreCase("to"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_DATETIME);
			else if (args[2].equalsIgnoreCase("range"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
			else if (args[1].equalsIgnoreCase("range"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
		} else if (args.length == 5 && sender.hasPermission("pm.admin")) {
			// The fifth word only matters for "-query <word> RANGE <start>", which leaves the end
			// datetime.
			if (args[2].equalsIgnoreCase("range"))
				complete.add(this.plugin.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
		}
		
		return complete;
	}
	
}
