package pl.lorrato.privatemessages.velocity.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

/**
 * Storage contract of the proxy: the tables of the backends' storage (history, unread messages,
 * player settings) plus the tables the proxy shares with backends in proxy mode. Player names are
 * compared case-insensitively.
 */
public interface Storage {

    /*
     * MESSAGES HISTORY TABLE
     */

    List<Message> getMessagesFromHistory();

    /**
     * Returns only the messages whose ids exist. Unknown ids give no entry.
     */
    List<Message> getMessagesFromHistory(Iterable<Long> ids);

    /** Messages the player sent or received. */
    List<Message> getMessagesFromHistory(String playerName);

    /** Messages between the two players, either direction. */
    List<Message> getMessagesFromHistory(String firstPlayer, String secondPlayer);

    /** BEFORE and AFTER exclude the date, TO and SINCE include it. */
    List<Message> getMessagesFromHistoryRelativeToDate(Long date, DateRelationType relationType);

    List<Message> getMessagesFromHistoryInDatesRange(Long startDate, Long endDate);

    /**
     * Same date rule as above, limited to the player's messages. For the pair variant, messages in
     * either direction count.
     */
    List<Message> getPlayerMessagesFromHistoryRelativeToDate(String playerName, Long date, DateRelationType relationType);

    List<Message> getPlayersPairMessagesFromHistoryRelativeToDate(String firstName, String secondName, Long date, DateRelationType relationType);

    /**
     * The pair variant matches either direction. For example, alice and bob on one day include
     * both alice to bob and bob to alice.
     */
    List<Message> getPlayerMessagesFromHistoryInDatesRange(String playerName, Long startDate, Long endDate);

    List<Message> getPlayersPairMessagesFromHistoryInDatesRange(String firstName, String secondName, Long startDate, Long endDate);

    void deleteMessages(List<Message> messages);

    /** Id -1 inserts and sets the generated id; any other id updates that row. */
    void saveMessage(Message message);

    /** Deletes every message the player sent or received. */
    void removePlayerMessages(String playerName);

    /*
     * MESSAGES UNREADS TABLE
     */

    long getAllUnreadMessagesCountWithRecipient(String recipient);

    List<Message> getUnreadMessagesWithRecipient(String recipient);

    List<Message> getUnreadMessagesWithSender(String sender);

    /**
     * Same date rule as getMessagesFromHistoryRelativeToDate.
     */
    List<Message> getUnreadMessagesRelativeToDate(Long date, DateRelationType relationType);

    /** Id -1 inserts and sets the generated id; any other id updates that row. */
    void saveUnreadMessage(Message message);

    void removeUnreadMessagesWithRecipient(String recipient);

    void deleteUnreadMessages(List<Message> messages);

    /*
     * PLAYER SETTINGS TABLE
     */

    boolean playerSettingsExists(String playerName);

    /** @return the stored settings, or null. */
    PlayerSettings getPlayerSettings(String playerName);

    /** Updates the row of the settings' id (or of the player's name), else inserts and sets the generated id. */
    void savePlayerSettings(PlayerSettings settings);

    /**
     * Touches storage only. PlayerSettingsManager keeps its copy, and if a change is pending, the
     * next save inserts the row again.
     */
    void removePlayerSettings(String playerName);

    /** @return player name -> settings of every stored player. */
    Map<String, PlayerSettings> loadAllPlayerSettings();

    /*
     * SHARED WITH BACKENDS
     */

    /** @return player name -> names that player ignores with Essentials on any backend. */
    Map<String, List<String>> getAllEssentialsIgnores();

    /** @return player name -> names that player ignores with CMI on any backend. */
    Map<String, List<String>> getAllCMIIgnores();

    void clearExistingEncodedSoundConfigurations();

    /** Stores the Base64 of the proxy's sounds file for the backends to load. */
    void sendSoundConfigurationsEncodedToBackend(String encoded);

    /** @return insertion ms -> Base64 of "server;;;error1&&error2", newest first. */
    Map<Long, String> getLatestSoundConfigurationsLoadingErrors();

    /** Deletes the loading-errors entries with these insertion times. */
    void deleteSoundConfigurationsEntries(List<Long> insertionTimes);

    void clearVanishedPlayersInfo();

    /** Asks the backends to reload the player's settings from the database. */
    void addPlayerWaitingForSettingsReload(String playerName);

    void clearPlayerWaitingForSettingsReloadTable();

    /*
     * OTHER METHODS
     */

    void close(Connection conn, PreparedStatement ps, ResultSet rs);

    void closePool();
}
