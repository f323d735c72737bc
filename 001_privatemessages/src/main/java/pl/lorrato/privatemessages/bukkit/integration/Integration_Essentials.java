package pl.lorrato.privatemessages.bukkit.integration;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Adapter over Essentials user data; the plugin instance is looked up once at construction, so
 * Essentials must already be loaded then.
 */
public class Integration_Essentials implements IVanishProvider, Listener {
	private Essentials ess;
	
	public Integration_Essentials() {
		ess = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
	}
	
	public int getReplyCommandMode() {
		// Replying to the last recipient is mode 1 and replying to the last sender is mode 2,
		// matching the numbering used for CMI.
		return (ess.getSettings().isLastMessageReplyRecipient() ? 1 : 2);
	}
	
	@Override
	public boolean isVanished(Player player) {
		if(ess.getUser(player).isVanished())
			return true;
		
		return false;
	}
	public boolean isIgnored(String ignoredName, String ignoringName) {
		User ignoringUser = getUser(ignoringName);
		if(ignoringUser == null) return false;
		User ignoredUser = getUser(ignoredName);
		if(ignoredUser == null) return false;;
		
		return ignoringUser.isIgnoredPlayer(ignoredUser);
	}
	
	/**
	 * Online players are tried first, then the offline user record by name, so ignore checks also
	 * work for players who are not online.
	 */
	private User getUser(String name) {
		User user = ess.getUser(Bukkit.getPlayer(name));
		if(user != null)
			return user;
		
		return ess.getOfflineUser(name);
	}
	private User getUser(UUID uuid) {
		return ess.getUser(uuid);
	}

	/**
	 * Produces name-to-ignored-names entries only for users with at least one ignore whose name is
	 * known.
	 */
	public Map<String, List<String>> getAllIgnores() {
		Map<String, List<String>> ignoredMap = new HashMap<String, List<String>>();
		
		for(UUID uuid: ess.getUserMap().getAllUniqueUsers()) {
			User user = getUser(uuid);
			if(user == null)
				continue;
			String name = user.getLastAccountName();
			if(name == null)
				continue;
			
			List<UUID> ignored_uuids = user._getIgnoredPlayers();
			if(ignored_uuids != null && ignored_uuids.size() >= 1) {
				List<String> ignored_names = new ArrayList<String>();
				
				for(UUID ignored_uuid: user._getIgnoredPlayers()) {
					User ignored_user = getUser(ignored_uuid);
					if(ignored_user == null)
						continue;
					String last_account_name = ignored_user.getLastAccountName();
					if(last_account_name == null)
						continue;
					
					// Different UUIDs may share a last account name; each name is kept once.
					if(ignored_names.contains(last_account_name))
						continue;
					
					ignored_names.add(last_account_name);
				}
				ignoredMap.put(name, ignored_names);
				
			}
		}
		
		return ignoredMap;
	}

}
