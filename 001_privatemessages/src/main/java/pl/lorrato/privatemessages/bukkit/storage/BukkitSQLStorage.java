/*
 * Connects SQLStorage's generic settings hooks to the Bukkit PlayerSettings class and keeps the
 * pm_schema row at SCHEMA_VERSION. The superclass constructor creates the tables before this
 * constructor reads the version, so pm_schema is there to query. Integration ignore rows are
 * tagged with this server's configured name, which lets each backend replace only its own rows.
 */
package pl.lorrato.privatemessages.bukkit.storage;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.zaxxer.hikari.HikariConfig;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.storage.data.SchemaRetrievalResult;

/**
 * What Storage_SQLite and Storage_MySQL share beyond the SQL: the Bukkit PlayerSettings and the
 * schema version row.
 */
public abstract class BukkitSQLStorage extends SQLStorage<PlayerSettings> implements Storage {

    protected BukkitSQLStorage(HikariConfig config, String idColumn, String tableOptions) {
        super(config, idColumn, tableOptions);
        SchemaRetrievalResult schema = getSchema();
        // isPresent picks UPDATE over INSERT, so pm_schema keeps one row however often the storage
        // is opened.
        if (schema.getVersion() < SCHEMA_VERSION) setSchemaVersion(schema.isPresent());
    }

    public SchemaRetrievalResult getSchema() {
        SchemaRetrievalResult result = new SchemaRetrievalResult();
        Integer version = getSchemaVersion();
        // The version is set only when a row was found, so for a missing row the result keeps its
        // default version.
        result.setIsPresent(version != null);
        if (version != null) result.setVersion(version);
        return result;
    }

    @Override
    protected PlayerSettings newSettings(Long id, String playerName, int soundNumber, boolean soundEnabled, boolean spyEnabled,
            Set<String> ignoredPlayers, boolean messagesEnabled, boolean tipsEnabled, int unreadMessagesTipsCount, int notificationSoundTipsCount) {
        PlayerSettings settings = new PlayerSettings();
        settings.load(id, playerName, soundNumber, soundEnabled, spyEnabled, ignoredPlayers, messagesEnabled, tipsEnabled, unreadMessagesTipsCount, notificationSoundTipsCount);
        return settings;
    }

    @Override
    protected Object[] settingsValues(PlayerSettings s) {
        // The order must match SETTINGS_COLUMNS and SETTINGS_UPDATE, since the values are bound by
        // position; the player name goes first because savePlayerSettings looks rows up by
        // values[0].
        return new Object[]{s.getPlayerName(), s.getMessageNotificationSoundNumber(), s.isMessageNotificationSoundEnabled(), s.isMessageSpyEnabled(),
                s.getIgnoredPlayers(), s.arePrivateMessagesEnabled(), s.arePluginTipsEnabled(), s.getUnreadMessagesTipsCount(), s.getNotificationSoundTipsCount()};
    }

    @Override
    protected Long getSettingsId(PlayerSettings settings) {
        return settings.getId();
    }

    @Override
    protected void setSettingsId(PlayerSettings settings, Long id) {
        settings.setId(id);
    }

    /** Called with (Essentials ignores, CMI ignores) of this server; replaces what it sent before. */
    @Override
    public void sendIntegrationsIgnoreData(Map<String, List<String>> essentialsIgnores, Map<String, List<String>> cmiIgnores) {
        // SERVER_NAME from config.yml is the key that saveIntegrationsIgnores deletes by, so two
        // backends with the same name would overwrite each other's rows.
        saveIntegrationsIgnores(PrivateMessages.get().getSettings().SERVER_NAME, essentialsIgnores, cmiIgnores);
    }
}
