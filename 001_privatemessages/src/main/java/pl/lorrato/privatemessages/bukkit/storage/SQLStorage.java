/*
 * Holds every SQL statement of the storages over one HikariCP pool. Each public method borrows a
 * connection through one of the private helpers (query, execute, executeBatch, insert), runs one
 * statement and closes it again, so the pool is the only state kept between calls. SQLExceptions
 * are printed and turned into an empty list, 0 or null instead of being thrown, so callers see a
 * failed query the same way as one with no rows. Messages live in two tables of the same shape,
 * history and unread, and settings rows become S objects through abstract hooks the subclass
 * supplies. The remaining tables pass data between the proxy and its backends.
 */
package pl.lorrato.privatemessages.bukkit.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;

/**
 * The SQL of every storage: Storage_SQLite and Storage_MySQL here, and the proxy's Storage_MySQL,
 * which shares the MySQL tables with its backends. No Bukkit types, so the proxy part can use it.
 * S is the part's PlayerSettings class. Booleans are stored as INT 0/1; player names are compared
 * case-insensitively.
 */
public abstract class SQLStorage<S> {

    /**
     * BukkitSQLStorage compares this with the stored pm_schema row when the storage opens.
     */
    public static final int SCHEMA_VERSION = 1;

    protected static final String SQLITE_ID = "INTEGER PRIMARY KEY AUTOINCREMENT";
    protected static final String MYSQL_ID = "BIGINT AUTO_INCREMENT PRIMARY KEY";
    /**
     * utf8mb4 lets MySQL store every Unicode character, including four-byte ones, in message text
     * and names.
     */
    protected static final String MYSQL_TABLE_OPTIONS = " DEFAULT CHARSET=utf8mb4";

    private static final String HISTORY = "pm_messages";
    private static final String UNREAD = "pm_unread_messages";
    private static final String SETTINGS = "pm_player_settings";
    private static final String SOUNDS_CONFIG = "proxy_config";
    private static final String SOUNDS_ERRORS = "loading_errors";

    /**
     * The column order must match the eight values built by messageValues, because the statements
     * bind by position.
     */
    private static final String MESSAGE_COLUMNS = "sender_name, recipient_name, date, message_content, sender_console, sender_proxy_console, recipient_console, recipient_proxy_console";
    private static final String MESSAGE_UPDATE = "sender_name = ?, recipient_name = ?, date = ?, message_content = ?, sender_console = ?, sender_proxy_console = ?, recipient_console = ?, recipient_proxy_console = ?";
    /**
     * Same order as settingsValues; save and update statements both rely on it.
     */
    private static final String SETTINGS_COLUMNS = "player_name, message_notification_sound_number, message_notification_sound_enabled, message_spy_enabled, ignored_players, private_messages_enabled, tips_enabled, unread_messages_tips_count, notification_sound_tips_count";
    private static final String SETTINGS_UPDATE = "player_name = ?, message_notification_sound_number = ?, message_notification_sound_enabled = ?, message_spy_enabled = ?, ignored_players = ?, private_messages_enabled = ?, tips_enabled = ?, unread_messages_tips_count = ?, notification_sound_tips_count = ?";

    /**
     * Takes the same player name twice, once for each side of the OR.
     */
    private static final String PLAYER = "(LOWER(sender_name) = LOWER(?) OR LOWER(recipient_name) = LOWER(?))";
    /**
     * Takes four parameters as (first, second, second, first), so messages in either direction
     * between the two players match.
     */
    private static final String PAIR = "((LOWER(sender_name) = LOWER(?) AND LOWER(recipient_name) = LOWER(?)) OR (LOWER(sender_name) = LOWER(?) AND LOWER(recipient_name) = LOWER(?)))";
    /**
     * Both ends are inclusive: a message dated exactly at startDate or endDate is returned.
     */
    private static final String RANGE = "date >= ? AND date <= ?";

    private interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * Only a stored 1 reads as true; 0, NULL (read as 0) or any other number reads as false.
     */
    private static final RowMapper<Message> MESSAGE = rs -> new Message(rs.getLong("id"), rs.getString("sender_name"),
            rs.getString("recipient_name"), rs.getLong("date"), rs.getString("message_content"), rs.getInt("sender_console") == 1,
            rs.getInt("sender_proxy_console") == 1, rs.getInt("recipient_console") == 1, rs.getInt("recipient_proxy_console") == 1);

