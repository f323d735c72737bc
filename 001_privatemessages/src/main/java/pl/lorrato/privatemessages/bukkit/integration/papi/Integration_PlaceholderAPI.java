/*
 * Bridges to PlaceholderAPI: building it registers the plugin's expansion, and the two
 * updatePlaceholders overloads fill placeholders in text for a player given as an object or by
 * name. Null or empty text, or a player who cannot be found, gives the text back unchanged.
 */
package pl.lorrato.privatemessages.bukkit.integration.papi;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class Integration_PlaceholderAPI {
	private PrivateMessages plugin = null;
	private PrivateMessagesExpansion expansion = null;

	public Integration_PlaceholderAPI(PrivateMessages instance)
	{
		plugin = instance;
		// Registering here makes the placeholders usable as soon as the integration exists.
		loadExpansion();
	}
	
	public String updatePlaceholders(Player player, String text)
	{
        if(text == null || text.isEmpty())
            return text;
        if(player == null)
            return text;
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
	}
	
	public String updatePlaceholders(String text, String playerName)
	{
        if(text == null || text.isEmpty() || playerName == null || playerName.isEmpty())
            return text;
        // An online player is preferred; otherwise the name is matched against all offline
        // players, and the text is returned untouched if none matches.
        Player player = Bukkit.getPlayer(playerName);
        if(player != null)
        {
        	return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(plugin.getServer().getPlayer(playerName), text);
        }
        else
        {
        	OfflinePlayer offlinePlayer = MainUtils.getOfflinePlayer(playerName, Bukkit.getOfflinePlayers());
        	if(offlinePlayer == null)
        		return text;
        	return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(offlinePlayer, text);
        }
	}
    
    private void loadExpansion()
    {
        // The null check makes registration happen at most once per instance.
        if(expansion == null)
        {
        	expansion = new PrivateMessagesExpansion(plugin);
        	expansion.register();
        }
    }
}
