/*
 * Holds the Storage the plugin uses. getStorage returns null until setupStorage builds a
 * MySQL-backed one, and each later setupStorage call replaces it with a new instance.
 */
package pl.lorrato.privatemessages.velocity.managers;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.storage.Storage;
import pl.lorrato.privatemessages.velocity.storage.Storage_MySQL;

public class StorageManager {
    private Storage storage = null;
    private PrivateMessages instance = null;

    public StorageManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Create new MySQL storage instance
     */
    public void setupStorage() {
        storage = new Storage_MySQL(instance);
    }

    /**
     * Instance of Storage.
     * @return Storage instance
     */
    public Storage getStorage() {
        return storage;
    }
}
