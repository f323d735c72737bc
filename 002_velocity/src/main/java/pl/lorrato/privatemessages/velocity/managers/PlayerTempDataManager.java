package pl.lorrato.privatemessages.velocity.managers;

import java.util.HashMap;
import java.util.Map;

import pl.lorrato.privatemessages.velocity.data.PlayerTempData;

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
     * Add player's data to tempData list
     * @param playerName player name
     * @param data PlayerTempData containing data
     */
    public void addData(String playerName, PlayerTempData data) {
        synchronized (tempData) {
            tempData.put(playerName, data);
        }
    }

    /**
     * Remove player's data from tempData list
     * @param playerName player name
     */
    public void removeData(String playerName) {
        synchronized (tempData) {
            // Removing a name that has no entry does nothing.
            if (tempData.containsKey(playerName)) {
                tempData.remove(playerName);
            }
        }
    }

    /**
     * Get player's tempData, creating and storing new data if none exists yet
     * @param playerName player name
     * @return PlayerTempData of given player.
     */
    public PlayerTempData getData(String playerName) {
        synchronized (tempData) {
            if (tempData.containsKey(playerName)) {
                return tempData.get(playerName);
            }
            PlayerTempData data = new PlayerTempData(playerName);
            // addData locks the same map again. Java monitors are reentrant, so this cannot
            // deadlock. The check and the insert stay under one lock, so two callers never create
            // two objects for one name.
            addData(playerName, data);
            return data;
        }
    }
}
