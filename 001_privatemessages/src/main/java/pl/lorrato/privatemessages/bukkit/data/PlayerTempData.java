/*
 * Holds per-player runtime state, keyed by the player's name. The fields are volatile so values
 * written from async tasks are visible to other threads without locking. Only
 * setUnreadMessagesCount is synchronized, so the count and its timestamp are written as a pair
 * under the object's lock. Nothing here is persisted, so a new object starts with no menus, a zero
 * count and no tips shown.
 */
package pl.lorrato.privatemessages.bukkit.data;

import pl.lorrato.privatemessages.bukkit.inventories.MessageActionsInventory;
import pl.lorrato.privatemessages.bukkit.inventories.MessagesInventory;
import pl.lorrato.privatemessages.bukkit.inventories.SoundDetailsInventory;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;

/**
 * A player's data kept only while the server runs: the conversation partners and deletion
 * confirmation inherited from the console's data, plus the player's last menus, the cached unread
 * messages count and the tips already shown in this session.
 */
public class PlayerTempData extends ConsoleSenderTempData {

    private final String playerName;

    /**
     * Each last* field holds the most recently opened menu of its kind; the menus'
     * isValidInventory checks an event's inventory against these pages, and null means no such
     * menu is recognised.
     */
    private volatile MessagesInventory lastMessagesInventory = null;
    private volatile MessageActionsInventory lastMessageActionsInventory = null;
    private volatile SoundInventory lastSoundInventory = null;
    private volatile SoundDetailsInventory lastSoundDetailsInventory = null;

    /**
     * A timestamp of 0 means the count has never been set, since the setter always stamps the
     * current time.
     */
    private volatile long unreadMessagesCount = 0;
    private volatile long unreadMessagesCountLastUpdateTimestamp = 0;

    /**
     * Both start false for every new object, so ReadCommand's mode-1 tip is shown again whenever a
     * fresh object is created.
     */
    private volatile boolean receivedPmClearTip = false;
    private volatile boolean receivedSoundTip = false;

    public PlayerTempData(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public MessagesInventory getLastMessagesInventory() {
        return lastMessagesInventory;
    }

    public void setLastMessagesInventory(MessagesInventory inventory) {
        this.lastMessagesInventory = inventory;
    }

    public MessageActionsInventory getLastMessageActionsInventory() {
        return lastMessageActionsInventory;
    }

    public void setLastMessageActionsInventory(MessageActionsInventory inventory) {
        this.lastMessageActionsInventory = inventory;
    }

    public SoundInventory getLastSoundInventory() {
        return lastSoundInventory;
    }

    public void setLastSoundInventory(SoundInventory inventory) {
        this.lastSoundInventory = inventory;
    }

    public SoundDetailsInventory getLastSoundDetailsInventory() {
        return lastSoundDetailsInventory;
    }

    public void setLastSoundDetailsInventory(SoundDetailsInventory inventory) {
        this.lastSoundDetailsInventory = inventory;
    }

    public long getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    /**
     * Also stamps the update time, which the PlaceholderAPI expansion compares against its
     * refresh interval.
     */
    public synchronized void setUnreadMessagesCount(long count) {
        // Count and time are written together, so a reader comparing the timestamp sees when this
        // count was stored.
        this.unreadMessagesCount = count;
        this.unreadMessagesCountLastUpdateTimestamp = System.currentTimeMillis();
    }

    public long getUnreadMessagesCountLastUpdateTimestamp() {
        return unreadMessagesCountLastUpdateTimestamp;
    }

    public boolean hasReceivedPmClearTip() {
        return receivedPmClearTip;
    }

    public void setReceivedPmClearTip(boolean value) {
        this.receivedPmClearTip = value;
    }

    public boolean hasReceivedSoundTip() {
        return receivedSoundTip;
    }

    public void setReceivedSoundTip(boolean value) {
        this.receivedSoundTip = value;
    }
}
