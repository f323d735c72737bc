package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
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

    private static final int SOUNDS_PER_PAGE = 45;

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
        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());

        if (settings == null)
            return InventoryLoadResult.PLAYER_SETTINGS_INACCESSIBLE;

        List<SoundConfiguration> soundConfigs = new ArrayList<SoundConfiguration>(
                new TreeMap<Integer, SoundConfiguration>(instance.getManagers().getSoundConfigurationsManager().getConfigurationMap()).values());

        int pagesCount = Math.max(1, (soundConfigs.size() + SOUNDS_PER_PAGE - 1) / SOUNDS_PER_PAGE);

        List<Inventory> newPages = new ArrayList<Inventory>();

        for (int page = 1; page <= pagesCount; page++) {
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
            leftClickCallers.remove(pages.get(i));
            rightClickCallers.remove(pages.get(i));
            shiftRightClickCallers.remove(pages.get(i));
        }

        pages = newPages;

        for (int page = 1; page <= pagesCount; page++) {
            Inventory inv = pages.get(page - 1);
            Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();
            Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();
            Map<Integer, Caller> shiftRightPageCallers = new HashMap<Integer, Caller>();

            int first = (page - 1) * SOUNDS_PER_PAGE;
            int last = Math.min(soundConfigs.size(), first + SOUNDS_PER_PAGE);

            for (int i = first; i < last; i++) {
                SoundConfiguration soundConfig = soundConfigs.get(i);
                boolean selected = soundConfig.getId() == settings.getMessageNotificationSoundNumber();

                addSoundItem(inv, i - first, soundConfig, selected, leftPageCallers, rightPageCallers, shiftRightPageCallers);
            }

            addCloseItem(inv, leftPageCallers);

            if (page > 1)
                addPageItem(inv, 52, instance.getMessages().INV_PREVIOUS_PAGE, page - 1, leftPageCallers);

            if (page < pagesCount)
                addPageItem(inv, 53, instance.getMessages().INV_NEXT_PAGE, page + 1, leftPageCallers);

            leftClickCallers.put(inv, leftPageCallers);
            rightClickCallers.put(inv, rightPageCallers);
            shiftRightClickCallers.put(inv, shiftRightPageCallers);
        }

        return InventoryLoadResult.SUCCESS;
    }

    private void addSoundItem(Inventory inv, int slot, SoundConfiguration soundConfig, boolean selected,
            Map<Integer, Caller> leftPageCallers, Map<Integer, Caller> rightPageCallers, Map<Integer, Caller> shiftRightPageCallers) {
        ItemStack item = new ItemStack(instance.getSettings().SOUND_ITEM_MATERIAL);

        // The configured display name wins; without one the item is named by its ID.
        String name = soundConfig.getDisplayName() != null ? soundConfig.getDisplayName()
                : instance.getMessages().INV_SOUND_INVENTORY_ITEM_NAME.replace("<soundNumber>", String.valueOf(soundConfig.getId()));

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
            PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getName());

            if (settings != null)
                settings.setMessageNotificationSoundNumber(soundConfig.getId());
        };

        Caller right = player -> instance.getScheduler().runSyncForEntity(() -> instance.getSoundPlayer().play(player, soundConfig), player);

        Caller shiftRight = player -> {
            SoundDetailsInventory detailsInv = new SoundDetailsInventory(instance, soundConfig, inv);
            detailsInv.load();

            instance.getManagers().getPlayerTempDataManager().getData(player.getName()).setLastSoundDetailsInventory(detailsInv);

            instance.getScheduler().runSyncForEntity(() -> {
                PlayerStates.setState(player, State.SWITCHING_INVENTORY);
                player.openInventory(detailsInv.get(1));
                PlayerStates.setState(player, State.WAITING_SOUND_DETAILS_INVENTORY);
            }, player);
        };

        leftPageCallers.put(slot, left);
        rightPageCallers.put(slot, right);
        shiftRightPageCallers.put(slot, shiftRight);
    }

    private void addPageItem(Inventory inv, int slot, String name, int targetPage, Map<Integer, Caller> leftPageCallers) {
        ItemStack item = new ItemStack(Material.ARROW);

        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, name);
        List<String> lore = new ArrayList<String>();
        lore.add(instance.getMessages().INV_PAGE_NUMBER.replace("<number>", String.valueOf(targetPage)));
        itemMeta = itemMetaEditor.setLore(itemMeta, lore);
        item.setItemMeta(itemMeta);

        Caller left = player -> instance.getScheduler().runSyncForEntity(() -> {
            PlayerStates.setState(player, State.SWITCHING_INVENTORY);
            player.openInventory(get(targetPage));
            PlayerStates.setState(player, State.WAITING_SOUND_INVENTORY);
        }, player);

        leftPageCallers.put(slot, left);

        inv.setItem(slot, item);
    }

    /**
     * The close listener reopens this menu unless the state says the plugin closes it, so leaving
     * goes through this item: CLOSING_GUI during the close, IDLE after it.
     */
    private void addCloseItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
        ItemStack item = new ItemStack(instance.getSettings().CLOSE_ITEM);

        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_CLOSE_ITEM_DISPLAYNAME);
        item.setItemMeta(itemMeta);

        Caller left = player -> instance.getScheduler().runSyncForEntity(() -> {
            PlayerStates.setState(player, State.CLOSING_GUI);
            player.closeInventory();
            PlayerStates.setState(player, State.IDLE);
        }, player);

        leftPageCallers.put(45, left);

        inv.setItem(45, item);
    }

    @Override
    public Caller getLeftClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = leftClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Caller getRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = rightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Caller getShiftRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Inventory get(int page) {
        if (page >= 1 && pages.size() >= page) {
            return pages.get(page - 1);
        }

        return null;
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

}
