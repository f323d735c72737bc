/*
 * Static helpers for the plugin's commands and inventories, nearly all of which reach the plugin
 * through the PrivateMessages.get() singleton. getOnlinePlayersCompat supplies the online-player
 * list that reloadPlugin and getApplicablePlayerCompletions walk. getMessagesMatchingExpression
 * turns a space-separated query into a storage lookup. It parses datetimes with
 * getLocalDateTimeFromCommandString and the configured time zone, and returns a
 * MessagesRetrievalResult that carries either the messages or an error code. getMessageItem
 * renders one Message as a paper item whose lore holds its wrapped text.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalError;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;

public class MainUtils {

	/**
	 * Calls getOnlinePlayers reflectively so that one binary handles a server returning either a
	 * Player array or an Iterable. Both shapes are copied into a new list, and non-Player elements
	 * are dropped. Any reflection failure prints the stack trace and yields an empty list, as does
	 * a result of any other type.
	 */
	public static Iterable<Player> getOnlinePlayersCompat() {
		try {
			Method m = Bukkit.getServer().getClass().getMethod("getOnlinePlayers");
			Object result = m.invoke(Bukkit.getServer());
			if (result instanceof Player[]) {
				Player[] arr = (Player[]) result;
				List<Player> list = new ArrayList<>(arr.length);
				for (Player p : arr) list.add(p);
				return list;
			} else if (result instanceof Iterable) {
				List<Player> list = new ArrayList<>();
				for (Object o : ((Iterable<?>) result)) {
					if (o instanceof Player) list.add((Player) o);
				}
				return list;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Collections.emptyList();
	}

	/**
	 * Configuration files are reloaded first, then the message, settings and sound-configuration
	 * objects, then the messenger is set up again and the auto-purge task restarted. Afterwards
	 * any sound inventory recorded in an online player's temp data is reloaded.
	 */
	public static void reloadPlugin() {
		PrivateMessages.get().getManagers().getConfigManagers().reloadConfigs();
		PrivateMessages.get().getMessages().load();
		PrivateMessages.get().getSettings().load();
		PrivateMessages.get().getManagers().getSoundConfigurationsManager().load();
		PrivateMessages.get().setupMessenger();
		PrivateMessages.get().getMessagesAutoPurgeTask().start();

		for (Player player : getOnlinePlayersCompat()) {
			PlayerTempData tempData = PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName());
			SoundInventory soundInv = tempData.getLastSoundInventory();

			// The reload of each inventory goes through the plugin scheduler's runSync rather than
			// being called directly from this method.
			if (soundInv != null)
				PrivateMessages.get().getScheduler().runSync(() -> soundInv.load());
		}
	}

	/**
	 * Builds tab-completion names. A target is left out when vanish support is on, the target is
	 * vanished and the sender lacks pm.vanishbypass. A Player sender must also be able to see the
	 * target unless it has the bypass, while a non-player sender skips that check. A null or empty
	 * argument returns every remaining name; otherwise the prefix match ignores case, so "st"
	 * matches "Steve".
	 */
	public static List<String> getApplicablePlayerCompletions(CommandSender sender, String playerArg) {
		List<String> completions = new ArrayList<>();
		boolean player_arg_not_empty = (playerArg != null && !playerArg.isEmpty());
		boolean vanish_support = PrivateMessages.get().getManagers().getIntegrationManager().isVanishSupported();
		boolean sender_vanish_bypass = sender.hasPermission("pm.vanishbypass");

		for (Player player : getOnlinePlayersCompat()) {
			if (!(vanish_support &&
				PrivateMessages.get().getVanish().isVanished(player) &&
				!sender_vanish_bypass)) {
				if (!(sender instanceof Player) ||
					((Player) sender).canSee(player) ||
					sender_vanish_bypass) {
					if (player_arg_not_empty) {
						if (player.getName().toLowerCase().startsWith(playerArg.toLowerCase()))
							completions.add(player.getName());
					} else
						completions.add(player.getName());
				}
			}
		}
		return completions;
	}

	public static int getIntVal(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Inverse of getIntVal for 0 and 1; every value other than 1, such as 2 or -1, gives false.
	 */
	public static boolean getBoolVal(int value) {
		boolean result = false;

		if (value == 1)
			result = true;

		return result;
	}

	/**
	 * Both bounds are inclusive: for min 3 and max 5, nextInt(3) gives 0 to 2, and adding 3 gives
	 * 3 to 5. min must be strictly below max, so min equal to max throws. A new Random is created
	 * on each call.
	 */
	public static int getRandomInt(int min, int max) {
		if (min >= max) {
			throw new IllegalArgumentException("max must be greater than min");
		}

		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	}

	/**
	 * Returns a new list with '&' colour codes translated in each line, leaving the input list
	 * unchanged.
	 */
	public static List<String> getColorfulStringList(List<String> list) {
		List<String> lore = new ArrayList<>();
		
		for (String line : list)
			lore.add(ChatColor.translateAlternateColorCodes('&', line));
		
		return lore;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, for text with non-digit characters
	 * and for values outside the int range, so each of these yields false.
	 */
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}

	/**
	 * Linear, case-insensitive search that returns the first matching player, or null if none
	 * matches. A player whose getName() is null never matches, because equalsIgnoreCase(null) is
	 * false.
	 */
	public static OfflinePlayer getOfflinePlayer(String name, OfflinePlayer[] players) {
		OfflinePlayer op = null;
		
		for (OfflinePlayer offline_player : players)
			if (name.equalsIgnoreCase(offline_player.getName())) {
				op = offline_player;
				
				break;
			}
		
		return op;
	}

	/**
	 * Stops at the first case-insensitive match; a null value never matches.
	 */
	public static boolean containsIgnoreCase(List<String> list, String value) {
		boolean contains = false;
		
		for (String text : list)
			if (text.equalsIgnoreCase(value)) {
				contains = true;
				
				break;
			}

		return contains;
	}

	/**
	 * Rounds provided value to chosen decimals
	 *
	 * @param value value to be rounded
	 * @param places decimals to be rounded at
	 * @return the rounded value
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		// Scales by 10^places, rounds half up to a whole number and scales back. For example,
		// round(3.14159, 2) gives 314.159, then 314, then 3.14.
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Tries the configured formatters in their list order, and the first one that parses wins. The
	 * method returns null when no formatter accepts the text, which callers turn into
	 * INVALID_DATETIME_FORMAT.
	 */
	public static LocalDateTime getLocalDateTimeFromCommandString(String dateTimeStr)
	{
		LocalDateTime localDateTime = null;

		for (DateTimeFormatter formatter : PrivateMessages.get().getSettings().IN_COMMAND_DATETIME_FORMATTERS)
		{
			try
			{
				localDateTime = LocalDateTime.parse(dateTimeStr, formatter);
				break;
			}
			catch (DateTimeParseException e) {}
		}

		return localDateTime;
	}

	/**
	 * The expression is split on single spaces, and the number of tokens selects the query form.
	 * Any token count other than 1 to 4, and any unrecognised keyword, is an invalid expression.
	 */
	public static MessagesRetrievalResult getMessagesMatchingExpression(String expression)
	{
		long timestamp = 0;
		List<Message> messages = new ArrayList<Message>();
		// String.split drops trailing empty tokens, so "ALL " is one token, while a double space
		// inside the text adds an empty token and changes the count. An empty expression gives one
		// empty token, which then fails as a message ID.
		String[] parts = expression.split(" ");
		boolean allMessagesOnServer = false;

		// Only an expression made entirely of spaces, such as " ", splits into zero tokens.
		if (parts.length == 0)
		{
			return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);

		}
		else if (parts.length == 1)
		{
			// ALL <- query all in the history
			// <id1,id2,id3> <- query by ids
			if (parts[0].equalsIgnoreCase("ALL"))
			{
				messages = PrivateMessages.get().getStorage().getMessagesFromHistory();
				// Only the single ALL form sets this flag, and the flag later marks the result as
				// containing all stored messages.
				allMessagesOnServer = true;
			}
			else // Most likely IDs were provided
			{
				// Splits a list such as "1,2,3" into three IDs. A single non-numeric or empty ID,
				// as in "1,,2", aborts with INVALID_MESSAGE_ID and an empty message list.
				String[] ids = parts[0].split(",");
				List<Long> idsList = new ArrayList<Long>();

				for (String id : ids) {
					try {
						Long msgId = Long.parseLong(id);
						idsList.add(msgId);
					}
					catch (NumberFormatException ex)
					{
						return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_MESSAGE_ID);
					}
				}

				messages = PrivateMessages.get().getStorage().getMessagesFromHistory(idsList);
			}
		}
		else if (parts.length == 2)
		{
			// <player1> <ALL> <- query all messages of a user in the history
			// <player1,player2> <ALL> <- query all messages between both users in the history
			// <BEFORE or AFTER or TO or SINCE> <datetime> <- query all messages relative to the date

			String[] namesPair = parts[0].split(",");

			// A name list with three or more comma-separated names is rejected in the two-token
			// form.
			if (namesPair.length > 2)
				return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);

			boolean isNamesPair = namesPair.length == 2;

			String player1 = namesPair[0];
			String player2 = null;

			if (isNamesPair)
				player2 = namesPair[1];

			if (parts[1].equalsIgnoreCase("ALL"))
			{
				if (!isNamesPair)
					messages = PrivateMessages.get().getStorage().getMessagesFromHistory(player1);
				else
					messages = PrivateMessages.get().getStorage().getMessagesFromHistory(player1, player2);
			} 
			else {
				boolean isValidDateTimePresent = true;

				String dateTimeStr = parts[1];
				Instant instant = null;

				// The datetime is parsed before the keyword is checked. As a result, "FOO baddate"
				// reports INVALID_DATETIME_FORMAT, and only an unknown keyword with a valid
				// datetime reports INVALID_EXPRESSION.
				LocalDateTime localDateTime = MainUtils.getLocalDateTimeFromCommandString(dateTimeStr);

				if (localDateTime == null)
					return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

				// LocalDateTime -> Instant -> long (timestamp)
				instant = localDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();
				// The wall-clock time is read in the zone named by the TIME_ZONE setting, so the
				// same text yields different epoch millis under different settings. ZoneId.of
				// throws DateTimeException if the setting is not a valid zone ID.
				timestamp = instant.toEpochMilli();

				// The keyword is upper-cased, so "before" and "Before" select the same case. The
				// meaning of each relation is left to storage.
				switch (parts[0].toUpperCase())
				{
					case "BEFORE":
					{
						if (!isValidDateTimePresent)
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

						messages = PrivateMessages.get().getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.BEFORE);
						break;
					}
					case "AFTER":
					{
						if (!isValidDateTimePresent)
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

						messages = PrivateMessages.get().getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.AFTER);
						break;
					}
					case "TO":
					{
						if (!isValidDateTimePresent)
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

						messages = PrivateMessages.get().getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.TO);
						break;
					}
					case "SINCE":
					{
						if (!isValidDateTimePresent)
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

						messages = PrivateMessages.get().getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.SINCE);
						break;
					}
					default:
						return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
				}
			}
		}
		else if (parts.length == 3)
		{
			// Both datetimes must parse, otherwise the result is INVALID_DATETIME_FORMAT. Start
			// and end are not compared here; they are passed to storage in the order given.
			if (parts[0].equalsIgnoreCase("RANGE"))
			{
				/**
				 * -------------------------------------------------
				 * RANGE <datetime_start> <datetime_end> <- query all messages of all players within given range.
				*/

				String startDateTimeStr = parts[1];
				String endDateTimeStr = parts[2];
				Instant startInstant = null;
				Instant endInstant = null;

				LocalDateTime startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr);
				LocalDateTime endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr);

				if (startLocalDateTime == null || endLocalDateTime == null)
					return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

				// LocalDateTime -> Instant -> long (timestamp)
				startInstant = startLocalDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();
				endInstant = endLocalDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();

				long startTimestamp = startInstant.toEpochMilli();
				long endTimestamp = endInstant.toEpochMilli();

				messages = PrivateMessages.get().getStorage().getMessagesFromHistoryInDatesRange(startTimestamp, endTimestamp);
			}
			else
			{
				/**
				 * -------------------------------------------------
				<player1,player2> BEFORE <datetime_1>
				<player1,player2> AFTER <datetime_2>
				<player1,player2> TO <datetime_3>
				<player1,player2> SINCE <datetime_4>
				<player1> BEFORE <datetime_5>
				<player1> AFTER <datetime_6>
				<player1> TO <datetime_7>
				<player1> SINCE <datetime_8>
				 */
				String[] namesPair = parts[0].split(",");

				String dateTimeStr = parts[2];

				// As in the two-token form, a bad datetime is reported before an unknown keyword.
				LocalDateTime localDateTime = MainUtils.getLocalDateTimeFromCommandString(dateTimeStr);

				if (localDateTime == null)
					return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

				// LocalDateTime -> Instant -> long (timestamp)
				Instant instant = localDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();

				timestamp = instant.toEpochMilli();

				// A single name uses the whole first token as given. Unlike the two-token form,
				// three or more comma-separated names are not rejected here: only the first two
				// are used.
				if (namesPair.length < 2)
				{
					String playerName = parts[0];
					switch (parts[1].toUpperCase())
					{
						case "BEFORE":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.BEFORE);
							break;
						}
						case "AFTER":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayerMessagesFromHistoryRelativeToDate(playerName,timestamp, DateRelationType.AFTER);
							break;
						}
						case "TO":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.TO);
							break;
						}
						case "SINCE":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.SINCE);
							break;
						}
						default:
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
					}
				}
				else
				{
					String player1 = namesPair[0];
					String player2 = namesPair[1];

					switch (parts[1].toUpperCase())
					{
						case "BEFORE":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.BEFORE);
							break;
						}
						case "AFTER":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.AFTER);
							break;
						}
						case "TO":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.TO);
							break;
						}
						case "SINCE":
						{
							messages = PrivateMessages.get().getStorage()
									.getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.SINCE);
							break;
						}
						default:
							return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
					}
				}
			}
		}
		else if (parts.length == 4)
		{
			/** RANGE
			 *
			 -------------------------------------------------
			 <player1> RANGE <datetime_start> <datetime_end> <- query all messages of the player within given range.
			 <player1,player2> RANGE <datetime_start> <datetime_end> <- query all messages between the players within given range.
			*/
			if (parts[1].equalsIgnoreCase("RANGE"))
			{
				// In the four-token form the second token must be RANGE. Both datetimes are parsed
				// before the names are split, so an unparsable date wins over any name problem.
				String startDateTimeStr = parts[2];
				String endDateTimeStr = parts[3];
				Instant startInstant = null;
				Instant endInstant = null;

				LocalDateTime startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr);
				LocalDateTime endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr);

				if (startLocalDateTime == null || endLocalDateTime == null)
					return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);

				// LocalDateTime -> Instant -> long (timestamp)
				startInstant = startLocalDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();
				endInstant = endLocalDateTime.atZone(ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE)).toInstant();

				long startTimestamp = startInstant.toEpochMilli();
				long endTimestamp = endInstant.toEpochMilli();

				String[] namesPair = parts[0].split(",");

				// Player selection follows the three-token rule: one name searches that player's
				// messages, and two or more names use the first two as a pair.
				if (namesPair.length < 2)
				{
					String playerName = parts[0];
					messages = PrivateMessages.get().getStorage().getPlayerMessagesFromHistoryInDatesRange(playerName, startTimestamp, endTimestamp);
				}
				else
				{
					String player1 = namesPair[0];
					String player2 = namesPair[1];
					messages = PrivateMessages.get().getStorage().getPlayersPairMessagesFromHistoryInDatesRange(player1, player2, startTimestamp, endTimestamp);
				}
			}
			else
				return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
		}
		else
			return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);

		// Reached only by the successful branches; every error path has already returned a result
		// that carries its error code.
		MessagesRetrievalResult result = new MessagesRetrievalResult(messages);

		if (allMessagesOnServer)
			result.markContainsAllStoredMessages();

		return result;
	}

	public static ItemStack getMessageItem(Message message)
	{
		return getMessageItem(message, null, false);
	}

	public static ItemStack getMessageItem(Message message, Player player)
	{
		return getMessageItem(message, player, false);
	}

	/**
	 * Builds a paper item. The first lore line comes from the entry-name template with sender and
	 * recipient filled in, followed by the message text, and the display name is the message date
	 * formatted with the history formatter.
	 */
	public static ItemStack getMessageItem(Message message, Player player, boolean showActionsTip)
	{
		ItemMetaEditor itemMetaEditor = PrivateMessages.get().getItemMetaEditor();
		ItemStack item = new ItemStack(Material.PAPER);
		ItemMeta meta = item.getItemMeta();
		List<String> lore = new ArrayList<>();

		lore.add(PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_NAME
				.replace("<sender>", message.getSenderName())
				.replace("<recipient>", message.getRecipientName()));

		String message_content = message.getMessageContent();

		// Content of up to 30 characters becomes one lore line; longer content is wrapped word by
		// word.
		if (message_content.length() > 30)
		{
			List<String> words = StringUtils.getWordsFromMessage(message_content);
			String line = "";

			// After a word is appended, the line is flushed when the next word would bring its
			// length to 30 or more, and the last word always flushes. For word lengths 20 and 12,
			// 20 + 12 = 32 forces a flush after the first word, and the second word is then
			// flushed alone. A single word longer than 30 characters stays whole on its own line.
			for (int i = 1; i <= words.size(); i++)
			{
				line += words.get(i - 1);
					
				if (i + 1 <= words.size())
				{
					if ((line.length() + words.get(i).length()) >= 30)
					{
						lore.add(PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
								.replace("<text>", line));

						line = "";
					}
				}
				else
				{
					lore.add(PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
							.replace("<text>", line));

					line = "";
				}
			}	
		}
		else
			lore.add(PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
					.replace("<text>", message_content));

		// Action tips are added only when requested, a player is supplied and that player has
		// pm.actions; the overloads without a player therefore never add them.
		if (showActionsTip)
		{
			if (player != null)
			{
				String permission = "pm.actions";

				if (player.hasPermission(permission))
					lore.addAll(PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE);
			}
		}

		meta = itemMetaEditor.setLore(meta, lore);
		meta = itemMetaEditor.setDisplayName(meta, PrivateMessages.get().getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_DATE
				.replaceAll("<date>", DateUtils.getFormattedDate(message.getDate(), PrivateMessages.get().getSettings().MESSAGES_HISTORY_DATETIME_FORMATTER)));

		// Bukkit's getItemMeta returns a copy, so the edited meta must be set back on the item for
		// the lore and name to take effect.
		item.setItemMeta(meta);

		return item;
	}
}
