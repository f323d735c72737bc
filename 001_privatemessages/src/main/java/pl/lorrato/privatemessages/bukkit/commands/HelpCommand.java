/*
 * Builds a paginated help listing that shows only the entries whose permissions the sender holds,
 * and caches each player's rendered page for a short time. execute parses an optional page number
 * and returns a fresh cached page if there is one. Otherwise it collects entry blocks from the
 * plugin's messages, slices out one page, wraps it in header and footer lines, sends it and stores
 * it. The cache key is the player's UUID plus the page number; console senders skip the cache. The
 * no-argument overload passes an empty array, which selects page 1.
 */
package pl.lorrato.privatemessages.bukkit.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class HelpCommand {
    private PrivateMessages plugin;

    // Cache TTL in milliseconds (5 seconds)
    private static final long CACHE_TTL_MS = 5000;
    /**
     * Entries are only overwritten, never removed, so the map holds at most one entry per player
     * and requested page. A cached page is replayed without rechecking the entry permissions, so a
     * permission change shows only after the TTL lapses.
     */
    private final Map<String, CacheEntry> helpCache = new ConcurrentHashMap<>();

    public HelpCommand(PrivateMessages plugin) {
        this.plugin = plugin;
    }

    /**
     * The null returned for non-players tells execute to skip both the cache lookup and the cache
     * store.
     */
    private String getSenderKey(CommandSender sender) {
        if (sender instanceof Player) {
            return ((Player) sender).getUniqueId().toString();
        } else {
            return null; // Console cannot be cached
        }
    }

    /**
     * Pairs a rendered page with the wall-clock millis it was built at, so freshness is judged
     * against CACHE_TTL_MS when it is read.
     */
    private static class CacheEntry {
        final List<String> output;
        final long timestamp;

        CacheEntry(List<String> output, long timestamp) {
            this.output = output;
            this.timestamp = timestamp;
        }
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("pm.help")) {
            int page = 1;
            if (args.length > 0) {
                try {
                    // A non-numeric argument such as "abc" ends the command with the
                    // invalid-number message. Numeric pages that are out of range are rejected
                    // later, once the page count is known.
                    page = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_INVALID_NUMBER);
                    return;
                }
            }

            // Check cache for Player senders
            String baseKey = getSenderKey(sender);
            String cacheKey = null;
            CacheEntry cached = null;
            if (baseKey != null) {
                // For example, the key is the UUID followed by ":2" for page 2, so each page is
                // cached separately.
                cacheKey = baseKey + ":" + page;
                cached = helpCache.get(cacheKey);
                if (cached != null) {
                    long age = System.currentTimeMillis() - cached.timestamp;
                    // A page built at t=1000 is served from cache up to t=5999. At t=6000 it is
                    // rebuilt, and the put below replaces the stale entry.
                    if (age < CACHE_TTL_MS) {
                        plugin.getMessenger().sendMessage(sender, cached.output);
                        return;
                    }
                }
            }

            // Entries that need a player are hidden from the console even when it holds the
            // permission.
            boolean senderIsPlayer = sender instanceof Player;

            // Collect help entries based on permissions
            List<List<String>> helpEntries = new ArrayList<>();

            if (sender.hasPermission("pm.message"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_MESSAGE);
            if (senderIsPlayer && sender.hasPermission("pm.messageconsole"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_MESSAGECONSOLE);
            if (sender.hasPermission("pm.reply"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_REPLY);

            if (senderIsPlayer && sender.hasPermission("pm.ignore")) {
                helpEntries.add(plugin.getMessages().HELP_COMMAND_IGNORE);
                helpEntries.add(plugin.getMessages().HELP_COMMAND_IGNORED);
            }

            if (senderIsPlayer && sender.hasPermission("pm.read"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMREAD);
            if (senderIsPlayer && sender.hasPermission("pm.clear"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMCLEAR);
            if (senderIsPlayer && sender.hasPermission("pm.toggle"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMTOGGLE);
            if (senderIsPlayer && sender.hasPermission("pm.sound"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMSOUND);
            if (senderIsPlayer && sender.hasPermission("pm.tips"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMTIPS);
            if (senderIsPlayer && sender.hasPermission("pm.history"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMHISTORY);

            // Admins also get the admin history entry, but only when the sender is a player.
            if (sender.hasPermission("pm.admin")) {
                if (senderIsPlayer)
                    helpEntries.add(plugin.getMessages().HELP_COMMAND_PMHISTORY_ADMIN);
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMADMIN);
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMRELOAD);
            }

            if (sender.hasPermission("pm.delete"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMDELETE);
            if (sender.hasPermission("pm.confirm"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMCONFIRM);
            if (sender.hasPermission("pm.migrate"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMMIGRATE);
            if (sender.hasPermission("pm.spy"))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMSPY);

            // Load pagination settings from config
            int maxPerPage = plugin.getSettings().HELP_COMMAND_MAX_ENTRIES_PER_PAGE;
            // Keeps the divisor below positive. A configured value of 0 or less falls back to 5
            // entries per page.
            if (maxPerPage <= 0)
                maxPerPage = 5;

            // Checked before the page count, because zero entries would give zero pages and reject
            // every page number.
            if (helpEntries.isEmpty()) {
                plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_HELP_ENTRIES);
                return;
            }

            int total = helpEntries.size();
            // Ceiling division: 12 entries at 5 per page gives (12+4)/5 = 3 pages.
            int totalPages = (total + maxPerPage - 1) / maxPerPage;

            // Page 0, negative pages and pages past the last are all rejected here.
            if (page < 1 || page > totalPages) {
                plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_INVALID_NUMBER);
                return;
            }

            int from = (page - 1) * maxPerPage;
            // For page 3 of 12 entries at 5 per page, from is 10 and to is min(15, 12) = 12, so
            // the last page holds 2 entries.
            int to = Math.min(from + maxPerPage, total);

            List<String> out = new ArrayList<>();

            // Header replacements
            for (String line : plugin.getMessages().INFO_HELP_HEADER) {
                out.add(line.replaceAll("<number>", String.valueOf(page))
                        .replaceAll("<totalpages>", String.valueOf(totalPages)));
            }

            // Load help entries for this page
            String dateTimeFormats = String.join(", ", plugin.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN);
            // Each entry is a block of lines. The date-time placeholder is filled with the
            // configured formats joined by ", ".
            for (List<String> entry : helpEntries.subList(from, to))
                for (String line : entry)
                    out.add(line.replace("<datetimeformat>", dateTimeFormats));

            // Footer message
            out.addAll(plugin.getMessages().INFO_HELP_FOOTER);

            // Save to cache for Player senders
            if (cacheKey != null) {
                // A copy is cached, so the stored page is separate from the list that is sent.
                helpCache.put(cacheKey, new CacheEntry(new ArrayList<>(out), System.currentTimeMillis()));
            }
            // Print final message to the player or console
            plugin.getMessenger().sendMessage(sender, out);

        } else {
            // Reached when the sender lacks pm.help; the cache is never consulted in that case.
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
        }
    }

    public void execute(CommandSender sender) {
        execute(sender, new String[0]);
    }
}
