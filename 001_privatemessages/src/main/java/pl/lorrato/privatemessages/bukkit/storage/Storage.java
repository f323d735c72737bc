package pl.lorrato.privatemessages.bukkit.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Storage backend contract, grouped by table: the message history, the unread queue and per-player
 * settings. Every read returns a list or a value rather than a result set, so callers never touch
 * JDBC resources except through close.
 */
public interface Storage
{
    /*
     *
     * MESSAGES HISTORY TABLE
     *
     */

    /**
     * Get list of all messages using their IDs.
     * @param ids List of messages IDs.
     * @return List of messages.
     */
    List<Message> getMessagesFromHistory(Iterable<Long> ids);

    /**
     * Get list of all messages based on date from differentiable relation.
     * @param date Date variable.
     * @param relationType Relation type enum.
     * @return List of messages.
     */
    List<Message> getMessagesFromHistoryRelativeToDate(Long date, DateRelationType relationType);

    /**
     * Get list of all messages for date range.
     * @param startDate Range start date.
     * @param endDate Range end date.
     * @return List of messages.
     */
    List<Message> getMessagesFromHistoryInDatesRange(Long startDate, Long endDate);

    /**
     * Get list of player messages based on date from differentiable relation.
     * @param playerName The name of the player.
     * @param date Date variable.
     * @param relationType Relation type enum.
     * @return List of messages.
     */
    List<Message> getPlayerMessagesFromHistoryRelativeToDate(String playerName, Long date, DateRelationType relationType);

    /**
     * Get list of player pair messages based on date from differentiable relation.
     * @param firstName The name of the first player.
     * @param secondName The name of the second player.
     * @param date Date variable.
     * @param relationType Relation type enum.
     * @return List of messages.
     */
    List<Message> getPlayersPairMessagesFromHistoryRelativeToDate(String firstName, String secondName, Long date, DateRelationType relationType);

    /**
     * Get list of player messages for date range.
     * @param playerName The name of the player.
     * @param startDate Range start date.
     * @param endDate Range end date.
     * @return List of messages.
     */
    List<Message> getPlayerMessagesFromHistoryInDatesRange(String playerName, Long startDate, Long endDate);

    /**
     * Get list of player pair messages for date range.
     * @param firstName The name of the first player.
     * @param secondName The name of the second player.
     * @param startDate Range start date.
     * @param endDate Range end date.
     * @return List of messages.
     */
    List<Message> getPlayersPairMessagesFromHistoryInDatesRange(String firstName, String secondName, Long startDate, Long endDate);

    /**
     * Get number of all messages between two players.
     * @param playerName The name of the player.
     * @param secondName The name of the second player.
     * @return Count of all messages between players.
     */
    long getCountOfAllMessagesBetweenPlayers(String playerName, String secondName);

    /**
     * Delete list of messages.
     * @param messages List of messages.
     */
    void deleteMessages(List<Message> messages);

    /**
     * Delete message using specified message ID.
     * @param id Message ID.
     */
    void deleteMessage(Long id);

    /**
     * Get messages from conversation of two selected players.
     * @param firstPlayer The name of the first player.
     * @param secondPlayer The name of the second player.
     * @return List of messages.
     */
    List<Message> getMessagesFromHistory(String firstPlayer, String secondPlayer);

    /**
     * Get list of messages connected with specified player.
     * @param playerName The name of the player.
     * @return List of messages.
     */
    List<Message> getMessagesFromHistory(String playerName);

    /**
     * Returns list of all messages sent on the server.
     * @return All messages.
     */
    List<Message> getMessagesFromHistory();

    /**
     * Get sent message with specified id.
     * @param id Message ID number.
     * @return Message.
     */
    Message getMessageFromHistory(Long id);

    /**
     * Save message to the database.
     * @param message Message.
     */
    void saveMessage(Message message);

    /**
     * Check if message with specified ID exists.
     * @param id Message ID number.
     * @return True or false.
     */
    boolean messageExists(Long id);

