package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Names of every player ever seen on the proxy, kept in the known-players file under the key
 * "players". Lets offline recipients be named in any letter case.
 */
public class KnownPlayersManager {

    private static final String PLAYERS_KEY = "players";
    private static final long SAVE_INTERVAL_SECONDS = 60L;

    private PrivateMessages instance;

    private final Set<String> knownPlayers = ConcurrentHashMap.newKeySet();

    // True when a name was added since the last save.
    private volatile boolean changed = false;

    private ScheduledTask task = null;

    public KnownPlayersManager(PrivateMessages plugin) {
        instance = plugin;
    }

    public void loadKnownPlayers(PluginConfig knownPlayersConfig) {
        List<String> names = knownPlayersConfig.getStringList(PLAYERS_KEY);
        if (names != null)
            knownPlayers.addAll(names);
    }

    public void addKnownPlayer(String playerName) {
        if (knownPlayers.add(playerName))
            changed = true;
    }

    /**
     * @return the stored name equal to the given one ignoring case, or null if none is known.
     */
    public String getKnownPlayer(String playerName) {
        if (knownPlayers.contains(playerName))
            return playerName;
        for (String name : knownPlayers) {
            if (name.equalsIgnoreCase(playerName))
                return name;
        }
        return null;
    }

    public boolean isKnownPlayerExact(String playerName) {
        return knownPlayers.contains(playerName);
    }

    public void saveKnownPlayers(PluginConfig knownPlayersConfig) {
        changed = false;
        List<String> names = new ArrayList<>(knownPlayers);
        names.sort(null);
        knownPlayersConfig.setStringList(PLAYERS_KEY, names);
        knownPlayersConfig.save();
    }

    /**
     * Saves the file every minute when a name was added since the last save.
     */
    public void startTask() {
        task = instance.getServer().getScheduler().buildTask(instance, () -> {
            if (changed)
                saveKnownPlayers(instance.getManagers().getConfigManagers().getKnownPlayersConfigManager());
        }).delay(SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS).repeat(SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS).schedule();
    }

    public void stopTask() {
        if (task != null) {
            task.cancel();
        }
    }
}
