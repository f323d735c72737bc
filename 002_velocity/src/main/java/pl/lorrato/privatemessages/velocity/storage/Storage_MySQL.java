/*
 * Binds the shared SQLStorage base to the proxy's PlayerSettings, so the proxy reads and writes
 * the same tables as the backends. The constructor connects with the MySQL fields of the main
 * config and raises a missing or older schema version. The overrides turn stored columns into a
 * PlayerSettings, turn one back into values, and read or set its generated id.
 */
package pl.lorrato.privatemessages.velocity.storage;

import java.util.Set;

import pl.lorrato.privatemessages.bukkit.storage.SQLStorage;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.storage.data.SchemaRetrievalResult;

/**
 * The proxy's MySQL storage: the same SQL and tables as the backends' Storage_MySQL (SQLStorage),
 * so they share one database. getVanishedPlayersInfo() is inherited from SQLStorage.
 */
public class Storage_MySQL extends SQLStorage<PlayerSettings> implements Storage {

    public Storage_MySQL(PrivateMessages instance) {
        super(mysqlConfig(instance.getSettings().MYSQL_HOST, instance.getSettings().MYSQL_PORT, instance.getSettings().MYSQL_DATABASE,
                instance.getSettings().MYSQL_USERNAME, instance.getSettings().MYSQL_PASSWORD), MYSQL_ID, MYSQL_TABLE_OPTIONS);
        // Runs on every construction. A missing version or one below SCHEMA_VERSION triggers
        // setSchemaVersion, which is told whether any version row was found.
        SchemaRetrievalResult schema = getSchema();
        if (schema.getVersion() < SCHEMA_VERSION) setSchemaVersion(schema.isPresent());
    }

    public SchemaRetrievalResult getSchema() {
        SchemaRetrievalResult result = new SchemaRetrievalResult();
        // A null version means no version is stored. The result then keeps SchemaRetrievalResult's
        // own default version.
        Integer version = getSchemaVersion();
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
        // These values follow the same order as newSettings' parameters after the id. Keep both in
        // step whenever a setting is added.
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

    @Override
    public void removePlayerMessages(String playerName) {
        deletePlayerMessages(playerName);
    }
}