    /**
     * Delete all player's messages.
     * @param playerName Player's nick.
     */
    void deletePlayerMessages(String playerName);

    /**
     * Delete all messages from database.
     */
    void deleteAllMessages();



    /*
     *
     * MESSAGES UNREADS TABLE
     *
     */

    /**
     * Get list of all unread messages.
     * @return List of messages.
     */
    List<Message> getAllUnreadMessages();

    /**
     * Get number of unreaded messages for specified player.
     * @param recipient Player's nick.
     * @return Number of unreaded messages.
     */
    long getAllUnreadMessagesCountWithRecipient(String recipient);

    /**
     * Get list of messages ready to read by specified player.
     * @param recipient Player's nick.
     * @return List of unreaded messages.
     */
    List<Message> getUnreadMessagesWithRecipient(String recipient);

    /**
     * Get list of unread messages sent by specified player.
     * @param sender Player's nick.
     * @return List of unreaded messages.
     */
    List<Message> getUnreadMessagesWithSender(String sender);

    /**
     * Get all unread messages relative to specified date.
     * @param date Date variable.
     * @param relationType Relation type.
     * @return List of unreaded messages.
     */
    List<Message> getUnreadMessagesRelativeToDate(Long date, DateRelationType relationType);

    /**
     * Check if unread message with specified ID exists.
     * @param id Message ID number.
     * @return True or false.
     */
    boolean unreadMessageExists(Long id);

    /**
     * Save message to the unread messages table.
     * @param message Message.
     */
    void saveUnreadMessage(Message message);

    /**
     * Remove all unread messages sent to player.
     * @param recipient Player's nick.
     */
    void removeUnreadMessagesWithRecipient(String recipient);

    /**
     * Remove all unread messages sent by player.
     * @param sender Player's nick.
     */
    void removeUnreadMessagesWithSender(String sender);

    /**
     * Delete message from unreaded messages table.
     * @param id Message ID number.
     */
    void deleteUnreadMessage(Long id);

    /**
     * Delete list of unread messages.
     * @param messages List of messages.
     */
    void deleteUnreadMessages(List<Message> messages);



    /*
     *
     * PLAYER SETTINGS TABLE
     *
     */

    /**
     * Check certain settings exists for selected player.
     * @param playerName Player's nick.
     * @return True or false.
     */
    boolean playerSettingsExists(String playerName);

    /**
     * Check certain settings exists for selected player.
     * @param id Player's ID.
     * @return True or false.
     */
    boolean playerSettingsExists(Long id);

    /**
     * Get selected player settings based on nick.
     * @param playerName Player's nick.
     * @return Player settings.
     */
    PlayerSettings getPlayerSettings(String playerName);

    /**
     * Get selected player settings based on ID.
     * @param id Player's ID.
     * @return Player settings.
     */
    PlayerSettings getPlayerSettings(Long id);

    /**
     * Save player's settings in database.
     * @param settings Player's settings class instance.
     */
    void savePlayerSettings(PlayerSettings settings);

    /**
     * Remove player settings from database.
     * @param playerName Player's nick.
     */
    void removePlayerSettings(String playerName);

    /**
     * Get all player's settings from database.
     * @return Map where key is player's nick and value is player's settings.
     */
    Map<String, PlayerSettings> loadAllPlayerSettings();



    /*
     *
     * INTEGRATIONS
     *
     */

    void sendIntegrationsIgnoreData(Map<String, List<String>> essentialsIgnores, Map<String, List<String>> cmiIgnores);



    /*
     *
     * OTHER METHODS
     *
     */

    /**
     * Close database connection and resources.
     * @param conn Database connection.
     * @param ps Prepared statement.
     * @param rs Result set.
     */
    void close(Connection conn, PreparedStatement ps, ResultSet rs);

    /**
     * Closes database connection pool.
     */
    void closePool();
}
