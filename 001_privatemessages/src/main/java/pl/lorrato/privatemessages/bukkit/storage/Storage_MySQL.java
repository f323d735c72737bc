package pl.lorrato.privatemessages.bukkit.storage;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Storage in a MySQL database, shared with the proxy and the other backends in proxy mode. The
 * methods callers reach by casting to this class (sendVanishedPlayerInfo,
 * getLatestSoundConfigurationsEncodedFromProxy, saveSoundConfigurationsLoadingErrors,
 * getPlayersWaitingForSettingsReload, removePlayerWaitingForSettingsReload) are in SQLStorage.
 */
public class Storage_MySQL extends BukkitSQLStorage {

    public Storage_MySQL(PrivateMessages instance) {
        // The connection settings are read once, here, when the storage is built.
        // MYSQL_TABLE_OPTIONS goes only to MySQL, while SQLite gets an empty string.
        super(mysqlConfig(instance.getSettings().MYSQL_HOST, instance.getSettings().MYSQL_PORT, instance.getSettings().MYSQL_DATABASE,
                instance.getSettings().MYSQL_USERNAME, instance.getSettings().MYSQL_PASSWORD), MYSQL_ID, MYSQL_TABLE_OPTIONS);
    }
}
