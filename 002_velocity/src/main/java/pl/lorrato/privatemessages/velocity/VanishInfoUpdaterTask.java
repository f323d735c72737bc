package pl.lorrato.privatemessages.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.velocity.managers.IntegrationsManager;
import pl.lorrato.privatemessages.velocity.storage.Storage_MySQL;

public class VanishInfoUpdaterTask {

    private PrivateMessages instance;
    private ScheduledTask task = null;

    // Constructor
    public VanishInfoUpdaterTask(PrivateMessages plugin) {
        this.instance = plugin;
    }

    

    public void startTask() {
        // Repeats every 5 seconds, as often as the backends report their vanished players.
        task = instance.getServer().getScheduler()
            .buildTask(instance, () -> {loadAndUpdateVanishedPlayers();})
            .repeat(5, TimeUnit.SECONDS)
            .schedule();
    }

    public void stopTask() {
        if (task != null)
            task.cancel();
    }


    /**
     * This method is used to load vanished players data stored in mysql database and update local vanish info.
     * Since it queries mysql, it's best to run this method as an async task.
     */
    public void loadAndUpdateVanishedPlayers() {
        // The cast assumes MySQL storage and throws ClassCastException for any other backend.
        Storage_MySQL storage = (Storage_MySQL) instance.getStorage();
        Map<String, Long> players = storage.getVanishedPlayersInfo(); // Returns map with key = player name and value time in millis 

        // Do time check, if time now is greater than inserted time + 15 seconds, call removeVanishedSomewhere on player name, otherwise call addVanishedSomewhere on player name
        long time_now = System.currentTimeMillis();

        IntegrationsManager manager = instance.getManagers().getIntegrationsManager();

        for (Map.Entry<String, Long> entry : players.entrySet()) {
            String player_name = entry.getKey();
            long time = entry.getValue();
            // Entries older than 15000 ms are treated as stale and removed. For example, an entry
            // stamped 20 s ago is removed, while one stamped 10 s ago is added.
            if (time_now - time > 15 * 1000) { // 15 seconds
                manager.removeVanishedSomewhere(player_name);
            } else {
                manager.addVanishedSomewhere(player_name);
            }
        }
    }
}
