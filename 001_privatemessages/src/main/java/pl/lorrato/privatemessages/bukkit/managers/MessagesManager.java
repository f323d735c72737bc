/*
 * Keeps every user-facing text of the plugin in public fields and fills them all in one reflective
 * pass over the class. load fetches the current language configuration through the plugin
 * singleton. For each public field it reads a string list when the field is declared List and a
 * string otherwise, keyed by the field name. Because it reads whatever language config
 * FileConfigManagers last built, it has to run after reloadConfigs, and running it again after a
 * reload overwrites every field with the new values.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import java.lang.reflect.Field;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Texts of the messages file of the configured language. Each public field is read from the YAML
 * key of the same name: String fields from a text value, List fields from a list of lines. Keys
 * missing from the file take the English defaults of the plugin jar.
 */
public class MessagesManager {

    /**
     * Field names are the YAML keys verbatim, case included: renaming a field changes the key it
     * reads. Only public fields are loaded, since load uses getFields.
     */
    public String PLUGIN_PREFIX;
    public String CONSOLE_SENDER_NAME;

    // Private message formats
    public String MESSAGE_FORMAT_SENDER;
    public String MESSAGE_FORMAT_RECIPIENT;
    public String MESSAGE_FORMAT_SPY;

    // Help entries
    public List<String> HELP_COMMAND_MESSAGE;
    /**
     * Each List field is filled from a YAML list. A key holding a single text instead of a list,
     * or missing from both the translation and the English defaults, leaves the field an empty
     * list.
     */
    public List<String> HELP_COMMAND_REPLY;
    public List<String> HELP_COMMAND_MESSAGECONSOLE;
    public List<String> HELP_COMMAND_IGNORE;
    public List<String> HELP_COMMAND_IGNORED;
    public List<String> HELP_COMMAND_PMREAD;
    public List<String> HELP_COMMAND_PMCLEAR;
    public List<String> HELP_COMMAND_PMTOGGLE;
    public List<String> HELP_COMMAND_PMSOUND;
    public List<String> HELP_COMMAND_PMTIPS;
    public List<String> HELP_COMMAND_PMHISTORY;
    public List<String> HELP_COMMAND_PMHISTORY_ADMIN;
    public List<String> HELP_COMMAND_PMADMIN;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_IGNORE;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_SPY;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_TIPS;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_TOGGLE;
    public List<String> HELP_COMMAND_PMADMIN_PLAYER_SOUND;
    public List<String> HELP_COMMAND_PMRELOAD;
    public List<String> HELP_COMMAND_PMDELETE;
    public List<String> HELP_COMMAND_PMCONFIRM;
    public List<String> HELP_COMMAND_PMMIGRATE;
    public List<String> HELP_COMMAND_PMSPY;
    public List<String> INFO_HELP_HEADER;
    public List<String> INFO_HELP_FOOTER;

    // Information
    public String INFO_NO_PERMISSION;
    /**
     * A String key missing from both the translation and the defaults leaves its field null; a
     * non-text value is turned into text, so a number 5 gives "5".
     */
    public String INFO_YOU_NOT_PLAYER;
    public String INFO_INVALID_NUMBER;
    public String INFO_PLAYER_NOT_FOUND;
    public String INFO_GENERIC_ERROR;
    public String INFO_CONFIG_RELOADED;
    public String INFO_NO_HELP_ENTRIES;
    public String INFO_CANNOT_MESSAGE_SELF;
    public String INFO_NONE_TO_REPLY;
    public String INFO_OFFLINE_MESSAGING_DISABLED;
    public String INFO_PLAYER_MESSAGES_DISABLED;
    public String INFO_YOUR_MESSAGES_DISABLED;
    public String INFO_PLAYER_IGNORES_YOU;
    public String INFO_YOU_IGNORE_PLAYER;
    public String INFO_UNREAD_MESSAGES_NOTIFICATION;
    public String INFO_NO_MESSAGES;
    public String INFO_MESSAGE_NOT_FOUND;
    public String INFO_MESSAGE_READ_NUMBER;
    public String INFO_MESSAGE_READ_SENDER;
    public String INFO_MESSAGE_READ_MESSAGE;
    public String INFO_CLEAR_MESSAGES_TIP;
    public String INFO_NOTIFICATION_SOUND_TIP;
    public String INFO_MESSAGES_CLEARED;
    public String INFO_MESSAGES_NOW_ENABLED;
    public String INFO_MESSAGES_NOW_DISABLED;
    public String INFO_TIPS_NOW_ENABLED;
    public String INFO_TIPS_NOW_DISABLED;
    public String INFO_SPY_ENABLED;
    public String INFO_SPY_DISABLED;
    public String INFO_SOUND_NOTIFICATIONS_ENABLED;
    public String INFO_SOUND_NOTIFICATIONS_DISABLED;
    public String INFO_SOUND_CHANGED;
    public String INFO_PLAYER_NOW_IGNORED;
    public String INFO_PLAYER_NOW_NOT_IGNORED;
    public String INFO_IGNORED_PLAYERS;
    public String INFO_IGNORED_PLAYERS_ALL_REPLACEMENT;
    public String INFO_HISTORY_NO_MESSAGES;
    public String INFO_DELETE_NO_MESSAGES;
    public String INFO_DELETE_CONFIRMATION_REQUIRED;
    public String INFO_DELETE_CONFIRMATION_NO_MESSAGES;
    public String INFO_MESSAGES_DELETED;
    public String INFO_MESSAGES_QUERY_INVALID_EXPRESSION;
    public String INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID;
    public String INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT;
    public String INFO_NO_PLAYER_DATA;
    public String INFO_PLAYER_DATA_EXISTS;
    public String INFO_MIGRATE_SUCCESS;

