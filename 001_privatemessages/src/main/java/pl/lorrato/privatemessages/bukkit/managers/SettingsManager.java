/*
 * Copies config.yml into public fields that the rest of the plugin reads directly, such as
 * PlayerSettingsManager checking PROXY and the save interval. The fields hold the values from the
 * last load(), so load() has to run before any field is read, and again after the file changes for
 * new values to take effect. Date patterns are turned into DateTimeFormatter objects once here
 * rather than at each use, and material names are matched with a fallback. save() writes back only
 * SpyInConsole, so any other field changed in code is lost at the next load().
 */
package pl.lorrato.privatemessages.bukkit.managers;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Values of config.yml. Keys missing from the file take the values of the default config.yml in
 * the plugin jar.
 */
public class SettingsManager {

    /**
     * PlayerSettingsManager uses this to choose between creating default settings itself and
     * waiting for the proxy to create them.
     */
    public boolean PROXY;
    public String SERVER_NAME;
    public int LOCAL_PLUGIN_INSTANCE_NOTIFICATION_INTERVAL_SECONDS;
    public int SOUND_CHANGES_DETECTION_INTERVAL_SECONDS;

    public String STORAGE_TYPE;
    public String MYSQL_HOST;
    public int MYSQL_PORT;
    public String MYSQL_DATABASE;
    public String MYSQL_USERNAME;
    public String MYSQL_PASSWORD;

    public String LANGUAGE;
    public String TIME_ZONE;
    /**
     * Kept alongside the formatters: index i of this list is the pattern that produced index i of
     * IN_COMMAND_DATETIME_FORMATTERS.
     */
    public List<String> IN_COMMAND_DATETIME_FORMAT_PLAIN;
    public List<DateTimeFormatter> IN_COMMAND_DATETIME_FORMATTERS;
    public DateTimeFormatter MESSAGES_HISTORY_DATETIME_FORMATTER;

    public boolean MESSAGES_HISTORY_ENABLED;
    public boolean MESSAGES_HISTORY_AUTOPURGE_ENABLED;
    public int MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD;
    public boolean ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS;
    public boolean ALLOW_SENDING_MESSAGES_TO_SELF;
    public int REPLY_COMMAND_MODE;
    public boolean MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION;
    public boolean MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION;
    public int HELP_COMMAND_MAX_ENTRIES_PER_PAGE;
    public boolean NOTIFY_UNREAD_MESSAGES_AFTER_JOIN;
    public boolean NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH;
    public boolean PLUGIN_TIPS;
    public int PLUGIN_TIPS_MODE;
    public boolean SPY_IN_CONSOLE;
    public int MESSAGE_SAVE_INTERVAL_SECONDS;
    /**
     * Converted to ticks by PlayerSettingsManager.registerSaveTask at 20 ticks per second, e.g. 30
     * gives a 600-tick period.
     */
    public int PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS;

    public boolean ESSENTIALS_IGNORE_RESPECT;
    public boolean CMI_IGNORE_RESPECT;
    public int PLACEHOLDERAPI_MESSAGES_EXCHANGED_UPDATE_INTERVAL_SECONDS;
    public int PLACEHOLDERAPI_UNREAD_MESSAGES_COUNT_UPDATE_INTERVAL_SECONDS;

    public Material BACK_ITEM;
    public Material MESSAGE_ACTION_DELETE_ITEM_MATERIAL;
    public Material SOUND_DETAILS_HELP_ITEM_MATERIAL;
    public Material CLOSE_ITEM;
    public Material SOUND_ITEM_MATERIAL;

