/*
 * Builds and rebuilds the sound chooser pages for one player. load reads the player's settings and
 * orders the sound configurations by map key. It reuses existing page inventories where it can and
 * registers left, right and shift-right callers per page in the shared Menu maps, while
 * PageControls fills the bottom row. load is synchronized, so two reloads cannot interleave their
 * page updates. Callers that touch the player or open inventories hand that work to
 * runSyncForEntity.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfiguration;

/**
 * Notification-sound chooser split into 54-slot pages: slots 0-44 hold one item per sound
 * configuration in ID order, the player's current one marked; the bottom row holds close (45),
 * previous (52) and next (53). Left click selects a sound, right click previews it, shift+right
 * click opens its details.
 */
public class SoundInventory implements Menu {

    private PrivateMessages instance;

    private Player player;

    private List<Inventory> pages = new ArrayList<Inventory>();

    public SoundInventory(PrivateMessages plugin, Player player) {
        this.instance = plugin;
        this.player = player;
    }

    /**
     * True only when the event inventory is a page of the player's last sound menu.
     */
    public static boolean isValidInventory(InventoryEvent e, Player player) {
        PlayerTempData playerTempData = PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName());

        SoundInventory lastSoundInv = playerTempData.getLastSoundInventory();

        return lastSoundInv != null && lastSoundInv.getPages().contains(e.getInventory());
    }

    /**
     * Can be called again on a loaded menu: the existing pages are refilled rather than replaced,
     * so a player looking at one sees the change.
     */
    @Override
    public synchronized InventoryLoadResult load() {
        // A null result returns PLAYER_SETTINGS_INACCESSIBLE before any page is touched, so an
        // already loaded menu keeps its old contents.
        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());

        if (settings == null)
            return InventoryLoadResult.PLAYER_SETTINGS_INACCESSIBLE;

        // The TreeMap copy sorts by integer key; for example, keys 3, 1, 2 put IDs 1, 2, 3 into
        // slots 0, 1, 2.
        List<SoundConfiguration> soundConfigs = new ArrayList<SoundConfiguration>(
                new TreeMap<Integer, SoundConfiguration>(instance.getManagers().getSoundConfigurationsManager().getConfigurationMap()).values());

        // Always at least one page, so the close item exists even with no sounds; 45 sounds give 1
        // page, 46 give 2 with one item on the second.
        int pagesCount = PageControls.pagesCount(soundConfigs.size());

        List<Inventory> newPages = new ArrayList<Inventory>();

        for (int page = 1; page <= pagesCount; page++) {
            // Reused pages are cleared, including their bottom-row controls, which are added again
            // below.
            if (page <= pages.size()) {
                Inventory inv = pages.get(page - 1);
                inv.clear();
                newPages.add(inv);
            } else {
                newPages.add(instance.getInventoryCreator().createInventory(null, 54, instance.getMessages().INV_SOUND_INVENTORY_TITLE));
            }
        }

        // Pages no longer needed lose their click actions.
        for (int i = pagesCount; i < pages.size(); i++) {
            // Removing by inventory key stops clicks on a dropped page from running stale actions.
            leftClickCallers.remove(pages.get(i));
            rightClickCallers.remove(pages.get(i));
            shiftRightClickCallers.remove(pages.get(i));
        }

        // Swapped only after every needed page exists, so getPages never returns a partly built
        // list.
        pages = newPages;

        for (int page = 1; page <= pagesCount; page++) {
            Inventory inv = pages.get(page - 1);
            // Fresh maps per page; the put calls below replace a reused inventory's old maps
            // wholesale, so no action from a removed slot survives.
            Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();
            Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();
            Map<Integer, Caller> shiftRightPageCallers = new HashMap<Integer, Caller>();

            int first = (page - 1) * PageControls.ENTRIES_PER_PAGE;
            int last = Math.min(soundConfigs.size(), first + PageControls.ENTRIES_PER_PAGE);

            for (int i = first; i < last; i++) {
                SoundConfiguration soundConfig = soundConfigs.get(i);
                // Selection is read once at load time; the marker moves only when the menu is
                // loaded again.
                boolean selected = soundConfig.getId() == settings.getMessageNotificationSoundNumber();

                addSoundItem(inv, i - first, soundConfig, selected, leftPageCallers, rightPageCallers, shiftRightPageCallers);
            }

            // Controls go into the same left map as the entries; their slots 45, 52 and 53 lie
            // outside the entry range 0-44.
            PageControls.add(instance, this, inv, page, pagesCount, State.WAITING_SOUND_INVENTORY, leftPageCallers);

            leftClickCallers.put(inv, leftPageCallers);
            rightClickCallers.put(inv, rightPageCallers);
            shiftRightClickCallers.put(inv, shiftRightPageCallers);
        }

        return InventoryLoadResult.SUCCESS;
    }

    private void addSoundItem(Inventory inv, int slot, SoundConfiguration soundConfig, boolean selected,
            Map<Integer, Caller> leftPageCallers, Map<Integer, Caller> rightPageCallers, Map<Integer, Caller> shiftRightPageCallers) {
        // Every sound item uses the same configured material; only its name and lore differ.
        ItemStack item = new ItemStack(instance.getSettings().SOUND_ITEM_MATERIAL);

        // The configured display name wins; without one the item is named by its ID.
        String name = soundConfig.getDisplayName() != null ? soundConfig.getDisplayName()
                : instance.getMessages().INV_SOUND_INVENTORY_ITEM_NAME.replace("<soundNumber>", String.valueOf(soundConfig.getId()));

        // Lore order is the sound's own description, then the shared lore lines, then the selected
        // marker.
        List<String> lore = new ArrayList<String>();

        if (soundConfig.getDescription() != null)
            lore.addAll(soundConfig.getDescription());

        lore.addAll(instance.getMessages().INV_SOUND_INVENTORY_ITEM_LORE);

        if (selected)
            lore.addAll(instance.getMessages().INV_SOUND_INVENTORY_ITEM_SELECTED);

        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, name);
        itemMeta = itemMetaEditor.setLore(itemMeta, lore);
        item.setItemMeta(itemMeta);

        inv.setItem(slot, item);

        // Selecting fires the sound number event, whose listener reloads this menu.
        Caller left = player -> {
            // Settings are fetched at click time, not captured at load; if they are missing the
            // click does nothing.
            PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());

            if (settings != null)
                settings.setMessageNotificationSoundNumber(soundConfig.getId());
        };

        // A preview only plays the sound to the clicking player and leaves the settings unchanged.
        Caller right = player -> instance.getScheduler().runSyncForEntity(() -> instance.getSoundPlayer().play(player, soundConfig), player);

        // The details menu is given the page it was opened from and is recorded in temp data
        // before being opened.
        Caller shiftRight = player -> {
            SoundDetailsInventory detailsInv = new SoundDetailsInventory(instance, soundConfig, inv);
            detailsInv.load();

            instance.getManagers().getPlayerTempDataManager().getData(player.getName()).setLastSoundDetailsInventory(detailsInv);

            instance.getScheduler().runSyncForEntity(() -> {
                // SWITCHING_INVENTORY is set only around openInventory, followed by the details
                // state, so handlers see a switch rather than a plain close.
                PlayerStates.setState(player, State.SWITCHING_INVENTORY);
                player.openInventory(detailsInv.get(1));
                PlayerStates.setState(player, State.WAITING_SOUND_DETAILS_INVENTORY);
            }, player);
        };

        // All three actions share the item's slot as key, one per click type.
        leftPageCallers.put(slot, left);
        rightPageCallers.put(slot, right);
        shiftRightPageCallers.put(slot, shiftRight);
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

}
