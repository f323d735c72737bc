// Stand-in for Bukkit's Location: only passed from getLocation() to playSound().
package org.bukkit;

/**
 * Has no world or coordinates, unlike Bukkit's Location.
 */
public class Location {
}