    /**
     * An instance field, unlike MESSAGE, because it calls the subclass's newSettings to build the
     * settings object.
     */
    private final RowMapper<S> settingsMapper = rs -> newSettings(rs.getLong("id"), rs.getString("player_name"),
            rs.getInt("message_notification_sound_number"), rs.getInt("message_notification_sound_enabled") == 1,
            rs.getInt("message_spy_enabled") == 1, splitNames(rs.getString("ignored_players")), rs.getInt("private_messages_enabled") == 1,
            rs.getInt("tips_enabled") == 1, rs.getInt("unread_messages_tips_count"), rs.getInt("notification_sound_tips_count"));

    private final HikariDataSource dataSource;

    /**
     * Opens the pool and creates the missing tables.
     * @param idColumn DDL of an auto-increment BIGINT primary key (SQLITE_ID or MYSQL_ID).
     * @param tableOptions text after each CREATE TABLE (MYSQL_TABLE_OPTIONS or "").
     */
    protected SQLStorage(HikariConfig config, String idColumn, String tableOptions) {
        // The pool opens before any table exists, so the CREATE statements below run through it
        // like every other query.
        dataSource = new HikariDataSource(config);

        String messageColumns = "id " + idColumn + ", sender_name VARCHAR(64), recipient_name VARCHAR(64), date BIGINT, message_content TEXT, "
                + "sender_console INT, sender_proxy_console INT, recipient_console INT, recipient_proxy_console INT";
        // pm_schema has no key; setSchemaVersion keeps it at one row by choosing between INSERT
        // and UPDATE.
        String[] tables = {
                "pm_schema (version INT)",
                HISTORY + " (" + messageColumns + ")",
                UNREAD + " (" + messageColumns + ")",
                SETTINGS + " (id " + idColumn + ", player_name VARCHAR(64) UNIQUE, message_notification_sound_number INT, "
                        + "message_notification_sound_enabled INT, message_spy_enabled INT, ignored_players TEXT, private_messages_enabled INT, "
                        + "tips_enabled INT, unread_messages_tips_count INT, notification_sound_tips_count INT)",
                "pm_vanished_players (player_name VARCHAR(64) PRIMARY KEY, time BIGINT)",
                "pm_sound_configurations (id " + idColumn + ", type VARCHAR(16), insertion_time BIGINT, content MEDIUMTEXT)",
                "pm_players_waiting_for_settings_reload (player_name VARCHAR(64) PRIMARY KEY)",
                "pm_integrations_ignores (integration VARCHAR(16), server_name VARCHAR(64), player_name VARCHAR(64), ignored_players TEXT, "
                        + "PRIMARY KEY (integration, server_name, player_name))"
        };
        // IF NOT EXISTS leaves existing tables as they are, even when their columns differ from
        // these definitions.
        for (String table : tables) {
            execute("CREATE TABLE IF NOT EXISTS " + table + tableOptions);
        }
    }

    protected static HikariConfig sqliteConfig(File dataFolder) {
        // The folder has to exist before the driver can create database.db inside it on first
        // connect.
        dataFolder.mkdirs();
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.sqlite.JDBC");
        config.setJdbcUrl("jdbc:sqlite:" + new File(dataFolder, "database.db").getAbsolutePath());
        // One connection: SQLite allows a single writer at a time.
        config.setMaximumPoolSize(1);
        return config;
    }

    protected static HikariConfig mysqlConfig(String host, int port, String database, String username, String password) {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("com.mysql.cj.jdbc.Driver");
        // createDatabaseIfNotExist is a MySQL Connector/J URL option that creates the named
        // database on first connect when it is absent.
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?createDatabaseIfNotExist=true");
        config.setUsername(username);
        config.setPassword(password);
        return config;
    }

    /** Builds the part's settings object with new PlayerSettings() + load(...), so no setter fires. */
    protected abstract S newSettings(Long id, String playerName, int soundNumber, boolean soundEnabled, boolean spyEnabled,
            Set<String> ignoredPlayers, boolean messagesEnabled, boolean tipsEnabled, int unreadMessagesTipsCount, int notificationSoundTipsCount);

