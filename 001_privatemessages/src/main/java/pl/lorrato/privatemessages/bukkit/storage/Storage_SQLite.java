package pl.lorrato.privatemessages.bukkit.storage;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Storage in the file database.db of the plugin's data folder.
 */
public class Storage_SQLite extends BukkitSQLStorage {

    public Storage_SQLite(PrivateMessages instance) {
        // An empty string where MySQL passes its table options.
        super(sqliteConfig(instance.getDataFolder()), SQLITE_ID, "");
    }
}
