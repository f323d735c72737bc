/*
 * Toggles message spying after a pm.spy permission check. Non-player senders flip the shared
 * SPY_IN_CONSOLE setting and save the settings file. Players flip the flag in their own settings.
 * Each branch reports the new state with the enabled or disabled message.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Toggles message spying: for console output (saved to the config) when run from a non-player,
 * otherwise in the player's own settings.
 */
public class SpyCommand {

    private PrivateMessages instance;

    public SpyCommand(PrivateMessages plugin) {
        instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pm.spy")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        if (!(sender instanceof Player)) {
            // Flipped in memory first, so the message below reports the new value and save() then
            // persists it.
            instance.getSettings().SPY_IN_CONSOLE = !instance.getSettings().SPY_IN_CONSOLE;
            instance.getMessenger().sendMessage(sender, instance.getSettings().SPY_IN_CONSOLE
                    ? instance.getMessages().INFO_SPY_ENABLED : instance.getMessages().INFO_SPY_DISABLED);
            instance.getSettings().save();
            return;
        }

        Player player = (Player) sender;
        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
        // Without loaded settings the player gets a generic error and nothing is toggled.
        if (settings == null) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GENERIC_ERROR);
            return;
        }

        // The setter fires the event that queues the save.
        if (settings.isMessageSpyEnabled()) {
            settings.setMessageSpyEnabled(false);
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_SPY_DISABLED);
        } else {
            settings.setMessageSpyEnabled(true);
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_SPY_ENABLED);
        }
    }

}
