/*
 * Shows a paginated help listing built from the help blocks the sender's permissions unlock, and
 * offers page numbers as tab completions. Both execute overloads go through runCommandBody. It
 * parses the page and replays a player's cached page if it is under five seconds old; otherwise
 * showPage builds the page from getHelpEntries. suggest derives the page count from the same entry
 * list and caches it separately per player. Non-player sources have no cache key, so their pages
 * and counts are always rebuilt.
 */
package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class HelpCommand implements SimpleCommand {

    private PrivateMessages plugin;

    // Caching: command cache key is sender UUID string + ":" + page, value is the computed message lines;
    // tab cache key is sender UUID string, value is the computed page count
    private static final long CACHE_TTL_MS = 5000; // Cache TTL 5 seconds
    /**
     * Entries here are only replaced when the same player and page are rebuilt, never removed; an
     * old entry stays in the map and is skipped by the age check. Because a cached page is
     * replayed as is, permission or message changes can take up to CACHE_TTL_MS to show for that
     * player.
     */
    private final Map<String, CacheEntry> commandCache = new ConcurrentHashMap<>();
    private final Map<String, TabCacheEntry> tabCache = new ConcurrentHashMap<>();

    /**
     * Only players yield a key, their UUID string; any other source gets null, which turns caching
     * off in both runCommandBody and suggest.
     */
    private String getSenderKey(CommandSource sender) {
        if (sender instanceof Player) {
            return ((Player) sender).getUniqueId().toString();
        }
        return null;
    }

    private static class CacheEntry {
        final List<String> output;
        final long timestamp;
        CacheEntry(List<String> output, long timestamp) {
            this.output = output;
            this.timestamp = timestamp;
        }
    }

    private static class TabCacheEntry {
        final int totalPages;
        final long timestamp;
        TabCacheEntry(int totalPages, long timestamp) {
            this.totalPages = totalPages;
            this.timestamp = timestamp;
        }
    }
	
	public HelpCommand(PrivateMessages instance) {
		this.plugin = instance;
	}
	
    @Override
    public boolean hasPermission(final Invocation invocation) {
        return invocation.source().hasPermission("pm.help");
    }

    private void runCommandBody(CommandSource sender, String[] args) {
        // Checked again here because the execute(CommandSource) overload reaches this method
        // without passing through hasPermission.
        if (!sender.hasPermission("pm.help")) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_NO_PERMISSION);
            return;
        }
        // determine page
        int page = 1;
        // A non-numeric first argument ends the command here. A numeric one out of range, such as
        // 0 or -2, passes and is rejected in showPage.
        if (args.length > 0) {
            try {
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                plugin.getMessenger().send(sender, plugin.getMessages().INFO_INVALID_NUMBER);
                return;
            }
        }

        // Check cache only for valid Player senders
        String baseKey = getSenderKey(sender);
        String cacheKey = null;
        CacheEntry cached = null;
        if (baseKey != null) {
            // Each page is cached separately under a key such as "<uuid>:2". Invalid pages never
            // reach the put in showPage, so their lookups always miss.
            cacheKey = baseKey + ":" + page;
            cached = commandCache.get(cacheKey);
            if (cached != null) {
                // An age below 5000 ms serves the stored lines. At or past that limit, the page is
                // rebuilt and the entry overwritten.
                long age = System.currentTimeMillis() - cached.timestamp;
                if (age < CACHE_TTL_MS) {
                    plugin.getMessenger().send(sender, cached.output);
                    return;
                }
            }
        }

        showPage(sender, page, cacheKey, getHelpEntries(sender));
    }

    /**
     * The help entries the sender may see, in page order; /pmhelp and its page suggestions both
     * count these.
     */
    private List<List<String>> getHelpEntries(CommandSource sender) {
        // Each granted permission adds one help block in a fixed order, while pm.ignore adds two
        // and pm.admin two, or three for a player. Player-only blocks are skipped for other
        // sources, so the console gets a shorter list.
        List<List<String>> helpEntries = new ArrayList<>();
        if (sender.hasPermission("pm.message")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_MESSAGE);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.messageconsole")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_MESSAGECONSOLE);
        }
        if (sender.hasPermission("pm.messageproxyconsole")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_MESSAGEPROXYCONSOLE);
        }
        if (sender.hasPermission("pm.reply")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_REPLY);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.ignore")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_IGNORE);
            helpEntries.add(plugin.getMessages().HELP_COMMAND_IGNORED);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.read")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMREAD);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.clear")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMCLEAR);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.toggle")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMTOGGLE);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.sound")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMSOUND);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.tips")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMTIPS);
        }
        if ((sender instanceof Player) && sender.hasPermission("pm.history")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMHISTORY);
        }
        if (sender.hasPermission("pm.admin")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMADMIN);
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMRELOAD);
            if ((sender instanceof Player))
                helpEntries.add(plugin.getMessages().HELP_COMMAND_PMHISTORY_ADMIN);
        }
        if (sender.hasPermission("pm.delete")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMDELETE);
        }
        if (sender.hasPermission("pm.confirm")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMCONFIRM);
        }
        if (sender.hasPermission("pm.migrate")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMMIGRATE);
        }
        if (sender.hasPermission("pm.spy")) {
            helpEntries.add(plugin.getMessages().HELP_COMMAND_PMSPY);
        }
        return helpEntries;
    }

    private void showPage(CommandSource sender, int page, String cacheKey, List<List<String>> helpEntries) {

    // Pagination config
        int maxPerPage = plugin.getSettings().HELP_COMMAND_MAX_ENTRIES_PER_PAGE;
        // A configured size of zero or less falls back to 5, which also keeps the page-count
        // division below from dividing by zero.
        if (maxPerPage <= 0) maxPerPage = 5;
        // With no blocks there are no pages, so a dedicated reply is sent instead of the
        // invalid-number one.
        if (helpEntries.isEmpty()) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_NO_HELP_ENTRIES);
            return;
        }
        int total = helpEntries.size();
        // The page count is a ceiling division: 12 blocks at 5 per page gives (12 + 4) / 5 = 3
        // pages. Page 3 then covers indexes 10 up to min(15, 12) = 12, the last two blocks.
        int totalPages = (total + maxPerPage - 1) / maxPerPage;
        if (page < 1 || page > totalPages) {
            plugin.getMessenger().send(sender, plugin.getMessages().INFO_INVALID_NUMBER);
            return;
        }
        int from = (page - 1) * maxPerPage;
        int to = Math.min(from + maxPerPage, total);
        List<String> out = new ArrayList<>();
        // Header lines get the current and total page numbers, each chosen block is appended
        // whole, and the footer closes the page.
        for (String line : plugin.getMessages().INFO_HELP_HEADER) {
            out.add(line.replaceAll("<number>", String.valueOf(page))
                        .replaceAll("<totalpages>", String.valueOf(totalPages)));
        }
        for (List<String> entry : helpEntries.subList(from, to)) {
            plugin.getLogger().debug("Adding help entry to output: " + entry.toString());
            out.addAll(entry);
        }
        out.addAll(plugin.getMessages().INFO_HELP_FOOTER);

        // store in cache for Players only
        if (cacheKey != null) {
            // Only a page that passed validation is cached, and a copy of the output is stored.
            commandCache.put(cacheKey, new CacheEntry(new ArrayList<>(out), System.currentTimeMillis()));
        }

        plugin.getMessenger().send(sender, out);
    }

    @Override
    public void execute(final Invocation invocation) {
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();
        runCommandBody(sender, args);
    }

    /**
     * Shows the first help page to the given sender without an Invocation object.
     */
    public void execute(CommandSource sender) {
        // Runs with no arguments, meaning page 1, and still goes through the pm.help check and the
        // player cache in runCommandBody.
        runCommandBody(sender, new String[0]);
    }

    @Override
    public List<String> suggest(final Invocation invocation) {
        final List<String> completions = new ArrayList<>();
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();
        if (!sender.hasPermission("pm.help")) return completions;
        // Use TTL-backed tabCache for the page count
        String key = getSenderKey(sender);
        TabCacheEntry ce = null;
        if (key != null) ce = tabCache.get(key);
        int totalPages;
        // This cache holds only the page count and is separate from the page cache, so a fresh
        // count here does not imply a cached page.
        if (ce != null && System.currentTimeMillis() - ce.timestamp < CACHE_TTL_MS) {
            totalPages = ce.totalPages;
        } else {
            int entries = getHelpEntries(sender).size();
            int maxPerPage = plugin.getSettings().HELP_COMMAND_MAX_ENTRIES_PER_PAGE;
            if (maxPerPage <= 0) maxPerPage = 5;
            // Zero blocks gives zero pages, matching showPage, which then refuses every page, so
            // nothing is suggested.
            if (entries <= 0) totalPages = 0;
            else totalPages = (entries + maxPerPage - 1) / maxPerPage;
            if (key != null) tabCache.put(key, new TabCacheEntry(totalPages, System.currentTimeMillis()));
        }
        if (totalPages <= 0) return completions;
        // Page numbers are suggested only for the first argument, filtered by the typed prefix:
        // with 12 pages and prefix "1", this yields 1, 10, 11 and 12.
        if (args.length == 0 || args.length == 1) {
            String prefix = args.length == 0 ? "" : args[0];
            for (int i = 1; i <= totalPages; i++) {
                String s = String.valueOf(i);
                if (prefix.isEmpty() || s.startsWith(prefix)) {
                    completions.add(s);
                }
            }
        }
        return completions;
    }
}
