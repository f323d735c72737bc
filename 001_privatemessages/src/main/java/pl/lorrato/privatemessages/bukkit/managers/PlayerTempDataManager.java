package pl.lorrato.privatemessages.bukkit.managers;

import java.util.HashMap;
import java.util.Map;

import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;

/**
 * Keeps per-player temporary data keyed by player name. Every access locks the map itself, so
 * lookups and inserts from different threads never interleave.
 */
public class PlayerTempDataManager {
    /**
     * <p>HashMap containing player's temporary data, accessed under synchronization.<br>
     * String - player name<br>
     * PlayerTempData - data</p>
     */
    private Map<String, PlayerTempData> tempData = new HashMap<>();

    /**
     * Remove player's data from tempData list
     * @param data data to remove, as returned by getData
     */
    public void removeData(PlayerTempData data) {
        // The two-argument remove only drops the entry while it maps to this same data, so an
        // older object cannot remove newer data stored under the name.
        synchronized (tempData) {
            // Removing data that has no entry does nothing.
            tempData.remove(data.getPlayerName(), data);
        }
    }

    /**
     * Get player's tempData, creating and storing new data if none exists yet
     * @param playerName player name
     * @return PlayerTempData of given player.
     */
    public PlayerTempData getData(String playerName) {
        // Always returns the object stored under the name, so later changes are seen by every
        // caller.
        synchronized (tempData) {
            // The check and the insert stay under one lock, so two callers never create two
            // objects for one name.
            return tempData.computeIfAbsent(playerName, PlayerTempData::new);
        }
    }
}
