/*
 * Opens a player's sound inventory. loadAndSendSoundInventory builds the inventory and loads it in
 * an async task, then records it in the player's temporary data. It then hands the inventory to
 * sendSoundInvOnNextTick, which sets the player's state and opens the inventory through the
 * scheduler bound to that player.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;

public class InvNavUtils {
    private PrivateMessages plugin;

    public InvNavUtils(PrivateMessages instance) {
        this.plugin = instance;
    }

    /**
     * Switches player's opened inventory to the defined sound inventory and changes player state.
     * The inventory is opened through the scheduler, not immediately.
     */
    public void sendSoundInvOnNextTick(final Player player, final SoundInventory soundInventory) {
        plugin.getScheduler().runSyncForEntity(() -> {
            // The state is set before openInventory so it is already in place when the inventory
            // opens.
            PlayerStates.setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
            player.openInventory(soundInventory.get(1));
        }, player);
    }

    /**
     * Loads sound inventory asynchronously and opens it to the player
     */
    public void loadAndSendSoundInventory(Player player) {
        SoundInventory loadedSoundInv = new SoundInventory(plugin, player);

        plugin.getScheduler().runAsync(() -> {
            // Only load() runs inside the async task; opening the inventory is scheduled back
            // through sendSoundInvOnNextTick.
            if (loadedSoundInv.load() == InventoryLoadResult.SUCCESS) {
                PlayerTempData tempData = plugin.getManagers().getPlayerTempDataManager().getData(player.getName());
                tempData.setLastSoundInventory(loadedSoundInv);
                sendSoundInvOnNextTick(player, loadedSoundInv);
            } else {
                // Any result other than SUCCESS ends with a generic error message, and no
                // inventory is stored or opened.
                plugin.getMessenger().sendMessage(player, plugin.getMessages().INFO_GENERIC_ERROR);
            }
        });
    }
}
