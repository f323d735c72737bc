// Stand-in of the PlaceholderAPI plugin for tests and local runs: the registry of expansions and the placeholder replacement.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]+)%");
    private static final Pattern RELATIONAL_PLACEHOLDER = Pattern.compile("%rel_([^%_\\s]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Registers the expansion under its lower-cased identifier, replacing any earlier one. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /**
     * Replaces each %identifier_params% whose identifier has a registered expansion with what its
     * onRequest returns; unknown identifiers and null answers leave the placeholder as it is.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Replaces each %rel_identifier_params% whose expansion is Relational with its
     * onPlaceholderRequest(one, two, params); others are left as they are.
     */
    public static String setRelationalPlaceholders(Player one, Player two, String text) {
        Matcher matcher = RELATIONAL_PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase());
            String value = expansion instanceof Relational ? ((Relational) expansion).onPlaceholderRequest(one, two, matcher.group(2)) : null;
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
