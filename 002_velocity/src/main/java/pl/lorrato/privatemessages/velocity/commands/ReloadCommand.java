/*
 * Reloads the plugin for holders of pm.admin, confirms this to the sender, then pushes the sound
 * configuration to the backend servers. The reload and the confirmation run on the calling thread,
 * while the sound step is handed to the proxy scheduler.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.SimpleCommand;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class ReloadCommand implements SimpleCommand {

    private PrivateMessages instance;

    public ReloadCommand(final PrivateMessages plugin) {
        instance = plugin;
    }

    @Override
    public void execute(final Invocation invocation) {
        final var sender = invocation.source();
        instance.getUtils().getMainUtils().reloadPlugin();
        instance.getMessenger().send(sender, instance.getMessages().INFO_CONFIG_RELOADED);
        // This task is scheduled only after reloadPlugin has returned, so the encoded content it
        // reads comes from the reloaded file. Stored encodings are cleared before the new ones are
        // sent.
        instance.getServer().getScheduler().buildTask(instance, () -> {
            final var encodedSoundsConfig = instance.getUtils()
                    .getMainUtils()
                    .getEncodedSoundsConfigurationFileContent();
            instance.getStorage()
                    .clearExistingEncodedSoundConfigurations();
            instance.getStorage()
                    .sendSoundConfigurationsEncodedToBackend(encodedSoundsConfig);
        }).schedule();
    }

    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.admin");
    }
}
