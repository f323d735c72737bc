/*
 * Creates a Bukkit inventory whose title is an Adventure component when the server supports it,
 * otherwise a legacy string title with & colour codes translated. The static block looks up
 * Bukkit.createInventory(InventoryHolder, int, Component) once by reflection. createInventory
 * invokes it as a static call with a null receiver when it was found and a component is supplied,
 * and falls back to the String overload otherwise.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class InvCompatUtil {
    private static final boolean ADVENTURE_AVAILABLE;
    private static final Method CREATE_INVENTORY_METHOD;
    static {
        boolean found = false;
        Method method = null;
        
        try {
            final Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
            method = Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, componentClass);
            found = true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {}
        ADVENTURE_AVAILABLE = found;
        CREATE_INVENTORY_METHOD = method;
    }
    
    public static Inventory createInventory(InventoryHolder invHolder, int size, String legacyTitle, Object adventureComponent) {
        if(ADVENTURE_AVAILABLE && adventureComponent != null) {
            try {
                return (Inventory) CREATE_INVENTORY_METHOD.invoke(null, invHolder, size, adventureComponent);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        // Returns null when the component path was not taken or failed and legacyTitle is null, so
        // callers must handle a missing inventory.
        if(legacyTitle != null) {
            return Bukkit.createInventory(invHolder, size, ChatColor.translateAlternateColorCodes('&', legacyTitle));
        }
        
        return null;
    }
}