    /**
     * The config is fetched again on each call, so calling this after the main config manager
     * reloads its file refreshes every field in place.
     */
    public void load() {
        YamlConfiguration config = getConfigManager().getConfig();

        PROXY = config.getBoolean("Proxy.Enabled");
        SERVER_NAME = config.getString("Proxy.ServerName");
        LOCAL_PLUGIN_INSTANCE_NOTIFICATION_INTERVAL_SECONDS = config.getInt("Proxy.LocalInstanceNotificationIntervalSeconds");
        SOUND_CHANGES_DETECTION_INTERVAL_SECONDS = config.getInt("Proxy.SoundChangesDetectionIntervalSeconds");

        STORAGE_TYPE = config.getString("Storage.Type");
        MYSQL_HOST = config.getString("Storage.MySQL.Host");
        MYSQL_PORT = config.getInt("Storage.MySQL.Port");
        MYSQL_DATABASE = config.getString("Storage.MySQL.Database");
        MYSQL_USERNAME = config.getString("Storage.MySQL.Username");
        MYSQL_PASSWORD = config.getString("Storage.MySQL.Password");

        LANGUAGE = config.getString("Language");
        TIME_ZONE = config.getString("TimeZone");
        IN_COMMAND_DATETIME_FORMAT_PLAIN = config.getStringList("Commands.DateTimeFormats");
        // A new list on each load, so a second load() does not add its patterns after the ones
        // from the first.
        IN_COMMAND_DATETIME_FORMATTERS = new ArrayList<>();
        for (String pattern : IN_COMMAND_DATETIME_FORMAT_PLAIN) {
            // DateTimeFormatter.ofPattern throws IllegalArgumentException on an invalid pattern,
            // which ends load() here and leaves every later field with its value from the previous
            // load.
            IN_COMMAND_DATETIME_FORMATTERS.add(DateTimeFormatter.ofPattern(pattern));
        }
        // Parsed once here, so an invalid pattern fails at load time rather than when the history
        // is first shown.
        MESSAGES_HISTORY_DATETIME_FORMATTER = DateTimeFormatter.ofPattern(config.getString("MessagesHistory.DateTimeFormat"));

        MESSAGES_HISTORY_ENABLED = config.getBoolean("MessagesHistory.Enabled");
        MESSAGES_HISTORY_AUTOPURGE_ENABLED = config.getBoolean("MessagesHistory.AutoPurge.Enabled");
        MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD = config.getInt("MessagesHistory.AutoPurge.DaysThreshold");
        ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS = config.getBoolean("AllowSendingMessagesToOfflinePlayers");
        ALLOW_SENDING_MESSAGES_TO_SELF = config.getBoolean("AllowSendingMessagesToSelf");
        REPLY_COMMAND_MODE = config.getInt("ReplyCommandMode");
        MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION = config.getBoolean("Deletion.ByCommandRequiresConfirmation");
        MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION = config.getBoolean("Deletion.ByInventoryRequiresConfirmation");
        HELP_COMMAND_MAX_ENTRIES_PER_PAGE = config.getInt("HelpCommand.MaxEntriesPerPage");
        NOTIFY_UNREAD_MESSAGES_AFTER_JOIN = config.getBoolean("Notifications.UnreadAfterJoin");
        NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH = config.getBoolean("Notifications.UnreadAfterUnvanish");
        PLUGIN_TIPS = config.getBoolean("PluginTips.Enabled");
        PLUGIN_TIPS_MODE = config.getInt("PluginTips.Mode");
        SPY_IN_CONSOLE = config.getBoolean("SpyInConsole");
        MESSAGE_SAVE_INTERVAL_SECONDS = config.getInt("MessageSaveIntervalSeconds");
        PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS = config.getInt("PlayerSettingsSaveIntervalSeconds");

        ESSENTIALS_IGNORE_RESPECT = config.getBoolean("Integrations.Essentials.RespectIgnores");
        CMI_IGNORE_RESPECT = config.getBoolean("Integrations.CMI.RespectIgnores");
        PLACEHOLDERAPI_MESSAGES_EXCHANGED_UPDATE_INTERVAL_SECONDS = config.getInt("Integrations.PlaceholderAPI.MessagesExchangedUpdateIntervalSeconds");
        PLACEHOLDERAPI_UNREAD_MESSAGES_COUNT_UPDATE_INTERVAL_SECONDS = config.getInt("Integrations.PlaceholderAPI.UnreadMessagesCountUpdateIntervalSeconds");

        // Each fallback is used both as the default for a missing key and as the replacement for
        // an unknown name.
        BACK_ITEM = getMaterial(config, "Inventories.BackItem", Material.ARROW);
        MESSAGE_ACTION_DELETE_ITEM_MATERIAL = getMaterial(config, "Inventories.MessageActionDeleteItem", Material.BARRIER);
        SOUND_DETAILS_HELP_ITEM_MATERIAL = getMaterial(config, "Inventories.SoundDetailsHelpItem", Material.BOOK);
        CLOSE_ITEM = getMaterial(config, "Inventories.CloseItem", Material.BARRIER);
        SOUND_ITEM_MATERIAL = getMaterial(config, "Inventories.SoundItem", Material.NOTE_BLOCK);
    }

    /**
     * Writes the values changed by commands (console spy) back to config.yml.
     */
    public void save() {
        FileConfigManager configManager = getConfigManager();
        // Only this key is set before saving; the rest of the file is written as the config
        // manager holds it.
        configManager.getConfig().set("SpyInConsole", SPY_IN_CONSOLE);
        configManager.save();
    }

    private FileConfigManager getConfigManager() {
        // Looked up on every call rather than kept in a field, so it follows whichever main config
        // manager the plugin holds at that moment.
        return PrivateMessages.get().getManagers().getConfigManagers().getMainConfigManager();
    }

    /**
     * An unknown material name is logged and replaced by the fallback.
     */
    private Material getMaterial(YamlConfiguration config, String path, Material fallback) {
        // A missing key falls back to the fallback's own enum name, which always matches. Bukkit's
        // matchMaterial ignores case and a "minecraft:" prefix, so "note_block" gives NOTE_BLOCK.
        Material material = Material.matchMaterial(config.getString(path, fallback.name()));
        // matchMaterial returns null for names it does not know, e.g. "ARROWW" at
        // Inventories.BackItem logs a warning and gives ARROW.
        if (material == null) {
            PrivateMessages.get().getLogger().warning("Unknown material at " + path + " in config.yml, using " + fallback.name() + ".");
            return fallback;
        }
        return material;
    }
}
