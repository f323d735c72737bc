/*
 * Handles the tips command. It requires pm.tips and a player sender, loads that player's
 * PlayerSettings by name, flips the tips flag and tells the player the new state. The setter also
 * schedules a PlayerSettingsModifyEvent.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

public class TipsCommand {

    private PrivateMessages instance;

    public TipsCommand(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("pm.tips")) {
            // Tips are stored per player, so the console and other senders get the not-a-player
            // message.
            if (!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            Player player = (Player) sender;
            PlayerSettings settings = PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());
            // The flag is inverted, so true becomes false and false becomes true, and the message
            // reports the value that was just set.
            if (settings.arePluginTipsEnabled()) {
                settings.setPluginTipsEnabled(false);
                instance.getMessenger().sendMessage(player, PrivateMessages.get().getMessages().INFO_TIPS_NOW_DISABLED);
            } else {
                settings.setPluginTipsEnabled(true);
                instance.getMessenger().sendMessage(player, PrivateMessages.get().getMessages().INFO_TIPS_NOW_ENABLED);
            }
        } else {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
        }
    }

}
