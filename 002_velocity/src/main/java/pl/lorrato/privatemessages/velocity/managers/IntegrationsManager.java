package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.vanish.Vanish;
import pl.lorrato.privatemessages.velocity.vanish.Vanish_PremiumVanish;

/**
 * Holds the vanish hook, the names reported vanished on backend servers, and periodically
 * refreshed Essentials and CMI ignore maps read from storage.
 */
public class IntegrationsManager {

    private Vanish vanish = null;
    private PrivateMessages instance = null;

    /**
     * Volatile makes a replaced reference visible across threads, but the list itself is a plain
     * ArrayList, and only the bulk add is synchronized.
     */
    private volatile List<String> backend_vanished_names = new ArrayList<>();

    //Vanish plugins
    private static final String PREMIUMVANISH_PLUGIN = "premiumvanish";

    //Used vanish plugin name
    private String used_vanish_plugin_name = null;

    //Essentials ignores
    private Map<String,List<String>> essentials_ignores;

    //CMI ignores
    private Map<String, List<String>> cmi_ignores = new HashMap<>();

    private ScheduledTask essentials_ignores_task;

    private ScheduledTask cmi_ignores_task = null;

    public IntegrationsManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Setup vanish integration.
     * @return true if it succeed, or false if it failed.
     */
    public boolean setupVanish() {

        //PremiumVanish
        if(instance.getServer().getPluginManager().getPlugin(PREMIUMVANISH_PLUGIN).isPresent()) {

            // Creating the hook can throw NoClassDefFoundError when the plugin is present but its
            // classes failed to load; the error is caught so startup continues without vanish.
            try {
                vanish = new Vanish_PremiumVanish();
                used_vanish_plugin_name = PREMIUMVANISH_PLUGIN;
                // Name and hook are set together, so a non-null name always means a hook exists.
                return true;
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(PREMIUMVANISH_PLUGIN);
            }

        }

        // Reached when PremiumVanish is absent or its hook failed; vanish stays null and
        // isVanishSupported reports false.
        return false;
    }

    /**
     * @return vanish integration.
     */
    public Vanish getVanish() {
        return vanish;
    }

    /**
     * @return true if vanish integration is installed and obtained data.
     */
    public boolean isVanishSupported() {
        return vanish != null;
    }

    /**
     * @return used vanish plugin name.
     */
    public String getUsedVanishPluginName() {
        return used_vanish_plugin_name;
    }

    /**
     * Returns if player is vanished on any server except proxy.
     * @param player_name player name to check.
     * @return true if player is vanished, otherwise false.
     */
    public boolean isVanishedSomewhere(String player_name) {
        // The match is exact and case-sensitive, because a plain list is used.
        return backend_vanished_names.contains(player_name);
    }

    /**
     * Adds player as vanished in memory (this doesn't vanish player on proxy).
     * @param player_name player to mark as vanished.
     */
    public void addVanishedSomewhere(String player_name) {
        // Checking before adding keeps each name at most once, so a single remove clears it fully.
        if(!backend_vanished_names.contains(player_name)) {
            backend_vanished_names.add(player_name);
        }
    }

    /**
     * Only this bulk variant is synchronized; the single-name add and remove are not, so they can
     * interleave with it.
     */
    public synchronized void addVanishedSomewhere(List<String> names) {
        for(String name : names) {
            if(!isVanishedSomewhere(name)) {
                addVanishedSomewhere(name);
            }
        }
    }

    /**
     * Removes player as vanished in memory (this doesn't unvanish player on proxy).
     * @param player_name player to unmark as vanished.
     */
    public void removeVanishedSomewhere(String player_name) {
        if(backend_vanished_names.contains(player_name)) {
            backend_vanished_names.remove(player_name);
        }
    }

    /**
     * Send given vanish plugin hook issues.
     * @param pluginName vanish plugin name with issues.
     */
    private void sendVanishHookErrorMessages(String pluginName) {
        instance.getLogger().warn("PrivateMessages tried to hook into " + pluginName + " plugin but it looks like it hasn't loaded properly.");
        instance.getLogger().warn("Check for error messages related to " + pluginName + " plugin and fix all found issues.");
        instance.getLogger().warn("PrivateMessages will continue working and try to hook into other present vanish plugins.");
    }

    /**
     * @return all Essentials ignores.
     */
    public Map<String,List<String>> getEssentialsIgnores() {
        // Stays null until the first refresh runs, which is about 3 seconds after the task starts.
        return essentials_ignores;
    }

    /**
     * Gets list of players who are being ignored on Essentials by player.
     * @param ignoring ignoring player.
     * @return list of player names who are being ignored on Essentials.
     */
    public List<String> getIgnoredOnEssentials(String ignoring) {
        // Null before the first refresh and unknown players both give a new empty list, never
        // null; a found list is the live one from the map.
        if(essentials_ignores != null && essentials_ignores.containsKey(ignoring)) {
            return essentials_ignores.get(ignoring);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Start updater task for Essentials ignores.
     */
    public void startEssentialsIgnoresUpdaterTask() {
        // The first load waits 3 seconds and then repeats every 10 seconds, replacing the whole
        // map reference each time rather than merging.
        essentials_ignores_task = instance
                .getServer()
                .getScheduler()
                .buildTask(instance, () -> loadEssentialsIgnores())
                .delay(Duration.ofSeconds(3L))
                .repeat(  10L, TimeUnit.SECONDS)
                .schedule();
    }

    /**
     * Stops updater task for Essentials ignores.
     */
    public void stopEssentialsIgnoresUpdaterTask() {
        if(essentials_ignores_task != null) {
            essentials_ignores_task.cancel();
        }
    }

    /**
     * Load Essentials ignores from storage.
     */
    private void loadEssentialsIgnores() {
        // The map is swapped in whole; a caller holding the old map keeps seeing old data.
        essentials_ignores = instance.getStorage().getAllEssentialsIgnores();
    }

    /**
     * Start updater task for CMI ignores.
     */
    public void startCMIIgnoresUpdaterTask() {
        cmi_ignores_task = instance
                .getServer()
                .getScheduler()
                .buildTask(instance, () -> loadCMIIgnores())
                .delay(Duration.ofSeconds(3L))
                .repeat(10L, TimeUnit.SECONDS)
                .schedule();
    }

    /**
     * Stops updater task for CMI ignores.
     */
    public void stopCMIIgnoresUpdaterTask() {
        if(cmi_ignores_task != null) {
            cmi_ignores_task.cancel();
        }
    }

    /**
     * Load CMI ignores from storage.
     */
    private void loadCMIIgnores() {
        // Replaces the initial empty map; if storage returns null, getIgnoredOnCMI still falls
        // back to an empty list.
        cmi_ignores = instance.getStorage().getAllCMIIgnores();
    }

    /**
     * Gets list of players who are being ignored on CMI by player.
     * @param ignoring ignoring player.
     * @return list of player names who are being ignored on CMI.
     */
    public List<String> getIgnoredOnCMI(String ignoring) {
        // The null check covers a storage result of null, even though the field starts as an empty
        // map.
        if(cmi_ignores != null && cmi_ignores.containsKey(ignoring)) {
            return cmi_ignores.get(ignoring);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * @return all CMI ignores.
     */
    public Map<String,List<String>> getCMIIgnores() {
        return cmi_ignores;
    }

}
