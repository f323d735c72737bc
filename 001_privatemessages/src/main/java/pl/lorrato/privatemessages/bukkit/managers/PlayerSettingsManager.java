package pl.lorrato.privatemessages.bukkit.managers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.UniversalScheduler;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Holds every known player's settings in memory, keyed by the exact player name, and writes
 * changed ones to storage on a repeating task.
 */
public class PlayerSettingsManager {

    /**
     * Concurrent map because the save task runs on an async timer while other threads read and
     * change entries. Keys are exact names, although storage matches names case-insensitively.
     */
    private final Map<String, PlayerSettings> settings = new ConcurrentHashMap<>();

    /**
     * Names whose settings changed since the last save.
     */
    private final Set<String> pendingChanges = ConcurrentHashMap.newKeySet();

    private PrivateMessages instance;

    private UniversalScheduler.UniversalTask saveTask = null;

    public PlayerSettingsManager(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void loadAllFromStorage() {
        // Merges into the cache: names missing from storage keep their cached entry, and stored
        // names replace it. Keys take the name's case as stored.
        settings.putAll(instance.getStorage().loadAllPlayerSettings());
    }

    /**
     * Reads one player's settings from storage into the cache. Outside proxy mode a player with no
     * stored settings gets default ones, saved at once; in proxy mode the proxy creates them, so
     * nothing is cached until they appear in storage.
     */
    public void loadFromStorage(String playerName) {
        // Storage matches the name case-insensitively, but the result is cached under the name
        // exactly as given.
        PlayerSettings playerSettings = instance.getStorage().getPlayerSettings(playerName);

        if (playerSettings == null && !instance.getSettings().PROXY) {
            // An already cached object is saved instead of new defaults, so its in-memory values
            // reach storage.
            playerSettings = settings.get(playerName);
            if (playerSettings == null) {
                // A fresh object holds the defaults; load() only sets the name and fires no event.
                PlayerSettings defaults = new PlayerSettings();
                defaults.load(-1L, playerName, defaults.getMessageNotificationSoundNumber(),
                        defaults.isMessageNotificationSoundEnabled(), defaults.isMessageSpyEnabled(), defaults.getIgnoredPlayers(),
                        defaults.arePrivateMessagesEnabled(), defaults.arePluginTipsEnabled(),
                        defaults.getUnreadMessagesTipsCount(), defaults.getNotificationSoundTipsCount());
                playerSettings = defaults;
            }
            // Saving sets the row's id on the object, so it is no longer -1 when cached below.
            instance.getStorage().savePlayerSettings(playerSettings);
        }

        // Only in proxy mode with no stored row: nothing is cached, and getPlayerSettings stays
        // null.
        if (playerSettings == null)
            return;

        // Cached settings are refreshed in place, so holders of the object see the stored values.
        PlayerSettings cached = settings.putIfAbsent(playerName, playerSettings);
        // The same object means the defaults branch reused the cached entry, so there is nothing
        // to copy.
        if (cached != null && cached != playerSettings) {
            cached.load(playerSettings.getId(), playerSettings.getPlayerName(),
                    playerSettings.getMessageNotificationSoundNumber(), playerSettings.isMessageNotificationSoundEnabled(),
                    playerSettings.isMessageSpyEnabled(), playerSettings.getIgnoredPlayers(),
                    playerSettings.arePrivateMessagesEnabled(), playerSettings.arePluginTipsEnabled(),
                    playerSettings.getUnreadMessagesTipsCount(), playerSettings.getNotificationSoundTipsCount());
        }
    }

    /**
     * @return the player's settings, or null when none are loaded for this exact name.
     */
    public PlayerSettings getPlayerSettings(String playerName) {
        return settings.get(playerName);
    }

    public boolean playerSettingsExists(String playerName) {
        return settings.containsKey(playerName);
    }

    public Map<String, PlayerSettings> getAllSettings() {
        return settings;
    }

    public void addPendingChanges(String playerName) {
        pendingChanges.add(playerName);
    }

    /**
     * Also caches the changed object under its player name, so settings renamed by the migrate
     * command replace whatever the new name had.
     */
    public void addPendingChanges(PlayerSettings playerSettings) {
        settings.put(playerSettings.getPlayerName(), playerSettings);
        pendingChanges.add(playerSettings.getPlayerName());
    }

    /**
     * Drops the player's cached settings and any unsaved change; stored settings are kept.
     */
    public void removePlayerData(String playerName) {
        pendingChanges.remove(playerName);
        settings.remove(playerName);
    }

    /**
     * Saves every changed player's settings; in proxy mode the proxy is told about each saved
     * player who is online here, so it re-reads them.
     */
    public void savePendingChanges() {
        // Iterates a snapshot. Each name is removed before its save, so a change queued during the
        // save is kept for the next run.
        for (String playerName : new ArrayList<>(pendingChanges)) {
            pendingChanges.remove(playerName);

            PlayerSettings playerSettings = settings.get(playerName);
            // The name was queued and its data then dropped by removePlayerData.
            if (playerSettings == null)
                continue;

            instance.getStorage().savePlayerSettings(playerSettings);

            if (instance.getSettings().PROXY) {
                Player player = Bukkit.getPlayerExact(playerName);
                if (player != null)
                    instance.getManagers().getListenersManager().getPluginMessagesListener().sendPlayerSettingsChangedMessage(player);
            }
        }
    }

    public void registerSaveTask() {
        // 20 ticks per second, e.g. 30 s gives 600 ticks. The first run comes one full period
        // after registration.
        long periodTicks = instance.getSettings().PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS * 20L;
        saveTask = instance.getScheduler().runAsyncTimer(this::savePendingChanges, periodTicks, periodTicks);
    }

    public void cancelSaveTask() {
        // Null until registerSaveTask has run.
        if (saveTask != null)
            saveTask.cancel();
    }
}
