/*
 * Checks the proxy's permission node for each of the plugin's command names before the command
 * runs. The constructor fills a map from command name or alias to a node, and
 * onPreCommandExecution finds the entry whose name is the first word of the typed command. A
 * sender without that node gets the no-permission message and the command is denied; commands not
 * in the map pass through untouched.
 */
package pl.lorrato.privatemessages.velocity.listeners;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class PreCommandExecutionListener {

	private PrivateMessages plugin;
	
	/**
	 * Eight aliases of the direct message command, all mapped to pm.message in the constructor.
	 */
	private List<String> messageCommandVariants = List.of("message", "msg", "m", "pm", "tell", "w", "whisper", "t");
	
	/**
	 * Keys are lowercase command names without a slash; several keys can share one node, such as
	 * the five pm.messageconsole aliases.
	 */
	private final Map<String, String> commandPermissionMap = new HashMap<>();
	
	public PreCommandExecutionListener(PrivateMessages instance) {
		this.plugin = instance;
		
		//pm.clear
		commandPermissionMap.put("pmclear", "pm.clear");
		
		//pm.ignore
		commandPermissionMap.put("pmignored", "pm.ignore");
		
		commandPermissionMap.put("pmignore", "pm.ignore");
		
		//pm.message
		for(String v : messageCommandVariants) {
			commandPermissionMap.put(v, "pm.message");
		}
		
		//pm.read
		commandPermissionMap.put("pmread", "pm.read");
		
		//pm.admin
		commandPermissionMap.put("pmreload", "pm.admin");
		
		//pm.reply
		commandPermissionMap.put("reply", "pm.reply");
		commandPermissionMap.put("r", "pm.reply");
		
		//pm.spy
		commandPermissionMap.put("pmspy", "pm.spy");
		
		//pm.toggle
		commandPermissionMap.put("pmtoggle", "pm.toggle");
		
		//pm.tips
		commandPermissionMap.put("pmtips", "pm.tips");
		
		//pm.migrate
		commandPermissionMap.put("pmmigrate", "pm.migrate");

		commandPermissionMap.put("pmdelete", "pm.delete");
		
		commandPermissionMap.put("pmconfirm", "pm.confirm");

		commandPermissionMap.put("pmadmin", "pm.admin");

		commandPermissionMap.put("pmhelp", "pm.help");

		commandPermissionMap.put("pmhistory", "pm.history");
		
		commandPermissionMap.put("pmsound", "pm.sound");

		commandPermissionMap.put("messageconsole", "pm.messageconsole");
		commandPermissionMap.put("mconsole", "pm.messageconsole");
		commandPermissionMap.put("msgconsole", "pm.messageconsole");
		commandPermissionMap.put("pmconsole", "pm.messageconsole");
		commandPermissionMap.put("pmserver", "pm.messageconsole");

		commandPermissionMap.put("messageproxyconsole", "pm.messageproxyconsole");
		commandPermissionMap.put("mproxyconsole", "pm.messageproxyconsole");
		commandPermissionMap.put("msgproxyconsole", "pm.messageproxyconsole");
		commandPermissionMap.put("pmproxyconsole", "pm.messageproxyconsole");
		commandPermissionMap.put("pmproxy", "pm.messageproxyconsole");
	}
	
	@Subscribe
	public void onPreCommandExecution(CommandExecuteEvent e) {
		String raw = e.getCommand();
		// Lowercasing makes "/MSG Steve hi" match the "msg" key; a null command becomes empty and
		// matches no key.
		String command = (raw == null) ? "" : raw.toLowerCase();
		CommandSource sender = e.getCommandSource();

		// A single leading slash is dropped, in case the command string still carries one.
		if (command.startsWith("/")) command = command.substring(1);

		// Keys hold no spaces, so only the first word can match and at most one entry fits, which
		// makes the HashMap order irrelevant.
		for (Map.Entry<String, String> entry : commandPermissionMap.entrySet()) {
			String variant = entry.getKey();
			String perm = entry.getValue();

			// Needs an exact match or a following space: "msgconsole Steve" does not match "msg"
			// but does match "msgconsole".
			if (command.equals(variant) || command.startsWith(variant + " ")) {
				if (!sender.hasPermission(perm)) {
					plugin.getMessenger().send(sender, plugin.getMessages().INFO_NO_PERMISSION);
					e.setResult(CommandExecuteEvent.CommandResult.denied());
				}
				// Once a key matches the lookup ends, whether the sender had the node or not.
				return;
			}
		}
	}
}
