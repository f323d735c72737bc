package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

/**
 * Keeps every player's settings in memory, keyed by player name, and writes changed ones to
 * storage on a repeating task. After each write the backends are told, through storage, to
 * reload that player's settings.
 */
public class PlayerSettingsManager {

    private PrivateMessages instance;

    private Map<String, PlayerSettings> settings = new ConcurrentHashMap<>();

    // Names of players whose settings changed since the last save.
    private final Set<String> pendingChanges = new HashSet<>();

    private ScheduledTask task = null;

    public PlayerSettingsManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Pending names are kept. At the next save they are looked up in this new map.
     */
    public void loadAllFromStorage() {
        settings = new ConcurrentHashMap<>(instance.getStorage().loadAllPlayerSettings());
    }

    /**
     * Loads the player's settings from storage, or creates and stores default ones for a player
     * seen for the first time (backend servers wait for that row). Settings already in memory are
     * kept.
     */
    public void loadOrCreatePlayerSettings(String playerName) {
        // Settings already in memory are kept, so unsaved changes are not overwritten by the
        // stored row.
        if (settings.containsKey(playerName))
            return;
        PlayerSettings playerSettings = instance.getStorage().getPlayerSettings(playerName);
        if (playerSettings == null) {
            playerSettings = new PlayerSettings(playerName);
            instance.getStorage().savePlayerSettings(playerSettings);
        }
        settings.put(playerName, playerSettings);
    }

    /**
     * Replaces the settings in memory with the stored ones, after a backend changed them.
     */
    public void reloadPlayerSettings(String playerName) {
        PlayerSettings playerSettings = instance.getStorage().getPlayerSettings(playerName);
        // If storage has no row, the settings in memory are kept.
        if (playerSettings != null)
            settings.put(playerName, playerSettings);
    }

    public boolean playerSettingsExists(String playerName) {
        return settings.containsKey(playerName);
    }

    public Map<String, PlayerSettings> getAllSettings() {
        // This is the live map, not a copy. loadAllFromStorage swaps in a new map, so a caller
        // holding the old one stops seeing updates.
        return settings;
    }

    /**
     * @return the player's settings, or null if the player has none.
     */
    public PlayerSettings getPlayerSettings(String playerName) {
        return settings.get(playerName);
    }

    public void addPendingChanges(String playerName) {
        synchronized (pendingChanges) {
            pendingChanges.add(playerName);
        }
    }

    public void addPendingChanges(PlayerSettings playerSettings) {
        addPendingChanges(playerSettings.getPlayerName());
    }

    /**
     * Forgets the player's settings in memory, including unsaved changes; storage is untouched.
     */
    public void removePlayerData(String playerName) {
        settings.remove(playerName);
        synchronized (pendingChanges) {
            pendingChanges.remove(playerName);
        }
    }

    /**
     * Copies and clears the pending names under the lock, so a name added during the save waits
     * for the next run. Storage calls run outside the lock.
     */
    public void savePendingChanges() {
        List<String> names;
        synchronized (pendingChanges) {
            names = new ArrayList<>(pendingChanges);
            pendingChanges.clear();
        }
        for (String name : names) {
            PlayerSettings playerSettings = settings.get(name);
            // The settings were removed after the change was queued, so there is nothing to write.
            if (playerSettings == null)
                continue;
            instance.getStorage().savePlayerSettings(playerSettings);
            // The reload request comes after the save, so backends read the new row.
            instance.getStorage().addPlayerWaitingForSettingsReload(name);
        }
    }

    /**
     * The first save runs one interval after registration, then again every interval; both use
     * PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS.
     */
    public void registerSaveTask() {
        task = instance.getServer().getScheduler().buildTask(instance, this::savePendingChanges)
                .delay(instance.getSettings().PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .repeat(instance.getSettings().PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .schedule();
    }

    public void cancelSaveTask() {
        // Null until registerSaveTask has run.
        if (task != null) {
            task.cancel();
        }
    }
}
