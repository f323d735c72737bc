/*
 * Builds a paged 54-slot menu that lists each configured sound as a music-disc item and binds
 * click actions to its slots. `load()` fills the pages, and each page gets its own slot-to-action
 * maps, stored under that exact inventory object. Right-clicking a disc plays its sound.
 * Left-clicking an arrow moves between pages, and left-clicking slot 45 returns to the parent
 * sounds view. The click getters look actions up by the inventory the event reports, and the
 * static check uses the player's last stored details menu to decide whether an event's inventory
 * is one of its pages.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfiguration;
import pl.lorrato.privatemessages.bukkit.sound.SoundConfigurationEntry;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;
import pl.lorrato.privatemessages.bukkit.utils.MaterialUtils;

public class SoundDetailsInventory implements Menu {

	/**
	 * Built pages in order; `get` reads them 1-based, and `load` replaces the list each time it
	 * runs.
	 */
	private List<Inventory> pages = new ArrayList<Inventory>();
	/**
	 * Pool of disc materials; each sound item takes one of them chosen at random.
	 */
	private List<Material> discs = new ArrayList<Material>();
	/**
	 * Inventory reopened by the back button in slot 45.
	 */
	private Inventory parentSoundsView = null;
	private SoundConfiguration soundConfig;
	private PrivateMessages instance;

	public SoundDetailsInventory(PrivateMessages plugin, SoundConfiguration soundConfig, Inventory parentSoundsView) {
		instance = plugin;
		this.soundConfig = soundConfig;
		this.parentSoundsView = parentSoundsView;
		discs = MaterialUtils.getMusicDiscsMaterials();
	}

	private SoundConfiguration getSoundConfiguration() {
		return soundConfig;
	}

	private ItemStack getBackToSoundsItem() {
		final ItemStack is = new ItemStack(instance.getSettings().BACK_ITEM);
		final ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_BACK_ITEM_DISPLAYNAME);
		is.setItemMeta(itemMeta);
		return is;
	}

	/**
	 * Registers the back action under slot 45 in the given page's left-click map and places the
	 * back item in the same slot.
	 */
	private void addBackToSoundsItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
		// The close runs in one scheduled task, and the parent view is opened in a second task
		// scheduled from it, so the open happens after the close. The state is set before each
		// step: `SWITCHING_INVENTORY` during the close, then `WAITING_SOUND_INVENTORY` for the
		// reopened parent.
		Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
			PlayerStates.setState(player, PlayerStates.State.SWITCHING_INVENTORY);
			player.closeInventory();
			instance.getScheduler().runSyncForEntity(() -> {
				PlayerStates.setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
				player.openInventory(parentSoundsView);
			}, player);
		}, player);
		leftPageCallers.put(45, left);

		inv.setItem(45, getBackToSoundsItem());
	}

	@Override
	public InventoryLoadResult load() {
		Inventory inv = instance.getInventoryCreator().createInventory(null, 54,
				instance.getMessages().INV_SOUND_DETAILS_TITLE);
		pages = new ArrayList<Inventory>();

		final List<SoundConfigurationEntry> soundEntries = getSoundConfiguration().getSounds();

		// `count` is the 1-based position on the current page, so the slot is `count - 1`;
		// `allCount` numbers sounds across all pages; `pagesCount` is the current page number.
		// With `ENTRIES_PER_PAGE` as N, sound N+1 resets `count` to 1, lands in slot 0 of page 2
		// and shows N+1 as `<soundNumber>`.
		int count = 1;
		int allCount = 1;
		int pagesCount = 1;
		Iterator<SoundConfigurationEntry> it = soundEntries.iterator();
		Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();
		Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();

		final ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		// Common help item for all pages
		final ItemStack helpItem = new ItemStack(instance.getSettings().SOUND_DETAILS_HELP_ITEM_MATERIAL);
		ItemMeta helpItemMeta = helpItem.getItemMeta();
		helpItemMeta = itemMetaEditor.setDisplayName(helpItemMeta,
				instance.getMessages().INV_SOUND_DETAILS_HELP_ITEM_NAME);
		helpItemMeta = itemMetaEditor.setLore(helpItemMeta, instance.getMessages().INV_SOUND_DETAILS_HELP_ITEM_LORE);
		helpItem.setItemMeta(helpItemMeta);
		inv.setItem(49, helpItem);

		while (it.hasNext()) {
			final SoundConfigurationEntry soundConfigEntry = it.next();
			// The disc material is picked at random, so an item's look can change between loads.
			final ItemStack item = new ItemStack(discs.get(MainUtils.getRandomInt(0, discs.size() - 1)));

			ItemMeta meta = item.getItemMeta();
			final List<String> lore = new ArrayList<String>();
			// The template lore is copied only when it is non-empty and has no empty line;
			// otherwise the disc gets an empty lore list.
			if (!instance.getMessages().INV_SOUND_ITEM_LORE.isEmpty()
					&& !instance.getMessages().INV_SOUND_ITEM_LORE.stream().anyMatch(line -> line.isEmpty())) {
				lore.addAll(instance.getMessages().INV_SOUND_ITEM_LORE);
			}
			for (int i = 0; i < lore.size(); i++) {
				// Placeholders are filled with `replaceAll`, which treats both the pattern and the
				// replacement as regular-expression syntax.
				lore.set(i,
						lore.get(i).replaceAll("<volume>", String.valueOf(soundConfigEntry.getVolume()))
								.replaceAll("<pitch>", String.valueOf(soundConfigEntry.getPitch()))
								.replaceAll("<soundName>", soundConfigEntry.getSoundInternalName())
								.replaceAll("<pause>", String.valueOf(soundConfigEntry.getPauseAfterInTicks())));
			}
			final String displayName = instance.getMessages().INV_SOUND_ITEM_NAME
					.replaceAll("<soundName>", soundConfigEntry.getSoundInternalName())
					.replaceAll("<soundNumber>", String.valueOf(allCount));
			meta = itemMetaEditor.setDisplayName(meta, displayName);
			meta = itemMetaEditor.setLore(meta, lore);
			item.setItemMeta(meta);
			inv.setItem(count - 1, item);

			final Caller rightClick = (player) -> instance.getScheduler().runSyncForEntity(
					() -> instance.getSoundPlayer().play(player, soundConfigEntry.getSoundInternalName(),
							soundConfigEntry.getVolume(), soundConfigEntry.getPitch()), player);

			// The right-click play action is keyed by the same slot the disc was placed in.
			rightPageCallers.put(count - 1, rightClick);

			// A page is finished either on the last entry or when it is full. The previous-page
			// arrow appears only from page 2 onward.
			if (!it.hasNext() || count == PageControls.ENTRIES_PER_PAGE) {

				if (pagesCount > 1) {
					final ItemStack previousPageItem = new ItemStack(Material.ARROW);
					ItemMeta pageMeta = previousPageItem.getItemMeta();
					pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_PREVIOUS_PAGE);
					final List<String> pageItemLore = new ArrayList<String>();
					pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER
							.replaceAll("<number>", String.valueOf(pagesCount - 1)));
					pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);
					previousPageItem.setItemMeta(pageMeta);
					// A final copy of the page number is needed because the lambda can only
					// capture effectively final values; the arrow targets page `pagesCount - 1`.
					final int finalPagesCount = pagesCount;
					Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
						PlayerStates.setState(player, PlayerStates.State.SWITCHING_INVENTORY);
						player.openInventory(get(finalPagesCount - 1));
						PlayerStates.setState(player, PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY);
					}, player);
					leftPageCallers.put(52, left);
					inv.setItem(52, previousPageItem);
				}

				inv.setItem(49, helpItem);
				addBackToSoundsItem(inv, leftPageCallers);
			}

			// The last entry stores the current page with its maps and returns. This runs before
			// the next-arrow block, so the final page never gets a next arrow, even when it is
			// exactly full.
			if (!it.hasNext()) {
				pages.add(inv);
				leftClickCallers.put(inv, leftPageCallers);
				rightClickCallers.put(inv, rightPageCallers);
				return InventoryLoadResult.SUCCESS;
			}

			// The page is full and more sounds remain, so this block adds a next arrow targeting
			// page `pagesCount + 1`, stores the page and starts a new one.
			if (count == PageControls.ENTRIES_PER_PAGE) {
				final ItemStack nextItem = new ItemStack(Material.ARROW);
				ItemMeta pageMeta = nextItem.getItemMeta();
				pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_NEXT_PAGE);
				final List<String> pageItemLore = new ArrayList<String>();
				pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER
						.replaceAll("<number>", String.valueOf(pagesCount + 1)));
				pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);
				nextItem.setItemMeta(pageMeta);
				final int finalPagesCount = pagesCount;
				Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
					PlayerStates.setState(player, PlayerStates.State.SWITCHING_INVENTORY);
					player.openInventory(get(finalPagesCount + 1));
					PlayerStates.setState(player, PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY);
				}, player);
				leftPageCallers.put(53, left);
				inv.setItem(53, nextItem);
				addBackToSoundsItem(inv, leftPageCallers);
				pages.add(inv);
				// Copies are stored for this page, and fresh maps are then started so the next
				// page's slots do not share entries with this one.
				final Map<Integer, Caller> finalLeftPageCallers = new HashMap<Integer, Caller>(leftPageCallers);
				final Map<Integer, Caller> finalRightPageCallers = new HashMap<Integer, Caller>(rightPageCallers);
				leftClickCallers.put(inv, finalLeftPageCallers);
				rightClickCallers.put(inv, finalRightPageCallers);
				leftPageCallers = new HashMap<Integer, Caller>();
				rightPageCallers = new HashMap<Integer, Caller>();
				pagesCount++;
				count = 1;
				allCount++;
				// The new page gets its help item at slot 49 when it is finished.
				inv = instance.getInventoryCreator().createInventory(null, 54,
						instance.getMessages().INV_SOUND_DETAILS_TITLE);

			} else {
				count++;
				allCount++;
			}

		}

		// Reached only when the sound list is empty. In that case no page is added, and `get(1)`
		// returns null.
		return InventoryLoadResult.SUCCESS;

	}

	/**
	 * Returns true only when the player has a stored details menu and the event's inventory is one
	 * of that menu's pages.
	 */
	public static boolean isValidInventory(InventoryEvent e, Player player) {
		final PlayerTempData playerTempData = PrivateMessages.get().getManagers()
				.getPlayerTempDataManager().getData(player.getName());
		final SoundDetailsInventory lastSoundDetailsInv = playerTempData.getLastSoundDetailsInventory();
		if (lastSoundDetailsInv != null) {
			if (lastSoundDetailsInv.getPages().contains(e.getInventory())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Caller getLeftClickCaller(Inventory eventInventory, int slot) {
		if (leftClickCallers.containsKey(eventInventory)) {
			final Map<Integer, Caller> callers = leftClickCallers.get(eventInventory);
			if (callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}

	@Override
	public Caller getRightClickCaller(Inventory eventInventory, int slot) {
		if (rightClickCallers.containsKey(eventInventory)) {
			final Map<Integer, Caller> callers = rightClickCallers.get(eventInventory);
			if (callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}

	@Override
	public Caller getShiftRightClickCaller(Inventory eventInventory, int slot) {
		if (shiftRightClickCallers.containsKey(eventInventory)) {
			final Map<Integer, Caller> callers = shiftRightClickCallers.get(eventInventory);
			if (callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}

	@Override
	public Inventory get(int page) {
		if (pages.size() >= page) {
			return pages.get(page - 1);
		}
		return null;
	}

	@Override
	public List<Inventory> getPages() {
		return pages;
	}

}
