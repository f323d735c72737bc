/*
 * Sets an item meta's display name and lore either as Adventure components or as legacy strings
 * with & colour codes translated. The static block resolves the setter methods once by reflection.
 * Both setters use the component path only when both methods were found and components are
 * supplied. Otherwise, or when the reflective call throws, they fall back to the legacy setters.
 * Each setter returns the same meta it was given.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemCompatUtil {
    private static final boolean ADVENTURE_AVAILABLE;
    private static final Method ITEMMETA_SET_DISPLAYNAME_METHOD;
    private static final Method ITEMMETA_SET_LORE_METHOD;

    static {
        Method meta_displayname_method = null;
        Method meta_lore_method = null;
        Class<?> componentClass = null;

        try { // prefer customName(Component) when present
            componentClass = Class.forName("net.kyori.adventure.text.Component");
            meta_displayname_method = ItemMeta.class.getMethod("customName", componentClass);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {}

        if (meta_displayname_method == null) {
            try { // fall back to displayName(Component)
                componentClass = Class.forName("net.kyori.adventure.text.Component");
                meta_displayname_method = ItemMeta.class.getMethod("displayName", componentClass);
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {}
        }

        try {
            componentClass = Class.forName("net.kyori.adventure.text.Component");
            // lore(List) is looked up by its List parameter. The Component lookup before it throws
            // ClassNotFoundException when Adventure is absent, which leaves the lore method null.
            meta_lore_method = ItemMeta.class.getMethod("lore", List.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {}

        // Because both methods are required, a server that has only one of them uses legacy text
        // for both name and lore.
        ADVENTURE_AVAILABLE = meta_displayname_method != null && meta_lore_method != null;
        ITEMMETA_SET_DISPLAYNAME_METHOD = meta_displayname_method;
        ITEMMETA_SET_LORE_METHOD = meta_lore_method;
    }

    public static ItemMeta setDisplayName(ItemMeta meta, String legacyDisplayName, Object adventureComponent) {
        if (ADVENTURE_AVAILABLE && adventureComponent != null) {
            try {
                ITEMMETA_SET_DISPLAYNAME_METHOD.invoke(meta, adventureComponent);
                return meta;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (legacyDisplayName != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', legacyDisplayName));
        }

        return meta;
    }

    public static ItemMeta setLore(ItemMeta meta, List<String> legacyLore, List<?> adventureComponents) {
        // The list is handed to lore(List) unchanged, and no element types are checked here.
        if (ADVENTURE_AVAILABLE && adventureComponents != null) {
            try {
                ITEMMETA_SET_LORE_METHOD.invoke(meta, adventureComponents);
                return meta;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Each line is translated separately, so "&aHi" becomes "§aHi". A null legacyLore leaves
        // the existing lore untouched.
        if (legacyLore != null) {
            List<String> formatted_lore = new ArrayList<>();
            for (String line : legacyLore) {
                final String formatted_line = ChatColor.translateAlternateColorCodes('&', line);
                formatted_lore.add(formatted_line);
            }
            meta.setLore(formatted_lore);
        }

        return meta;
    }
}
