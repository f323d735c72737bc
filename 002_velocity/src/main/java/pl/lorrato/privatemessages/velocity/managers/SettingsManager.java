/*
 * Holds the proxy's main-config values as public fields that load() fills from a PluginConfig,
 * reading each one from the top-level key of the same name. Two derived values are built during
 * load: the date patterns are compiled into formatters, and the nested server display-name section
 * is copied into a map of strings. Only SPY_IN_CONSOLE goes back to the file, through save();
 * every other field changes only when load() runs again.
 */
package pl.lorrato.privatemessages.velocity.managers;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the main config; each field is read from the top-level key of the same name.
 */
public class SettingsManager {

    public String LANGUAGE;

    public String MYSQL_HOST;
    public int MYSQL_PORT;
    public String MYSQL_DATABASE;
    public String MYSQL_USERNAME;
    public String MYSQL_PASSWORD;

    public boolean METRICS;

    public boolean MESSAGES_HISTORY_ENABLED;
    public boolean ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS;
    public boolean ALLOW_SENDING_MESSAGES_TO_SELF;
    public boolean ESSENTIALS_IGNORE_RESPECT;
    public boolean CMI_IGNORE_RESPECT;
    public int REPLY_COMMAND_MODE;
    // Not final: /pmspy from the console toggles it and saves it back.
    public boolean SPY_IN_CONSOLE;
    public boolean NOTIFY_UNREAD_MESSAGES_AFTER_JOIN;
    public boolean NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH;
    public boolean PLUGIN_TIPS;
    public int PLUGIN_TIPS_MODE;
    public int HELP_COMMAND_MAX_ENTRIES_PER_PAGE;

    public boolean MESSAGES_HISTORY_AUTOPURGE_ENABLED;
    public int MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD;
    public boolean MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION;

    public int MESSAGE_SAVE_INTERVAL_SECONDS;
    /**
     * PlayerSettingsManager.registerSaveTask reads this value once, as both the first delay and
     * the repeat period. For example, 30 means the first save runs 30 seconds after registration
     * and then every 30 seconds; a later reload changes the period only when the task is
     * registered again.
     */
    public int PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS;

    public String TIME_ZONE;
    // Patterns accepted for dates typed in commands, tried in order.
    public List<String> IN_COMMAND_DATETIME_FORMAT_PLAIN;
    /**
     * Built by load() from IN_COMMAND_DATETIME_FORMAT_PLAIN in the same order and to the same
     * length, so index i of one list matches index i of the other.
     */
    public List<DateTimeFormatter> IN_COMMAND_DATETIME_FORMATTERS;

    // Backend server name -> name shown to players.
    public Map<String, String> SERVER_DISPLAYNAMES;

    /**
     * Overwrites every field, so a reload also resets SPY_IN_CONSOLE to the file's value; a
     * console toggle survives a reload only after save() has written it.
     */
    public void load(PluginConfig mainConfig) {
        LANGUAGE = mainConfig.getString("LANGUAGE");

        MYSQL_HOST = mainConfig.getString("MYSQL_HOST");
        MYSQL_PORT = mainConfig.getInteger("MYSQL_PORT");
        MYSQL_DATABASE = mainConfig.getString("MYSQL_DATABASE");
        MYSQL_USERNAME = mainConfig.getString("MYSQL_USERNAME");
        MYSQL_PASSWORD = mainConfig.getString("MYSQL_PASSWORD");

        METRICS = mainConfig.getBoolean("METRICS");

        MESSAGES_HISTORY_ENABLED = mainConfig.getBoolean("MESSAGES_HISTORY_ENABLED");
        ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS = mainConfig.getBoolean("ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS");
        ALLOW_SENDING_MESSAGES_TO_SELF = mainConfig.getBoolean("ALLOW_SENDING_MESSAGES_TO_SELF");
        ESSENTIALS_IGNORE_RESPECT = mainConfig.getBoolean("ESSENTIALS_IGNORE_RESPECT");
        CMI_IGNORE_RESPECT = mainConfig.getBoolean("CMI_IGNORE_RESPECT");
        REPLY_COMMAND_MODE = mainConfig.getInteger("REPLY_COMMAND_MODE");
        SPY_IN_CONSOLE = mainConfig.getBoolean("SPY_IN_CONSOLE");
        NOTIFY_UNREAD_MESSAGES_AFTER_JOIN = mainConfig.getBoolean("NOTIFY_UNREAD_MESSAGES_AFTER_JOIN");
        NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH = mainConfig.getBoolean("NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH");
        PLUGIN_TIPS = mainConfig.getBoolean("PLUGIN_TIPS");
        PLUGIN_TIPS_MODE = mainConfig.getInteger("PLUGIN_TIPS_MODE");
        HELP_COMMAND_MAX_ENTRIES_PER_PAGE = mainConfig.getInteger("HELP_COMMAND_MAX_ENTRIES_PER_PAGE");

        MESSAGES_HISTORY_AUTOPURGE_ENABLED = mainConfig.getBoolean("MESSAGES_HISTORY_AUTOPURGE_ENABLED");
        MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD = mainConfig.getInteger("MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD");
        MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION = mainConfig.getBoolean("MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION");

        MESSAGE_SAVE_INTERVAL_SECONDS = mainConfig.getInteger("MESSAGE_SAVE_INTERVAL_SECONDS");
        PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS = mainConfig.getInteger("PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS");

        TIME_ZONE = mainConfig.getString("TIME_ZONE");
        IN_COMMAND_DATETIME_FORMAT_PLAIN = mainConfig.getStringList("IN_COMMAND_DATETIME_FORMAT_PLAIN");
        // A new list on each load keeps formatters from an earlier load from piling up.
        // DateTimeFormatter.ofPattern throws IllegalArgumentException on a bad pattern, which ends
        // load() here, before SERVER_DISPLAYNAMES is rebuilt.
        IN_COMMAND_DATETIME_FORMATTERS = new ArrayList<>();
        for (String pattern : IN_COMMAND_DATETIME_FORMAT_PLAIN) {
            IN_COMMAND_DATETIME_FORMATTERS.add(DateTimeFormatter.ofPattern(pattern));
        }

        // If the section is missing the map stays empty. String.valueOf turns a non-string value,
        // such as a number, into its text, and turns a null value into "null".
        SERVER_DISPLAYNAMES = new HashMap<>();
        Map<String, Object> displayNames = mainConfig.getNestedValueMap("SERVER_DISPLAYNAMES");
        if (displayNames != null) {
            displayNames.forEach((server, name) -> SERVER_DISPLAYNAMES.put(server, String.valueOf(name)));
        }
    }

    /**
     * Writes the settings changed at runtime (SPY_IN_CONSOLE) back to the main config file.
     */
    public void save(PluginConfig mainConfig) {
        // Only this key is set on the config before it is written. Other values in mainConfig are
        // written as they currently stand in that object.
        mainConfig.setBoolean("SPY_IN_CONSOLE", SPY_IN_CONSOLE);
        mainConfig.save();
    }
}