    /** Values of the settings in the order of load(...) without the id: name, sound number, sound enabled, spy, ignored set, messages enabled, tips, the two tip counts. */
    protected abstract Object[] settingsValues(S settings);

    protected abstract Long getSettingsId(S settings);

    protected abstract void setSettingsId(S settings, Long id);



    /*
     * HELPERS
     */

    private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        // On an error partway through, the rows mapped before it are still returned.
        List<T> result = new ArrayList<>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Some callers pass a mapper that fills their own map and returns null, using the
                // list only as a by-product.
                result.add(mapper.map(rs));
            }
        } catch (SQLException e) {
            // The exception is only printed, so the caller receives whatever was collected, often
            // an empty list.
            e.printStackTrace();
        } finally {
            close(conn, ps, rs);
        }
        return result;
    }

    private int execute(String sql, Object... params) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            ps = prepare(conn, sql, params);
            // Returns the affected row count; savePlayerSettings relies on 0 to learn that no row
            // had the given id.
            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(conn, ps, null);
        }
    }

    private void executeBatch(String sql, List<Object[]> rows) {
        // An empty list returns before a connection is borrowed, so deleting nothing costs no
        // round trip.
        if (rows.isEmpty()) return;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            ps = conn.prepareStatement(sql);
            for (Object[] row : rows) {
                bind(ps, row);
                ps.addBatch();
            }
            // All rows go to the database in one batch over one statement.
            ps.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    /** Runs an INSERT and returns the generated id, or null. */
    private Long insert(String sql, Object... params) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            // RETURN_GENERATED_KEYS lets the auto-increment id of the new row be read back below.
            ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            bind(ps, params);
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            // The first column of the generated keys is the new id; no key row gives null, as does
            // an error.
            return rs.next() ? rs.getLong(1) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(conn, ps, rs);
        }
    }

    @SuppressWarnings("unchecked")
    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            // Booleans become 1 or 0 to match the INT columns, which the mappers read back with ==
            // 1.
            if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
            // Sets, such as ignored players, are joined with commas; splitNames splits on every
            // comma when reading them back.
            if (value instanceof Set) value = String.join(",", (Set<String>) value);
            // JDBC parameter indexes start at 1, hence i + 1.
            ps.setObject(i + 1, value);
        }
    }

    private static Set<String> splitNames(String joined) {
        // NULL or an empty column gives an empty, modifiable set; "Alex,Sam" gives {Alex, Sam}.
        return joined == null || joined.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(joined.split(",")));
    }

    private static String relation(DateRelationType type) {
        // BEFORE and AFTER are strict, SINCE is inclusive, and any other type falls to the
        // inclusive date <= ?.
        switch (type) {
            case BEFORE: return "date < ?";
            case AFTER: return "date > ?";
            case SINCE: return "date >= ?";
            default: return "date <= ?";
        }
    }

    private List<Message> messages(String table, String where, Object... params) {
        // Ordered by id, which is the order the rows were inserted in.
        return query("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY id", MESSAGE, params);
    }

    private long count(String table, String where, Object... params) {
        // COUNT(*) always yields one row, so an empty list only comes from an error and is
        // reported as 0.
        List<Long> result = query("SELECT COUNT(*) FROM " + table + " WHERE " + where, rs -> rs.getLong(1), params);
        return result.isEmpty() ? 0 : result.get(0);
    }

    private Object[] messageValues(Message m, Object... extra) {
        Object[] values = {m.getSenderName(), m.getRecipientName(), m.getDate(), m.getMessageContent(),
                m.isSenderConsole(), m.isSenderProxyConsole(), m.isRecipientConsole(), m.isRecipientProxyConsole()};
        // Extra values go after the eight message values, e.g. the id for UPDATE ... WHERE id = ?,
        // making nine parameters.
        Object[] all = Arrays.copyOf(values, values.length + extra.length);
        System.arraycopy(extra, 0, all, values.length, extra.length);
        return all;
    }

    /** Id -1: inserts and sets the generated id; any other id updates that row. */
    private void save(String table, Message message) {
        // An id of -1 marks a message that has never been stored.
        if (message.getId() != -1) {
            execute("UPDATE " + table + " SET " + MESSAGE_UPDATE + " WHERE id = ?", messageValues(message, message.getId()));
            return;
        }
        Long id = insert("INSERT INTO " + table + " (" + MESSAGE_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)", messageValues(message));
        // When the insert fails the id stays -1, so the next save tries to insert again.
        if (id != null) message.setId(id);
    }

    private void deleteByIds(String table, List<Message> messages) {
        List<Object[]> rows = new ArrayList<>();
        // Only the ids are used; messages with id -1 match no row.
        messages.forEach(message -> rows.add(new Object[]{message.getId()}));
        executeBatch("DELETE FROM " + table + " WHERE id = ?", rows);
    }



    /*
     * SCHEMA
     */

    /** @return the stored schema version, or null when no version row exists. */
    protected Integer getSchemaVersion() {
        // Only the first row is used; pm_schema is kept at one row.
        List<Integer> versions = query("SELECT version FROM pm_schema", rs -> rs.getInt(1));
        return versions.isEmpty() ? null : versions.get(0);
    }

    protected void setSchemaVersion(boolean rowExists) {
        // Always writes SCHEMA_VERSION, whatever version was stored before.
        execute(rowExists ? "UPDATE pm_schema SET version = ?" : "INSERT INTO pm_schema (version) VALUES (?)", SCHEMA_VERSION);
    }



    /*
     * MESSAGES HISTORY TABLE
     */

    public List<Message> getMessagesFromHistory(Iterable<Long> ids) {
        List<Object> params = new ArrayList<>();
        ids.forEach(params::add);
        // Returns early because "id IN ()" with no placeholders is not valid SQL.
        if (params.isEmpty()) return new ArrayList<>();
        // One placeholder per id, e.g. three ids give "id IN (?, ?, ?)".
        return messages(HISTORY, "id IN (" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")", params.toArray());
    }

    public List<Message> getMessagesFromHistoryRelativeToDate(Long date, DateRelationType relationType) {
        return messages(HISTORY, relation(relationType), date);
    }

    public List<Message> getMessagesFromHistoryInDatesRange(Long startDate, Long endDate) {
        return messages(HISTORY, RANGE, startDate, endDate);
    }

    public List<Message> getPlayerMessagesFromHistoryRelativeToDate(String playerName, Long date, DateRelationType relationType) {
        return messages(HISTORY, PLAYER + " AND " + relation(relationType), playerName, playerName, date);
    }

    public List<Message> getPlayersPairMessagesFromHistoryRelativeToDate(String firstName, String secondName, Long date, DateRelationType relationType) {
        // PAIR takes its names as (first, second, second, first); the date goes last for the
        // relation's placeholder.
        return messages(HISTORY, PAIR + " AND " + relation(relationType), firstName, secondName, secondName, firstName, date);
    }

    public List<Message> getPlayerMessagesFromHistoryInDatesRange(String playerName, Long startDate, Long endDate) {
        return messages(HISTORY, PLAYER + " AND " + RANGE, playerName, playerName, startDate, endDate);
    }

    public List<Message> getPlayersPairMessagesFromHistoryInDatesRange(String firstName, String secondName, Long startDate, Long endDate) {
        return messages(HISTORY, PAIR + " AND " + RANGE, firstName, secondName, secondName, firstName, startDate, endDate);
    }

    public long getCountOfAllMessagesBetweenPlayers(String playerName, String secondName) {
        // Counts both directions, so messages from Alex to Sam and from Sam to Alex add up.
        return count(HISTORY, PAIR, playerName, secondName, secondName, playerName);
    }

    public void deleteMessages(List<Message> messages) {
        deleteByIds(HISTORY, messages);
    }

    public void deleteMessage(Long id) {
        execute("DELETE FROM " + HISTORY + " WHERE id = ?", id);
    }

    public List<Message> getMessagesFromHistory(String firstPlayer, String secondPlayer) {
        return messages(HISTORY, PAIR, firstPlayer, secondPlayer, secondPlayer, firstPlayer);
    }

    public List<Message> getMessagesFromHistory(String playerName) {
        return messages(HISTORY, PLAYER, playerName, playerName);
    }

    public List<Message> getMessagesFromHistory() {
        return messages(HISTORY, null);
    }

    public Message getMessageFromHistory(Long id) {
        List<Message> result = messages(HISTORY, "id = ?", id);
        return result.isEmpty() ? null : result.get(0);
    }

    public void saveMessage(Message message) {
        save(HISTORY, message);
    }

    public boolean messageExists(Long id) {
        return count(HISTORY, "id = ?", id) > 0;
    }

    /** Deletes every message the player sent or received. */
    public void deletePlayerMessages(String playerName) {
        // Names compare case-insensitively, so "alex" also removes messages of "Alex".
        execute("DELETE FROM " + HISTORY + " WHERE " + PLAYER, playerName, playerName);
    }

    public void deleteAllMessages() {
        execute("DELETE FROM " + HISTORY);
    }



    /*
     * MESSAGES UNREADS TABLE
     */

    public List<Message> getAllUnreadMessages() {
        return messages(UNREAD, null);
    }

    public long getAllUnreadMessagesCountWithRecipient(String recipient) {
        // Matches the recipient case-insensitively, like every name filter on the message tables.
        return count(UNREAD, "LOWER(recipient_name) = LOWER(?)", recipient);
    }

    public List<Message> getUnreadMessagesWithRecipient(String recipient) {
        return messages(UNREAD, "LOWER(recipient_name) = LOWER(?)", recipient);
    }

    public List<Message> getUnreadMessagesWithSender(String sender) {
        return messages(UNREAD, "LOWER(sender_name) = LOWER(?)", sender);
    }

    public List<Message> getUnreadMessagesRelativeToDate(Long date, DateRelationType relationType) {
        return messages(UNREAD, relation(relationType), date);
    }

    public boolean unreadMessageExists(Long id) {
        return count(UNREAD, "id = ?", id) > 0;
    }

    public void saveUnreadMessage(Message message) {
        save(UNREAD, message);
    }

    public void removeUnreadMessagesWithRecipient(String recipient) {
        execute("DELETE FROM " + UNREAD + " WHERE LOWER(recipient_name) = LOWER(?)", recipient);
    }

    public void removeUnreadMessagesWithSender(String sender) {
        execute("DELETE FROM " + UNREAD + " WHERE LOWER(sender_name) = LOWER(?)", sender);
    }

    public void deleteUnreadMessage(Long id) {
        execute("DELETE FROM " + UNREAD + " WHERE id = ?", id);
    }

    public void deleteUnreadMessages(List<Message> messages) {
        deleteByIds(UNREAD, messages);
    }



    /*
     * PLAYER SETTINGS TABLE
     */

    public boolean playerSettingsExists(String playerName) {
        // A case-insensitive match, so settings stored as "Alex" count as existing for "alex".
        return count(SETTINGS, "LOWER(player_name) = LOWER(?)", playerName) > 0;
    }

    public boolean playerSettingsExists(Long id) {
        return count(SETTINGS, "id = ?", id) > 0;
    }

    public S getPlayerSettings(String playerName) {
        List<S> result = query("SELECT * FROM " + SETTINGS + " WHERE LOWER(player_name) = LOWER(?)", settingsMapper, playerName);
        return result.isEmpty() ? null : result.get(0);
    }

    public S getPlayerSettings(Long id) {
        List<S> result = query("SELECT * FROM " + SETTINGS + " WHERE id = ?", settingsMapper, id);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Updates the row of the settings' id; when the id is -1 or its row is gone, updates the row of
     * the player's name, else inserts. The row's id is set back on the settings.
     */
    public void savePlayerSettings(S settings) {
        Object[] values = settingsValues(settings);
        Object[] valuesAndId = Arrays.copyOf(values, values.length + 1);
        Long id = getSettingsId(settings);
        // An id of -1 skips straight to the lookup by name.
        if (id != -1) {
            valuesAndId[values.length] = id;
            // A count of 0 means no row has this id any more, so the save falls through to the
            // name lookup.
            if (execute("UPDATE " + SETTINGS + " SET " + SETTINGS_UPDATE + " WHERE id = ?", valuesAndId) > 0) return;
        }
        // values[0] is the player name, as settingsValues puts it first.
        List<Long> ids = query("SELECT id FROM " + SETTINGS + " WHERE LOWER(player_name) = LOWER(?)", rs -> rs.getLong(1), values[0]);
        if (!ids.isEmpty()) {
            valuesAndId[values.length] = ids.get(0);
            execute("UPDATE " + SETTINGS + " SET " + SETTINGS_UPDATE + " WHERE id = ?", valuesAndId);
            // The settings take over the existing row's id, so later saves update by id directly.
            setSettingsId(settings, ids.get(0));
            return;
        }
        Long newId = insert("INSERT INTO " + SETTINGS + " (" + SETTINGS_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        // If the insert fails the id is not changed, so the next save starts the lookup again.
        if (newId != null) setSettingsId(settings, newId);
    }

    public void removePlayerSettings(String playerName) {
        execute("DELETE FROM " + SETTINGS + " WHERE LOWER(player_name) = LOWER(?)", playerName);
    }

    public Map<String, S> loadAllPlayerSettings() {
        Map<String, S> result = new LinkedHashMap<>();
        // Rows go straight into the map keyed by the name as stored; a later row with an equal key
        // replaces an earlier one.
        query("SELECT * FROM " + SETTINGS, rs -> result.put(rs.getString("player_name"), settingsMapper.map(rs)));
        return result;
    }



    /*
     * INTEGRATIONS IGNORES (backends write, the proxy reads)
     */

    /** Replaces the rows this server sent before with the given player -> ignored names maps. */
    protected void saveIntegrationsIgnores(String serverName, Map<String, List<String>> essentials, Map<String, List<String>> cmi) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            // With auto-commit off, the delete and the inserts become visible together at the
            // commit.
            conn.setAutoCommit(false);
            ps = prepare(conn, "DELETE FROM pm_integrations_ignores WHERE server_name = ?", serverName);
            ps.executeUpdate();
            // The delete statement is closed before the variable is reused, so the finally block
            // only closes the insert statement.
            ps.close();
            ps = conn.prepareStatement("INSERT INTO pm_integrations_ignores (integration, server_name, player_name, ignored_players) VALUES (?, ?, ?, ?)");
            for (Map.Entry<String, List<String>> entry : essentials.entrySet()) {
                // One row per player and integration, with the ignored names joined by commas.
                bind(ps, "essentials", serverName, entry.getKey(), String.join(",", entry.getValue()));
                ps.addBatch();
            }
            for (Map.Entry<String, List<String>> entry : cmi.entrySet()) {
                bind(ps, "cmi", serverName, entry.getKey(), String.join(",", entry.getValue()));
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(conn, ps, null);
        }
    }

    /** Player -> names ignored on any server, merged. */
    private Map<String, List<String>> getIntegrationIgnores(String integration) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        query("SELECT player_name, ignored_players FROM pm_integrations_ignores WHERE integration = ?", rs -> {
            // Merges rows from every server without duplicates: if server A has Alex ignoring Sam
            // and server B has Alex ignoring Sam and Kim, Alex gets [Sam, Kim].
            List<String> ignored = result.computeIfAbsent(rs.getString(1), name -> new ArrayList<>());
            for (String name : splitNames(rs.getString(2))) {
                if (!ignored.contains(name)) ignored.add(name);
            }
            return null;
        }, integration);
        return result;
    }

    public Map<String, List<String>> getAllEssentialsIgnores() {
        return getIntegrationIgnores("essentials");
    }

    public Map<String, List<String>> getAllCMIIgnores() {
        return getIntegrationIgnores("cmi");
    }



    /*
     * VANISHED PLAYERS (backends write, the proxy reads)
     */

    public void sendVanishedPlayerInfo(String playerName) {
        // REPLACE keeps one row per player, holding the time of the latest report.
        execute("REPLACE INTO pm_vanished_players (player_name, time) VALUES (?, ?)", playerName, System.currentTimeMillis());
    }

    /** @return player name -> time in ms of the last report. */
    public Map<String, Long> getVanishedPlayersInfo() {
        Map<String, Long> result = new LinkedHashMap<>();
        query("SELECT player_name, time FROM pm_vanished_players", rs -> result.put(rs.getString(1), rs.getLong(2)));
        return result;
    }

    public void clearVanishedPlayersInfo() {
        execute("DELETE FROM pm_vanished_players");
    }



    /*
     * SOUND CONFIGURATIONS (the proxy's sounds file for the backends, the backends' loading errors for the proxy)
     */

    private Map<Long, String> getSoundEntries(String type, String limit) {
        Map<Long, String> result = new LinkedHashMap<>();
        // Rows come newest first; putIfAbsent keeps the newest id when two entries share an
        // insertion time, and the map keeps that newest-first order.
        query("SELECT insertion_time, content FROM pm_sound_configurations WHERE type = ? ORDER BY insertion_time DESC, id DESC" + limit,
                rs -> result.putIfAbsent(rs.getLong(1), rs.getString(2)), type);
        return result;
    }

    public void clearExistingEncodedSoundConfigurations() {
        execute("DELETE FROM pm_sound_configurations WHERE type = ?", SOUNDS_CONFIG);
    }

    public void sendSoundConfigurationsEncodedToBackend(String encoded) {
        execute("INSERT INTO pm_sound_configurations (type, insertion_time, content) VALUES (?, ?, ?)", SOUNDS_CONFIG, System.currentTimeMillis(), encoded);
    }

    /** @return the newest configuration the proxy stored (insertion ms -> Base64), or an empty map. */
    public Map<Long, String> getLatestSoundConfigurationsEncodedFromProxy() {
        // LIMIT 1 returns only the newest configuration, so older entries left in the table are
        // ignored.
        return getSoundEntries(SOUNDS_CONFIG, " LIMIT 1");
    }

    public void saveSoundConfigurationsLoadingErrors(String encoded) {
        execute("INSERT INTO pm_sound_configurations (type, insertion_time, content) VALUES (?, ?, ?)", SOUNDS_ERRORS, System.currentTimeMillis(), encoded);
    }

    /** @return every stored loading-errors entry, newest first (insertion ms -> Base64). */
    public Map<Long, String> getLatestSoundConfigurationsLoadingErrors() {
        return getSoundEntries(SOUNDS_ERRORS, "");
    }

    /** Deletes the loading-errors entries with these insertion times. */
    public void deleteSoundConfigurationsEntries(List<Long> insertionTimes) {
        List<Object[]> rows = new ArrayList<>();
        // Each row pairs the errors type with a time, so a sounds-configuration entry with the
        // same time is not deleted.
        insertionTimes.forEach(time -> rows.add(new Object[]{SOUNDS_ERRORS, time}));
        executeBatch("DELETE FROM pm_sound_configurations WHERE type = ? AND insertion_time = ?", rows);
    }



    /*
     * PLAYERS WAITING FOR SETTINGS RELOAD (the proxy writes, backends read and remove)
     */

    public void addPlayerWaitingForSettingsReload(String playerName) {
        // REPLACE lets the same player be added twice without a primary-key error.
        execute("REPLACE INTO pm_players_waiting_for_settings_reload (player_name) VALUES (?)", playerName);
    }

    public List<String> getPlayersWaitingForSettingsReload() {
        return query("SELECT player_name FROM pm_players_waiting_for_settings_reload", rs -> rs.getString(1));
    }

    public void removePlayerWaitingForSettingsReload(String playerName) {
        // Compares the name without LOWER, unlike the settings and message queries.
        execute("DELETE FROM pm_players_waiting_for_settings_reload WHERE player_name = ?", playerName);
    }

    public void clearPlayerWaitingForSettingsReloadTable() {
        execute("DELETE FROM pm_players_waiting_for_settings_reload");
    }



    /*
     * OTHER METHODS
     */

    public void close(Connection conn, PreparedStatement ps, ResultSet rs) {
        try {
            // Closed in reverse order of opening: result set, then statement, then connection,
            // which goes back to the pool.
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void closePool() {
        // Closes the pool and its connections; this is the last call on this storage.
        dataSource.close();
    }
}
