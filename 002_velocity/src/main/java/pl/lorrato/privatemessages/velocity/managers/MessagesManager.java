package pl.lorrato.privatemessages.velocity.managers;

import java.lang.reflect.Field;
import java.util.List;

/**
 * One public field per text of the language file; each field is read from the top-level key of
 * the same name. Placeholders such as &lt;player&gt; are replaced by the callers.
 */
public class MessagesManager {

    public String CONSOLE_SENDER_NAME;
    public String INFO_ADMIN_IGNORE_ADDED_PLAYER;
    public String INFO_ADMIN_IGNORE_REMOVED_PLAYER;
    public String INFO_ADMIN_MESSAGES_CLEARED_PLAYER;
    public String INFO_ADMIN_MESSAGES_DISABLED_PLAYER;
    public String INFO_ADMIN_MESSAGES_ENABLED_PLAYER;
    public String INFO_ADMIN_SOUND_CHANGED_PLAYER;
    public String INFO_ADMIN_SOUND_NOTIFICATIONS_DISABLED_PLAYER;
    public String INFO_ADMIN_SOUND_NOTIFICATIONS_ENABLED_PLAYER;
    public String INFO_ADMIN_SPY_DISABLED_PLAYER;
    public String INFO_ADMIN_SPY_ENABLED_PLAYER;
    public String INFO_ADMIN_TIPS_DISABLED_PLAYER;
    public String INFO_ADMIN_TIPS_ENABLED_PLAYER;
    public String INFO_CANNOT_MESSAGE_SELF;
    public String INFO_CLEAR_MESSAGES_TIP;
    public String INFO_CONFIG_RELOADED;
    public String INFO_DELETE_CONFIRMATION_NO_MESSAGES;
    public String INFO_DELETE_CONFIRMATION_REQUIRED;
    public String INFO_DELETE_NO_MESSAGES;
    public String INFO_FEATURE_UNAVAILABLE_PLUGIN_NOT_ON_BUKKIT;
    public String INFO_IGNORED_PLAYERS;
    public String INFO_INVALID_NUMBER;
    public String INFO_MESSAGES_CLEARED;
    public String INFO_MESSAGES_DELETED;
    public String INFO_MESSAGES_NOW_DISABLED;
    public String INFO_MESSAGES_NOW_ENABLED;
    public String INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT;
    public String INFO_MESSAGES_QUERY_INVALID_EXPRESSION;
    public String INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID;
    public String INFO_MESSAGE_NOT_FOUND;
    public String INFO_MESSAGE_READ_MESSAGE;
    public String INFO_MESSAGE_READ_NUMBER;
    public String INFO_MESSAGE_READ_SENDER;
    public String INFO_MIGRATE_SUCCESS;
    public String INFO_NONE_TO_REPLY;
    public String INFO_NO_HELP_ENTRIES;
    public String INFO_NO_MESSAGES;
    public String INFO_NO_PERMISSION;
    public String INFO_NO_PLAYER_DATA;
    public String INFO_OFFLINE_MESSAGING_DISABLED;
    public String INFO_PLAYER_DATA_EXISTS;
    public String INFO_PLAYER_IGNORES_YOU;
    public String INFO_PLAYER_MESSAGES_DISABLED;
    public String INFO_PLAYER_NOT_FOUND;
    public String INFO_PLAYER_NOW_IGNORED;
    public String INFO_PLAYER_NOW_NOT_IGNORED;
    public String INFO_SOUND_CHANGED;
    public String INFO_SOUND_NOTIFICATIONS_DISABLED;
    public String INFO_SOUND_NOTIFICATIONS_ENABLED;
    public String INFO_SPY_DISABLED;
    public String INFO_SPY_ENABLED;
    public String INFO_TIPS_NOW_DISABLED;
    public String INFO_TIPS_NOW_ENABLED;
    public String INFO_UNREAD_MESSAGES_NOTIFICATION;
    public String INFO_YOUR_MESSAGES_DISABLED;
    public String INFO_YOU_IGNORE_PLAYER;
    public String INFO_YOU_NOT_PLAYER;
    public String MESSAGE_FORMAT_RECIPIENT;
    public String MESSAGE_FORMAT_SENDER;
    public String MESSAGE_FORMAT_SPY;
    public String PLUGIN_PREFIX;
    public String PROXY_CONSOLE_SENDER_NAME;
    public String TABCOMPLETE_EMPTY_DATETIME;
    public String TABCOMPLETE_EMPTY_END_DATETIME;
    public String TABCOMPLETE_EMPTY_MESSAGE_ID;
    public String TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP;
    public String TABCOMPLETE_EMPTY_MESSAGE_NUMBER;
    public String TABCOMPLETE_EMPTY_MESSAGE_TEXT;
    public String TABCOMPLETE_EMPTY_PLAYER_NAME;
    public String TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR;
    public String TABCOMPLETE_EMPTY_START_DATETIME;

    public List<String> HELP_COMMAND_IGNORE;
    public List<String> HELP_COMMAND_IGNORED;
    public List<String> HELP_COMMAND_MESSAGE;
    public List<String> HELP_COMMAND_MESSAGECONSOLE;
    public List<String> HELP_COMMAND_MESSAGEPROXYCONSOLE;
    public List<String> HELP_COMMAND_PMADMIN;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_IGNORE;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_SOUND;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_SPY;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_TIPS;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_TOGGLE;
    public List<String> HELP_COMMAND_PMCLEAR;
    public List<String> HELP_COMMAND_PMCONFIRM;
    public List<String> HELP_COMMAND_PMDELETE;
    public List<String> HELP_COMMAND_PMHISTORY;
    public List<String> HELP_COMMAND_PMHISTORY_ADMIN;
    public List<String> HELP_COMMAND_PMMIGRATE;
    public List<String> HELP_COMMAND_PMREAD;
    public List<String> HELP_COMMAND_PMRELOAD;
    public List<String> HELP_COMMAND_PMSOUND;
    public List<String> HELP_COMMAND_PMSPY;
    public List<String> HELP_COMMAND_PMTIPS;
    public List<String> HELP_COMMAND_PMTOGGLE;
    public List<String> HELP_COMMAND_REPLY;
    public List<String> INFO_HELP_FOOTER;
    public List<String> INFO_HELP_HEADER;

    /**
     * Fills every field from the key named like it; a key missing from the file leaves the field
     * as it was.
     */
    public void load(PluginConfig langConfig) {
        for (Field field : MessagesManager.class.getFields()) {
            String key = field.getName();
            if (!langConfig.containsKey(key))
                continue;
            try {
                field.set(this, field.getType() == List.class ? langConfig.getStringList(key) : langConfig.getString(key));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
