package pl.lorrato.privatemessages.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;

import org.bstats.charts.SimplePie;
import pl.lorrato.privatemessages.velocity.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.velocity.managers.Managers;
import pl.lorrato.privatemessages.velocity.managers.MessagesManager;
import pl.lorrato.privatemessages.velocity.managers.SettingsManager;
import pl.lorrato.privatemessages.velocity.messaging.Messenger;
import pl.lorrato.privatemessages.velocity.storage.Storage;
import pl.lorrato.privatemessages.velocity.vanish.Vanish;
import org.bstats.velocity.Metrics;

/**
 * Main class of PrivateMessages plugin (Velocity Edition).
 */
@Plugin(
        id = "privatemessages",
        name = "PrivateMessages",
        description = "Advanced private messaging plugin",
        version = "3.2",
        authors = "ExampleAuthor"
)
public class PrivateMessages {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    private final Metrics.Factory metricsFactory;

    private static PrivateMessages instance;

    // Main classes

    private Managers managers;
    private MessageSending message_sending;
    private Utils utils;
    private NotifierTask notifier_task;
    private VanishInfoUpdaterTask vanish_task;
    private Messenger messenger;
    
    private Metrics metrics; // Metrics class for tracking plugin usage statistics.

    private final ConsoleSenderTempData consoleSenderTempData = new ConsoleSenderTempData();
    private MessagesAutoPurgeTask messagesAutoPurgeTask = null;
    private SoundConfigurationsErrorNotifierTask soundConfigurationsErrorNotifierTask = null;

    // Used to keep track of which backend servers have PrivateMessages plugin installed.
    private Set<String> bukkitServersWithPrivateMessagesPresent = new HashSet<>();

    // constructor
    @Inject
    public PrivateMessages(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory,
                           Metrics.Factory metricsFactory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        this.metricsFactory = metricsFactory;
    }

    /**
     * Called when the proxy is initializing. This is where you should
     * set up your plugin's configuration and other systems.
     *
     * @param event the proxy initialization event
     */
    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {

        // Published before anything else is built, because the managers, tasks and helpers below
        // all receive this same instance and some read it back through the getters.
        instance = this;

        // Copy default translation files into data folder
        this.copyTranslationsToDataFolder();

        // Managers must be loaded first: the prefix, settings, storage and integrations used by
        // every later step are all reached through them.
        managers = new Managers(instance);
        managers.load();
        message_sending = new MessageSending(instance);
        messenger = new Messenger(instance);
        // Needs managers already loaded, since the prefix is read from the messages manager.
        messenger.setDefaultPrefix(this.getMessages().PLUGIN_PREFIX);

        utils = new Utils(instance);
        utils.load();

        notifier_task = new NotifierTask(instance);
        notifier_task.start();
        soundConfigurationsErrorNotifierTask = new SoundConfigurationsErrorNotifierTask(instance); // Used to check and inform about sound configuration errors.
        soundConfigurationsErrorNotifierTask.startTask();

        // Exactly one of two paths is taken: without a local vanish provider the storage reader
        // task starts, otherwise vanish_task stays null and shutdown skips it.
        if (instance.getManagers().getIntegrationsManager().isVanishSupported()) {
            this.getLogger().info("Vanish provider found! Using " + managers.getIntegrationsManager().getUsedVanishPluginName());
        } else {
            instance.getLogger().info("No vanish provider found. Will try to obtain vanish info from backend servers.");
            vanish_task = new VanishInfoUpdaterTask(instance); // Used to read vanished players info from storage.
            vanish_task.startTask();
        }

        // Runs after managers load because it reads the METRICS setting; the pie charts are
        // evaluated lazily on each submission, so they reflect the current settings.
        startMetricsIfEnabled();

        // Start auto-purge task if it is enabled in plugin settings.
        if (this.getSettings().MESSAGES_HISTORY_AUTOPURGE_ENABLED) {
            messagesAutoPurgeTask = new MessagesAutoPurgeTask(instance); // Used to purge old private messages history
            messagesAutoPurgeTask.start();
        }
        // Send sounds config to backend servers.
        this.getServer().getScheduler().buildTask(instance, () -> {
            String encodedSoundsConfig = instance.getUtils().getMainUtils().getEncodedSoundsConfigurationFileContent();
            // Removing any existing encoded values before sending new one.
            this.getStorage().clearExistingEncodedSoundConfigurations();
            this.getStorage().sendSoundConfigurationsEncodedToBackend(encodedSoundsConfig);
        }).schedule();
    }

