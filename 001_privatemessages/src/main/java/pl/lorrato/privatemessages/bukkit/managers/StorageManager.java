/*
 * Picks the storage backend from the STORAGE_TYPE setting and hands it out to callers.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.storage.Storage;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;
import pl.lorrato.privatemessages.bukkit.storage.Storage_SQLite;

public class StorageManager {

    private Storage storage = null;

    private PrivateMessages instance = null;

    public StorageManager(PrivateMessages plugin){
        this.instance = plugin;
    }

    public void setupStorage(){

        // Only "sqlite", in any letter case, selects SQLite; every other value, including a
        // misspelling, falls through to MySQL. getStorage returns null until this method has run.
        if(instance.getSettings().STORAGE_TYPE.equalsIgnoreCase("sqlite")){
            storage = new Storage_SQLite(instance);
        } else{
            storage = new Storage_MySQL(instance);
        }
    }

    public Storage getStorage(){
        return storage;
    }
}
