/*
 * Detects which optional server plugins are installed and wraps each one in an integration object.
 * It picks a single vanish provider and exposes ignore lists and reply modes from Essentials and
 * CMI. setupIntegrations must run first; until then every query reports the plugin absent and
 * returns null, an empty list or -1. The timer task started here sends both plugins' full ignore
 * maps to storage at regular intervals.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.UniversalScheduler;
import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;
import pl.lorrato.privatemessages.bukkit.integration.cmi.Integration_CMI;
import pl.lorrato.privatemessages.bukkit.integration.essentials.Integration_Essentials;
import pl.lorrato.privatemessages.bukkit.integration.papi.Integration_PlaceholderAPI;
import pl.lorrato.privatemessages.bukkit.integration.premiumvanish.Integration_PremiumVanish;
import pl.lorrato.privatemessages.bukkit.integration.supervanish.Integration_SuperVanish;
import pl.lorrato.privatemessages.bukkit.integration.vanishnopacket.Integration_VanishNoPacket;

public class IntegrationsManager {
    /**
     * Holds the one vanish provider chosen by setupIntegrations. It may be the same object as
     * essentials or cmi, and stays null when no supported plugin hooked.
     */
    private IVanishProvider vanish = null;
    private Integration_Essentials essentials = null;
    private Integration_CMI cmi = null;
    private Integration_PlaceholderAPI placeholderApi = null;
    private UniversalScheduler.UniversalTask ignored_list_task = null;
    private PrivateMessages instance = null;

    private static final String PREMIUMVANISH_PLUGIN = "PremiumVanish";
    private static final String SUPERVANISH_PLUGIN = "SuperVanish";
    private static final String VANISHNOPACKET_PLUGIN = "VanishNoPacket";
    private static final String ESSENTIALS_PLUGIN = "Essentials";
    private static final String CMI_PLUGIN = "CMI";
    private static final String PLACEHOLDERAPI_PLUGIN = "PlaceholderAPI";
    
    /**
     * Constant name of the plugin behind vanish, or null while vanish is null; setupIntegrations
     * assigns the two together.
     */
    private String used_vanish_plugin_name = null;

    public IntegrationsManager(PrivateMessages plugin) {
        this.instance = plugin;
    }

    /**
     * Vanish candidates go in fixed priority: PremiumVanish, SuperVanish, VanishNoPacket,
     * Essentials, CMI, each later one only while vanish is still null. For example, with
     * SuperVanish and CMI installed, vanish is SuperVanish, and cmi is still created for ignore
     * lists and reply mode. A NoClassDefFoundError means the plugin is registered but its classes
     * could not be linked; it is logged and the next candidate is tried.
     */
    public void setupIntegrations() {
        if (instance.getServer().getPluginManager().getPlugin(PREMIUMVANISH_PLUGIN) != null) {
            try {
                this.vanish = new Integration_PremiumVanish();
                this.used_vanish_plugin_name = PREMIUMVANISH_PLUGIN;
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(PREMIUMVANISH_PLUGIN);
            }
        }
        if (this.vanish == null && instance.getServer().getPluginManager().getPlugin(SUPERVANISH_PLUGIN) != null) {
            try {
                this.vanish = new Integration_SuperVanish();
                this.used_vanish_plugin_name = SUPERVANISH_PLUGIN;
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(SUPERVANISH_PLUGIN);
            }
        }
        if (this.vanish == null && instance.getServer().getPluginManager().getPlugin(VANISHNOPACKET_PLUGIN) != null) {
            try {
                this.vanish = new Integration_VanishNoPacket();
                this.used_vanish_plugin_name = VANISHNOPACKET_PLUGIN;
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(VANISHNOPACKET_PLUGIN);
            }
        }
        // Essentials and CMI are hooked whenever present, not only as vanish fallbacks, since the
        // ignore and reply-mode methods below read them directly.
        if (instance.getServer().getPluginManager().getPlugin(ESSENTIALS_PLUGIN) != null) {
            try {
                this.essentials = new Integration_Essentials();
                sendEssentialsExtendedIntegrationEnabledMessage();

                // Reached only after the constructor succeeded, so a failed hook never becomes the
                // vanish provider.
                if (this.vanish == null) {
                    this.vanish = this.essentials;
                    this.used_vanish_plugin_name = ESSENTIALS_PLUGIN;
                }
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(ESSENTIALS_PLUGIN);
            }
        }
        if (instance.getServer().getPluginManager().getPlugin(CMI_PLUGIN) != null) {
            try {
                this.cmi = new Integration_CMI();
                sendCMIExtendedIntegrationEnabledMessage();

                if (this.vanish == null) {
                    this.vanish = this.cmi;
                    this.used_vanish_plugin_name = CMI_PLUGIN;
                }
            } catch (NoClassDefFoundError ex) {
                sendVanishHookErrorMessages(CMI_PLUGIN);
            }
        }
        // PlaceholderAPI has no part in the vanish choice and is the only integration given the
        // plugin instance.
        if (instance.getServer().getPluginManager().getPlugin(PLACEHOLDERAPI_PLUGIN) != null) {
            try {
                this.placeholderApi = new Integration_PlaceholderAPI(instance);
                instance.getLogger().info("Enabled PlaceholderAPI integration.");
            } catch (NoClassDefFoundError ex) {
                instance.getLogger().warning("PrivateMessages tried to hook into PlaceholderAPI plugin but it looks like it hasn't loaded properly.");
            }
        }
    }

    public IVanishProvider getVanish() {
        return this.vanish;
    }

    public boolean isVanishSupported() {
        return this.vanish != null;
    }

    public String getUsedVanishPluginName() {
        return this.used_vanish_plugin_name;
    }

    public boolean isEssentialsPresent() {
        return this.essentials != null;
    }

    public boolean isCMIPresent() {
        return this.cmi != null;
    }

    public boolean isPlaceholderAPIPresent() {
        return this.placeholderApi != null;
    }

    public Integration_PlaceholderAPI getPlaceholderApi() {
        return this.placeholderApi;
    }

    /**
     * Each plugin is consulted only when its respect setting is on and it hooked, and the results
     * are ORed, so being ignored on either is enough. With both flags off this returns false.
     */
    public boolean isIgnoredOnSupportedIntegration(String ignoredName, String ignoringName) {
        boolean ignoredOnEssentials = false;
        boolean ignoredOnCMI = false;

        if (instance.getSettings().ESSENTIALS_IGNORE_RESPECT && isEssentialsPresent()) {
            ignoredOnEssentials = this.essentials.isIgnored(ignoredName, ignoringName);
        }

        if (instance.getSettings().CMI_IGNORE_RESPECT && isCMIPresent()) {
            ignoredOnCMI = this.cmi.isIgnored(ignoredName, ignoringName);
        }

        return ignoredOnEssentials || ignoredOnCMI;
    }

    /**
     * Looks up the ignoring player's name as a key in the plugin's full ignore map; an absent
     * plugin or key yields a new empty list rather than null.
     */
    public List<String> getIgnoredOnEssentials(String ignoring) {
        if (isEssentialsPresent()) {
            Map<String, List<String>> all_ignores = this.essentials.getAllIgnores();
            if (all_ignores.containsKey(ignoring)) {
                return all_ignores.get(ignoring);
            }
        }

        return new ArrayList<>();
    }

    public List<String> getIgnoredOnCMI(String ignoring) {
        if (isCMIPresent()) {
            Map<String, List<String>> all_ignores = this.cmi.getAllIgnores();
            if (all_ignores.containsKey(ignoring)) {
                return all_ignores.get(ignoring);
            }
        }

        return new ArrayList<>();
    }

    /**
     * Concatenates both lists without removing duplicates, so a name ignored on both plugins
     * appears twice. Unlike isIgnoredOnSupportedIntegration, this does not check the respect
     * settings.
     */
    public List<String> getIgnoredOnSupportedIntegrations(String ignoring) {
        List<String> ignored = new ArrayList<String>();

        if (isEssentialsPresent()) {
            ignored.addAll(getIgnoredOnEssentials(ignoring));
        }

        if (isCMIPresent()) {
            ignored.addAll(getIgnoredOnCMI(ignoring));
        }

        return ignored;
    }

    /**
     * -1 means Essentials is not hooked; any other value comes straight from the plugin.
     */
    public int getReplyCommandModeOnEssentials() {
        if (isEssentialsPresent()) {
            return this.essentials.getReplyCommandMode();
        }
        return -1;
    }

    public int getReplyCommandModeOnCMI() {
        if (isCMIPresent()) {
            return this.cmi.getReplyCommandMode();
        }
        return -1;
    }

    private void sendEssentialsExtendedIntegrationEnabledMessage() {
        instance.getLogger().info("Enabled extended Essentials integration.");
    }

    private void sendCMIExtendedIntegrationEnabledMessage() {
        instance.getLogger().info("Enabled extended CMI integration.");
    }

    private void sendVanishHookErrorMessages(String pluginName) {
        instance.getLogger().warning("PrivateMessages tried to hook into " + pluginName + " plugin but it looks like it hasn't loaded properly.");
        instance.getLogger().warning("Check for error messages related to " + pluginName + " plugin and fix all found issues.");
        instance.getLogger().warning("PrivateMessages will continue working and will try to hook into other present vanish plugins.");
    }

    /**
     * Runs asynchronously, with both the initial delay and the repeat period set to 200 in the
     * scheduler's timer units.
     */
    public void startIntegrationsIgnoreDataToStorageTask(){
        ignored_list_task = instance.getScheduler().runAsyncTimer(() -> {
            sendIntegrationsIgnoreDataToStorage();
        }, 200L, 200L);
    }

    /**
     * Does nothing when the task was never started or is already cancelled.
     */
    public void stopIntegrationsIgnoreDataToStorageTask(){
        if (ignored_list_task != null && !ignored_list_task.isCancelled()) ignored_list_task.cancel();
    }

    /**
     * Absent plugins are replaced by empty maps, so storage always receives two non-null maps
     * keyed by the ignoring player's name.
     */
    private void sendIntegrationsIgnoreDataToStorage(){
        Map<String, List<String>> essentialsIgnores = (this.essentials != null) 
            ? this.essentials.getAllIgnores() : new HashMap<String, List<String>>();
        Map<String, List<String>> cmiIgnores = (this.cmi != null) 
            ? this.cmi.getAllIgnores() : new HashMap<String, List<String>>();
        instance.getStorage().sendIntegrationsIgnoreData(essentialsIgnores, cmiIgnores);
    }

}