    /**
     * Called when the proxy is shutting down. This is where you should
     * clean up any resources used by your plugin.
     *
     * @param event the proxy shutdown event
     */
    @Subscribe
    public void onShutdown(ProxyShutdownEvent event) {

        // clear any existing encoded sounds values from storage
        this.getStorage().clearExistingEncodedSoundConfigurations();

        // Stopping Essentials ignores updater task.
        this.getManagers().getIntegrationsManager().stopEssentialsIgnoresUpdaterTask();
        // Stopping CMI ignores updater task.
        this.getManagers().getIntegrationsManager().stopCMIIgnoresUpdaterTask();

        // Saving any pending messages to storage before shutdown.
        this.getManagers().getPendingMessagesManager().savePendingMessagesToStorage();
        // Both pending queues are flushed before their save task is cancelled, so nothing queued
        // is dropped by the cancel.
        this.getManagers().getPendingMessagesManager().savePendingUnreadMessagesToStorage();
        this.getManagers().getPendingMessagesManager().cancelSaveTask();
        
        // Same order as above: write pending changes first, then cancel the periodic save.
        this.getManagers().getPlayerSettingsManager().savePendingChanges();
        this.getManagers().getPlayerSettingsManager().cancelSaveTask();

        this.getManagers().getKnownPlayersManager().saveKnownPlayers(this.getManagers().getConfigManagers().getKnownPlayersConfigManager());
        this.getManagers().getKnownPlayersManager().stopTask();

        // Unconditional, unlike the purge task, because initialization always creates this task.
        this.getSoundConfigurationsErrorNotifierTask().stopTask();
        
        // Null when autopurge was disabled at startup, since the task is only created in that
        // case.
        if (this.getMessagesAutoPurgeTask() != null) {
            this.getMessagesAutoPurgeTask().stop();
        }

        // Clear vanished players info in storage
        this.getStorage().clearVanishedPlayersInfo();
        // Clear player waiting for settings reload entries in storage.
        this.getStorage().clearPlayerWaitingForSettingsReloadTable();

        // Tasks are stopped before closePool, so no later run touches closed storage.
        if (notifier_task != null)
            notifier_task.stop();

        // Null when a vanish provider was found at startup.
        if (vanish_task != null)
            vanish_task.stopTask();

        // Closing storage connections.
        this.getStorage().closePool();
        
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }
    public ProxyServer getServer() {
        return server;
    }

    public Managers getManagers() {
        return managers;
    }

    public MessagesManager getMessages() {
        return getManagers().getMessagesManager();
    }

    public SettingsManager getSettings() {
        return getManagers().getSettingsManager();
    }

    public Storage getStorage() {
        return getManagers().getStorageManager().getStorage();
    }

    public Vanish getVanish() {
        return getManagers().getIntegrationsManager().getVanish();
    }

