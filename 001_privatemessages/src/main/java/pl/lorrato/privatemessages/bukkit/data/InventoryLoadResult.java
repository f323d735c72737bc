/*
 * The outcome of loading an inventory: either success or inaccessible player settings.
 */
package pl.lorrato.privatemessages.bukkit.data;

public enum InventoryLoadResult {
    SUCCESS, PLAYER_SETTINGS_INACCESSIBLE
}
