/*
 * Supplies the plugin's placeholders to PlaceholderAPI under the identifier "privatemessages",
 * both for one player and between two players. Single-player values come from the temp data and
 * settings held by the plugin's managers. The unread count and the messages-exchanged count are
 * read from storage only once a configured interval has passed, and otherwise the last stored
 * value is returned. Exchanged counts are kept in an in-memory list of MessagesExchangedData
 * entries, matched by the ordered pair of names.
 */
package pl.lorrato.privatemessages.bukkit.integration.papi;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;

public class PrivateMessagesExpansion extends PlaceholderExpansion implements Relational {

	/**
	 * Gets one entry for each new ordered pair; this class removes none, and lookups scan the list
	 * from the start.
	 */
	private List<MessagesExchangedData> messagesExchangedDataList = new ArrayList<>();
	
	private PrivateMessages plugin = null;
	
	public PrivateMessagesExpansion(PrivateMessages instance)
	{
		plugin = instance;
	}
	
	/* Korzystaj z przechowywanego bufora aby uniknac opoznien wynikajacych z czestych PLACEHOLDERS */
	private long getMessagesExchangedCount(String player1Name, String player2Name)
	{
		// Names match case-insensitively, but order matters: (A, B) and (B, A) are separate
		// entries.
		for(MessagesExchangedData data : messagesExchangedDataList)
		{
			if(data.getPlayer1Name().equalsIgnoreCase(player1Name) && data.getPlayer2Name().equalsIgnoreCase(player2Name))
			{
				// An entry is stale once its timestamp plus the interval is before now; e.g. with
				// a 30 s interval and a last update at 10,000 ms, a query at 40,001 ms reloads
				// from storage, while one at 40,000 ms still gets the cached count.
				if(data.getLastUpdateTimestamp() + plugin.getSettings().PLACEHOLDERAPI_MESSAGES_EXCHANGED_UPDATE_INTERVAL_SECONDS * 1000L < System.currentTimeMillis())
				{
					long messagesExchangedCount = plugin.getStorage().getCountOfAllMessagesBetweenPlayers(player1Name, player2Name);
					data.setMessagesExchangedCount(messagesExchangedCount);
					return messagesExchangedCount;
				}
				else return data.getMessagesExchangedCount();
			}
		}
		/* Nie zostal jeszcze w buforze */
		long messagesExchangedCount = plugin.getStorage().getCountOfAllMessagesBetweenPlayers(player1Name, player2Name);
		// A pair seen for the first time is queried and cached, and its interval starts now.
		messagesExchangedDataList.add(new MessagesExchangedData(player1Name, player2Name, messagesExchangedCount));
		return messagesExchangedCount;
	}
	
	@Override
	public String getIdentifier() {
		return "privatemessages";
	}

	@Override
	public String getAuthor() {
		return String.join(", ", plugin.getDescription().getAuthors());
	}

	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}
	
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params)
    {
    	// A null player gives an empty string instead of a value.
    	if(player == null) /* Mozliwe zapytanie ze strony PlaceHolderAPI */
    		return "";
    	/* Placeholder wyciagniety z danych tymczasowych przechowywany dla wydajnosci */
    	PlayerTempData tempData = plugin.getManagers().getPlayerTempDataManager().getData(player.getName());
        // Sender and recipient give "" when unset, unlike unrecognised params, which fall through
        // to null at the end.
        if(params.equalsIgnoreCase("last_message_sender"))
        {
        	String lastMessageSender = tempData.getLastMessageSender();
        	if(lastMessageSender == null || lastMessageSender.isEmpty())
        		return "";
        	return lastMessageSender;
        }
        if(params.equalsIgnoreCase("last_message_recipient"))
        {
        	String lastMessageRecipient = tempData.getLastMessageRecipient();
        	if(lastMessageRecipient == null || lastMessageRecipient.isEmpty())
        		return "";
        	return lastMessageRecipient;
        }
        if(params.equalsIgnoreCase("unread_messages_count"))
        {
        	// Same interval scheme as the exchanged count, but per player, with the value cached
        	// in that player's temp data.
        	long unreadMessagesCount = 0;
        	/* Mozliwe opoznienia wystepujace z placeholderami tego nie powinny powodowac */
        	if(tempData.getUnreadMessagesCountLastUpdateTimestamp() + plugin.getSettings().PLACEHOLDERAPI_UNREAD_MESSAGES_COUNT_UPDATE_INTERVAL_SECONDS * 1000L < System.currentTimeMillis())
        	{
        		unreadMessagesCount = plugin.getStorage().getAllUnreadMessagesCountWithRecipient(player.getName());
        		tempData.setUnreadMessagesCount(unreadMessagesCount);
        	}
        	else unreadMessagesCount = tempData.getUnreadMessagesCount();
        	return String.valueOf(unreadMessagesCount);
        }
        
        // Settings are fetched only after the temp-data placeholders have been ruled out.
        PlayerSettings playerSettings = plugin.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
        
        if(params.equalsIgnoreCase("message_notification_sound_number"))
        {
        	return String.valueOf(playerSettings.getMessageNotificationSoundNumber());
        }
        if(params.equalsIgnoreCase("message_notification_sound_enabled"))
        {
        	return String.valueOf(playerSettings.isMessageNotificationSoundEnabled());
        }
        if(params.equalsIgnoreCase("spy_enabled"))
        {
        	return String.valueOf(playerSettings.isMessageSpyEnabled());
        }
        if(params.equalsIgnoreCase("messages_enabled"))
        {
        	return String.valueOf(playerSettings.arePrivateMessagesEnabled());
        }
        if(params.equalsIgnoreCase("tips_enabled"))
        {
        	return String.valueOf(playerSettings.arePluginTipsEnabled());
        }
        
        return null;
    }

	@Override
	public String onPlaceholderRequest(Player player, @NotNull String params) {
		// Player is a subtype of OfflinePlayer, so this entry point just reuses onRequest.
		return onRequest(player, params);
	}

	@Override
	public boolean persist() {
		// Keeps the expansion registered when PlaceholderAPI reloads its expansions.
		return true;
	}
	
	@Override
	public String onPlaceholderRequest(Player one, Player two, String identifier) {
	    // A missing player or an unknown identifier gives null.
	    if (one == null || two == null)
	      return null; 
	    if (identifier.equalsIgnoreCase("messages_exchanged"))
	      return String.valueOf(getMessagesExchangedCount(one.getName(), two.getName())); 
	    if (identifier.equalsIgnoreCase("player_ignored")) {
	      PlayerSettings playerSettings = plugin.getManagers().getPlayerSettingsManager().getPlayerSettings(one.getName());
	      if (playerSettings == null)
	        return null; 
	      // Reports whether the first player's settings list the second player as ignored,
	      // matching the name case-insensitively.
	      return String.valueOf(playerSettings.isIgnoredPlayerCaseInsensitive(two.getName()));
	    } 
	    return null;
	}
}