    // Information for admins
    public String INFO_ADMIN_MESSAGES_CLEARED_PLAYER;
    public String INFO_ADMIN_IGNORE_ADDED_PLAYER;
    public String INFO_ADMIN_IGNORE_REMOVED_PLAYER;
    public String INFO_ADMIN_SPY_ENABLED_PLAYER;
    public String INFO_ADMIN_SPY_DISABLED_PLAYER;
    public String INFO_ADMIN_TIPS_ENABLED_PLAYER;
    public String INFO_ADMIN_TIPS_DISABLED_PLAYER;
    public String INFO_ADMIN_MESSAGES_ENABLED_PLAYER;
    public String INFO_ADMIN_MESSAGES_DISABLED_PLAYER;
    public String INFO_ADMIN_SOUND_NOTIFICATIONS_ENABLED_PLAYER;
    public String INFO_ADMIN_SOUND_NOTIFICATIONS_DISABLED_PLAYER;
    public String INFO_ADMIN_SOUND_CHANGED_PLAYER;

    // Inventories
    public String INV_PREVIOUS_PAGE;
    public String INV_NEXT_PAGE;
    public String INV_PAGE_NUMBER;
    public String INV_BACK_ITEM_DISPLAYNAME;
    public String INV_CLOSE_ITEM_DISPLAYNAME;
    public String INV_MESSAGES_HISTORY_TITLE;
    public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_NAME;
    public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE;
    public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_DATE;
    /**
     * Unlike the entries around it this is a List, so its key in the messages file must be a list
     * of lines.
     */
    public List<String> INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE;
    public String INV_MESSAGE_ACTIONS_TITLE;
    public String INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_DISPLAYNAME;
    public List<String> INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE;
    public List<String> INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION;
    public String INV_SOUND_INVENTORY_TITLE;
    public String INV_SOUND_INVENTORY_ITEM_NAME;
    public List<String> INV_SOUND_INVENTORY_ITEM_LORE;
    public List<String> INV_SOUND_INVENTORY_ITEM_SELECTED;
    public String INV_SOUND_DETAILS_TITLE;
    public String INV_SOUND_DETAILS_HELP_ITEM_NAME;
    public List<String> INV_SOUND_DETAILS_HELP_ITEM_LORE;
    public String INV_SOUND_ITEM_NAME;
    public List<String> INV_SOUND_ITEM_LORE;

    // Tab completion hints
    public String TABCOMPLETE_EMPTY_PLAYER_NAME;
    public String TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR;
    public String TABCOMPLETE_EMPTY_MESSAGE_ID;
    public String TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP;
    public String TABCOMPLETE_EMPTY_DATETIME;
    public String TABCOMPLETE_EMPTY_START_DATETIME;
    public String TABCOMPLETE_EMPTY_END_DATETIME;
    public String TABCOMPLETE_EMPTY_MESSAGE_TEXT;
    public String TABCOMPLETE_EMPTY_MESSAGE_NUMBER;

    /**
     * Each call sets every public field again, with null or an empty list where a key is absent,
     * so a value from the previous load survives only if setting its field fails.
     */
    public void load() {
        // The language manager is created only by FileConfigManagers.reloadConfigs, so before that
        // has run getLangConfigManager gives null and the getConfig call fails. After a Language
        // change it yields the new language's file with English defaults filled in.
        YamlConfiguration config = PrivateMessages.get().getManagers().getConfigManagers().getLangConfigManager().getConfig();

        // getFields order is unspecified, which does not matter because each field is read
        // independently of the others.
        for (Field field : MessagesManager.class.getFields()) {
            try {
                // The declared type is compared with List exactly, so a new list text must be
                // declared List<String>; any other type, such as ArrayList, goes to the text
                // branch.
                if (field.getType() == List.class) {
                    field.set(this, config.getStringList(field.getName()));
                } else {
                    field.set(this, config.getString(field.getName()));
                }
            } catch (IllegalAccessException e) {
                // For public non-final fields this is not expected; if it happens, that field
                // keeps its old value and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
    }
}
