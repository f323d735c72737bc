package pl.lorrato.privatemessages.bukkit;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

import pl.lorrato.privatemessages.bukkit.managers.PlayerSettingsManager;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;

/**
 * Proxy mode: re-reads from the shared database the cached settings of players who join this
 * server, and of players online here whose settings the proxy changed (it lists them in the
 * settings-reload table).
 */
public class ProxyModeExternalDatabasePlayerSettingsReloaderTask
{
    /**
     * Concurrent set: join handlers add names while the timer drains it off the main thread.
     */
    private final Set<String> playersWaitingForReload = ConcurrentHashMap.newKeySet();

    private UniversalScheduler.UniversalTask task = null;

    private PrivateMessages instance;

    public ProxyModeExternalDatabasePlayerSettingsReloaderTask(PrivateMessages plugin)
    {
        this.instance = plugin;
    }

    public void addPlayerWaitingForReload(String playerName)
    {
        playersWaitingForReload.add(playerName);
    }

    /**
     * Runs every second off the main thread.
     */
    public void start()
    {
        // 20 ticks is 1 second, both for the first delay and for the period.
        task = instance.getScheduler().runAsyncTimer(() ->
        {
            PlayerSettingsManager manager = instance.getManagers().getPlayerSettingsManager();

            for (String playerName : new ArrayList<>(playersWaitingForReload))
            {
                // Removed before loading, so a name queued again during the load is reloaded on
                // the next run.
                playersWaitingForReload.remove(playerName);
                manager.loadFromStorage(playerName);
            }

            // The reload table exists only in the MySQL database shared with the proxy.
            if (instance.getStorage() instanceof Storage_MySQL)
            {
                Storage_MySQL storage = (Storage_MySQL) instance.getStorage();

                // Rows of players not online here are left for the server they are on; this
                // server reloads them when they join.
                for (String playerName : storage.getPlayersWaitingForSettingsReload())
                {
                    if (Bukkit.getPlayerExact(playerName) != null)
                    {
                        manager.loadFromStorage(playerName);
                        // A row is removed only after this server reloads the player, so rows for
                        // players elsewhere stay.
                        storage.removePlayerWaitingForSettingsReload(playerName);
                    }
                }
            }
        }, 20L, 20L);
    }

    public void stop()
    {
        if (task != null && !task.isCancelled())
            task.cancel();
    }
}
