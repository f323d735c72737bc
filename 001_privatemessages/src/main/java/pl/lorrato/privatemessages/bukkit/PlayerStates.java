/*
 * Tracks which GUI step each player is in through one shared static map, written by setState and
 * read by getState.
 */
package pl.lorrato.privatemessages.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PlayerStates {

	public static volatile Map<Player, State> playerStates = new HashMap<Player, State>();
	
	public enum State {
		IDLE,
		WAITING_MESSAGES_HISTORY,
		WAITING_MESSAGE_ACTIONS,
		WAITING_SOUND_INVENTORY,
		WAITING_SOUND_DETAILS_INVENTORY,
		SWITCHING_INVENTORY,
		CLOSING_GUI
	}
	
	public synchronized static void setState(Player p, State s) {
		playerStates.put(p, s);
	}
	
	/**
	 * Returns null for a player whose state was never set.
	 */
	public static State getState(Player p) {
		return playerStates.get(p);
	}
	
	
}
