package pl.lorrato.privatemessages.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for checking sound configurations loading errors in the storage and logging them.
 * It retrieves the latest sound configurations loading errors of all servers from storage on fixed intervals.
 * Then it logs a warning for every found error.
 */
public class SoundConfigurationsErrorNotifierTask {

    private PrivateMessages plugin;
    private ScheduledTask task = null;

    public SoundConfigurationsErrorNotifierTask(PrivateMessages instance) {
        this.plugin = instance;
    }

    private void loadAndPrintAllSoundConfigurationsErrors() {
        // Retrieve the sound configurations errors from the storage.
        Map<Long,String> serverEncodedErrors = plugin.getStorage().getLatestSoundConfigurationsLoadingErrors();

        // Tracks server names already reported, so each server's errors are logged once per run
        // even if several stored entries exist for it.
        List<String> processedServers = new ArrayList<>();

        if (serverEncodedErrors == null || serverEncodedErrors.isEmpty()) {
            return;
        }

        for (Map.Entry<Long, String> entry : serverEncodedErrors.entrySet()) {
            String encodedErrors = entry.getValue();
            // Check if the encoded errors are null or empty.
            if (encodedErrors == null || encodedErrors.isEmpty()) {
                continue;
            }

            // Decode the Base64 encoded errors and check if it includes ;;; separator that separates the server name from the actual error messages.
            byte[] decodedErrors = Base64.getDecoder().decode(encodedErrors);
            // Decoded with the platform default charset. Expected layout:
            // "serverName;;;err1&&err2", where the text before ;;; is the server name and the text
            // after it is a list of messages joined by &&.
            String decodedErrorsString = new String(decodedErrors);

            String[] serverAndErrors = decodedErrorsString.split(";;;");

            // A payload without the ;;; separator has no error part and is skipped, but it is
            // still deleted below.
            if (serverAndErrors.length < 2) {
                continue;
            }
            String serverName = serverAndErrors[0];

            // Skip entries without server name or for an already processed server.
            if (serverName == null || serverName.isEmpty() || processedServers.contains(serverName)) {
                continue;
            }

            // split the error details part into separate messages
            String[] errorsPart = serverAndErrors[1].split("&&");

            // Loop through the error messages and log each one.
            for (String errorMessage : errorsPart) {
                plugin.getLogger().warn("Error loading sound configuration on server " + serverName + ": " + errorMessage);
            }

            processedServers.add(serverName);
        }

        // Every fetched key is deleted, including skipped and duplicate entries, not just the ones
        // that were logged.
        List<Long> entriesToDelete = new ArrayList<>();
        serverEncodedErrors.keySet().forEach(insertionTime -> {
            // Collect the insertion times of the entries to delete.
            entriesToDelete.add(insertionTime);
        });

        // Delete the processed entries from the storage, so they are not processed again.
        plugin.getStorage().deleteSoundConfigurationsEntries(entriesToDelete);
    }

    /**
     * Starts the task that checks for sound configurations errors.
     * The task runs every 10 seconds and retrieves the sound configurations errors from the storage.
     */
    public void startTask() {
        // Calling this again while running does nothing, so a second repeating task is never
        // created.
        if (task != null) return;
        task = plugin.getServer().getScheduler()
                .buildTask(plugin, this::loadAndPrintAllSoundConfigurationsErrors)
                .repeat(10, TimeUnit.SECONDS) // Run the task every 10 seconds
                .schedule();
    }

    /**
     * Stops the task from checking for sound configurations errors.
    */
    public void stopTask() {
        if (task != null) {
            task.cancel();
            // Reset to null so startTask can schedule the task again.
            task = null;
        }
    }
}
