package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;

/**
 * Opens the notification-sound menu for a player, reopening the one they last used if there is
 * one.
 */
public class SoundCommand {

    private PrivateMessages instance;

    public SoundCommand(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("pm.sound")) {
            // The menu is an inventory, so only players can use it.
            if (!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            // last used sound inventory
            final Player player = (Player) sender;
            PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getName());
            // A null value means no sound inventory was opened before in this session, so a fresh
            // one is built.
            SoundInventory soundInv = tempData.getLastSoundInventory();

            // check if the player has a previous inventory, if not load one
            if (soundInv == null) {
                instance.getInvNavUtils().loadAndSendSoundInventory(player);
            } else {
                // Rebuilt first: the settings may have changed since, e.g. on the proxy.
                soundInv.load();

                // send the previous inventory
                instance.getInvNavUtils().sendSoundInvOnNextTick(player, soundInv);
            }
        } else {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
        }
    }

}
