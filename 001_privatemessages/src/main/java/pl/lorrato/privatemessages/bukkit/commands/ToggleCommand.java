/*
 * Handles the toggle command. It requires pm.toggle and a player sender, then flips whether that
 * player accepts private messages and confirms the new state. The setter also schedules a
 * PlayerSettingsModifyEvent.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

public class ToggleCommand {

    private PrivateMessages instance;

    public ToggleCommand(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("pm.toggle")) {
            // The setting lives in per-player settings, so senders that are not players are
            // refused.
            if (!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            Player player = (Player) sender;
            PlayerSettings settings = PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
            // The current value is inverted, and the confirmation matches the value just stored,
            // not the previous one.
            if (settings.arePrivateMessagesEnabled()) {
                settings.setPrivateMessagesEnabled(false);
                instance.getMessenger().sendMessage(player, PrivateMessages.get().getMessages().INFO_MESSAGES_NOW_DISABLED);
            } else {
                settings.setPrivateMessagesEnabled(true);
                instance.getMessenger().sendMessage(player, PrivateMessages.get().getMessages().INFO_MESSAGES_NOW_ENABLED);
            }
        } else {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
        }
    }

}
