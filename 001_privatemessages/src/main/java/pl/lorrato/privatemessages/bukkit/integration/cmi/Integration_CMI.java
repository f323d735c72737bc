/*
 * Adapts CMI player data to the plugin's vanish-provider interface and also exposes ignore lists
 * and a reply mode read from CMI. Every lookup goes through CMIUser by UUID, name or Player, and a
 * user CMI cannot find counts as not vanished and not ignored. getAllIgnores walks all CMI users
 * to build a map from each player name to the names they ignore. The class keeps no state; each
 * call reads CMI live.
 */
package pl.lorrato.privatemessages.bukkit.integration.cmi;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Containers.CMIUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;

public class Integration_CMI implements IVanishProvider, Listener {
	private CMIUser getCMIUser(UUID playerUUID) {
		return CMIUser.getUser(playerUUID);
	}
	private CMIUser getCMIUser(String playerName) {
		return CMIUser.getUser(playerName);
	}
	private CMIUser getCMIUser(Player player) {
		return CMIUser.getUser(player);
	}
	
	@Override
	public boolean isVanished(Player player) {
		CMIUser cmiUser = getCMIUser(player);
		if(cmiUser != null)
			return cmiUser.isVanished();
		
		return false;
	}

	/**
	 * Both names must resolve to CMI users, else false; the check then uses the ignored user's
	 * UUID, so it follows the account rather than the name.
	 */
	public boolean isIgnored(String ignoredName, String ignoringName) {
		CMIUser ignoringUser = getCMIUser(ignoringName);
		if(ignoringUser == null) return false;
		CMIUser ignoredUser = getCMIUser(ignoredName);
		if(ignoredUser == null) return false;
		
		return ignoringUser.isIgnoring(ignoredUser.getUniqueId());
	}

	public Map<String, List<String>> getAllIgnores() {
		Map<String, List<String>> ignoredMap = new HashMap<String, List<String>>();
		
		Map<UUID, CMIUser> allUsers = CMI.getInstance().getPlayerManager().getAllUsers();
		for(Map.Entry<UUID, CMIUser> userEntry: allUsers.entrySet()) {
			CMIUser user = userEntry.getValue();
			if(user == null)
				continue;
			String name = user.getName();
			if(name == null)
				continue;
			
			// Checked before getIgnores so a user ignoring everyone gets only the wildcard entry.
			String ignoresStr = user.getIgnoresString();
			List<String> ignored_names = new ArrayList<String>();
			// this special UUID stands for ignoring everyone, stored as the "<*>" wildcard
			if(ignoresStr.equalsIgnoreCase("ffffffff-ffff-ffff-ffff-ffffffffffff")) {
				ignored_names.add("<*>");
				ignoredMap.put(name, ignored_names);
				continue;
			}
			Set<UUID> ignored_uuids = user.getIgnores();
			// Users with a null or empty ignore set get no map entry at all.
			if(ignored_uuids != null && ignored_uuids.size() >= 1) {
				
				for(UUID ignored_uuid: ignored_uuids) {
					// UUIDs CMI cannot resolve, or whose name is null, are dropped; two UUIDs last
					// seen under one name yield a single entry.
					CMIUser ignored_user = getCMIUser(ignored_uuid);
					if(ignored_user == null)
						continue;
					String last_account_name = ignored_user.getName();
					if(last_account_name == null)
						continue;
					
					if(ignored_names.contains(last_account_name))
						continue;
					
					ignored_names.add(last_account_name);
				}
				// If every ignored UUID was dropped, the name still maps to an empty list.
				ignoredMap.put(name, ignored_names);
				
			}
		}
		
		return ignoredMap;
	}

	public int getReplyCommandMode() {
		// Returns 2 when CMI replies to the last messenger, otherwise 1.
		return (CMI.getInstance().getChatManager().isChatReplyToLastMessenger() ? 2 : 1);
	}

}