    public MessageSending getMessageSending() {
        return message_sending;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Utils getUtils() {
        return utils;
    }

    public NotifierTask getNotifierTask() {
        return notifier_task;
    }

    public VanishInfoUpdaterTask getVanishTask() {
        return vanish_task;
    }
    public Logger getLogger() {
        return logger;
    }

    public ConsoleSenderTempData getConsoleSenderTempData() {
        return consoleSenderTempData;
    }

    public MessagesAutoPurgeTask getMessagesAutoPurgeTask() {
        return messagesAutoPurgeTask;
    }

    public SoundConfigurationsErrorNotifierTask getSoundConfigurationsErrorNotifierTask() {
        return soundConfigurationsErrorNotifierTask;
    }

    /**
     * @return reply command mode from the settings, or 1 if settings are not loaded.
     */
    public int getApplicableReplyCommandMode() {
        // Settings are null until managers load; 1 is then the fallback mode.
        if (this.getSettings() == null)
            return 1;
        return this.getSettings().REPLY_COMMAND_MODE;
    }

    public Set<String> getServersWithPrivateMessagesPresent() {
        return bukkitServersWithPrivateMessagesPresent;
    }

    /**
     * Names come from addServerWithPrivateMessages; a server not yet added reports false. The set
     * is a plain HashSet with no synchronization.
     */
    public boolean isPrivateMessagesPresentOnServer(String serverName) {
        return bukkitServersWithPrivateMessagesPresent.contains(serverName);
    }

    public void addServerWithPrivateMessages(String serverName) {
        bukkitServersWithPrivateMessagesPresent.add(serverName);
    }

    /**
     * Recursively copies a directory from source to target, skipping existing files.
     *
     * @param src  source directory
     * @param dest target directory
     * @throws IOException if an I/O error occurs
     */
    private void copyDirectory(File src, File dest) throws IOException {
        // A non-directory source copies nothing. listFiles can return null on an I/O error, which
        // is also treated as nothing to copy.
        if (!src.isDirectory()) return;
        if (!dest.exists()) dest.mkdirs();
        File[] files = src.listFiles();
        if (files == null) return;
        for (File f : files) {
            File destFile = new File(dest, f.getName());
            if (f.isDirectory()) {
                copyDirectory(f, destFile);
            } else {
                // Existing files are never overwritten, so user edits to translations survive
                // restarts; only missing files are filled in.
                if (!destFile.exists()) {
                    try (InputStream in = Files.newInputStream(f.toPath());
                         OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies all files from the plugin's translations folder into the plugin's
     * data directory, but only if they do not already exist.
     *
     * This method works both when running from an unpacked classes folder
     * and when running from a JAR file.
     *
     * If the plugin is running from classes, it copies directly from the
     * "translations" folder inside the classes directory.
     * If running from a JAR, it iterates through all entries inside the JAR
     * and copies only those under "translations/".
     *
     * Called on proxy initialization.
     */
    private void copyTranslationsToDataFolder() {
        File destDir = new File(this.getDataDirectory().toFile(), "translations");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // The code source is either the classes directory or the plugin JAR, and the branch
            // below depends on which one it is.
            URL codeLocation = this.getClass().getProtectionDomain().getCodeSource().getLocation();
            File codeFile = new File(codeLocation.toURI());

            if (codeFile.isDirectory()) {
                // Development mode: classes folder is in use
                File srcDir = new File(codeFile, "translations");
                if (srcDir.exists() && srcDir.isDirectory()) {
                    copyDirectory(srcDir, destDir);
                } else {
                    this.getLogger().warn("No translations directory found in classes folder: " + srcDir.getAbsolutePath() + ". Is this a valid plugin JAR?");
                }
            } else {
                // Production mode: plugin JAR is in use
                try (JarFile jar = new JarFile(codeFile)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        // Only files under translations/ are copied; e.g.
                        // "translations/en/messages.yml" becomes "en/messages.yml" inside destDir.
                        if (name.startsWith("translations/") && !entry.isDirectory()) {
                            String relative = name.substring("translations/".length());
                            File outFile = new File(destDir, relative);
                            // Existing files are kept as they are; parent folders are created for
                            // nested paths.
                            if (outFile.exists()) continue; // Don't overwrite

                            if (!outFile.getParentFile().exists()) {
                                outFile.getParentFile().mkdirs();
                            }

                            try (InputStream in = jar.getInputStream(entry);
                                 OutputStream out = new FileOutputStream(outFile)) {
                                byte[] buffer = new byte[8192];
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure only logs a warning, so initialization continues with whatever
            // translations already exist.
            this.getLogger().warn("Failed to copy translations: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startMetricsIfEnabled(){ 
        if (this.getSettings().METRICS) {
            // 25071 is the plugin ID registered with the metrics service.
            this.metrics = this.metricsFactory.make(this, 25071); // metrics plugin ID
            this.metrics.addCustomChart(new SimplePie("vanish_integration", () -> String.valueOf(this.getVanish() != null)));
            this.metrics.addCustomChart(new SimplePie("autopurge_enabled", () -> String.valueOf(this.getSettings().MESSAGES_HISTORY_AUTOPURGE_ENABLED)));
        }
    }
}
