package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Suggests help page numbers. The page count depends on the sender's permissions and is cached per
 * player for a short time, because tab completion fires on every keystroke.
 */
public class HelpCommandTabCompleter implements TabCompleter
{
    private final PrivateMessages plugin;

    // Cache entry stores total page count and the timestamp when it was computed
    private static final long CACHE_TTL_MS = 5000; // 5 seconds

    /**
     * A concurrent map, since completion requests can arrive on threads other than the main one.
     */
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    private static class CacheEntry
    {
        final int totalPages;
        final long timestamp;

        CacheEntry(int totalPages, long timestamp)
        {
            this.totalPages = totalPages;
            this.timestamp = timestamp;
        }
    }

    public HelpCommandTabCompleter(PrivateMessages plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Build a cache key for the sender. Use player UUID for players, null for console/others.
     */
    private String getSenderKey(CommandSender sender)
    {
        if(sender instanceof Player) return ((Player) sender).getUniqueId().toString();

        // A null key turns caching off for non-players, so their page count is recomputed on every
        // call.
        return null; // console / unknowns are not cached
    }

    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> completions = new ArrayList<>();

        if(!p.hasPermission("pm.help")) return completions;

        // Figure out cached totalPages for this sender (or recompute if absent/expired)
        String key = getSenderKey(p);
        CacheEntry ce = null;

        if(key != null) ce = this.cache.get(key);

        int totalPages;

        // A permission change can take up to CACHE_TTL_MS to show in the suggested page numbers.
        if(ce != null && (System.currentTimeMillis() - ce.timestamp) < CACHE_TTL_MS)
        {
            totalPages = ce.totalPages;
        }
        else
        {
            // Counts the help entries the sender can see, as HelpCommand lists them: pm.ignore
            // stands for two entries, pm.admin for three for a player and two for the console.
            int possible = 0;
            boolean isPlayer = p instanceof Player;

            if(p.hasPermission("pm.message")) possible++;
            if(isPlayer && p.hasPermission("pm.messageconsole")) possible++;
            if(p.hasPermission("pm.reply")) possible++;
            if(isPlayer && p.hasPermission("pm.ignore")) possible++;
            if(isPlayer && p.hasPermission("pm.ignore")) possible++;
            if(isPlayer && p.hasPermission("pm.read")) possible++;
            if(isPlayer && p.hasPermission("pm.clear")) possible++;
            if(isPlayer && p.hasPermission("pm.toggle")) possible++;
            if(isPlayer && p.hasPermission("pm.sound")) possible++;
            if(isPlayer && p.hasPermission("pm.tips")) possible++;
            if(isPlayer && p.hasPermission("pm.history")) possible++;
            if(isPlayer && p.hasPermission("pm.admin")) possible++;
            if(p.hasPermission("pm.admin")) possible++;
            if(p.hasPermission("pm.admin")) possible++;
            if(p.hasPermission("pm.delete")) possible++;
            if(p.hasPermission("pm.confirm")) possible++;
            if(p.hasPermission("pm.migrate")) possible++;
            if(p.hasPermission("pm.spy")) possible++;

            int entriesPerPage = plugin.getSettings().HELP_COMMAND_MAX_ENTRIES_PER_PAGE;

            // Guards the division below against zero or negative settings.
            if(entriesPerPage <= 0) entriesPerPage = 5;

            if(possible <= 0)
            {
                totalPages = 0;
            }
            else
            {
                // Ceiling division, so a partly filled last page still counts. For example, 11
                // entries at 5 per page gives (11 + 4) / 5 = 3 pages.
                totalPages = (possible + entriesPerPage - 1) / entriesPerPage;
            }

            // store only for clients with a player UUID
            if(key != null) this.cache.put(key, new CacheEntry(totalPages, System.currentTimeMillis()));
        }

        if(totalPages <= 0) return completions;

        // Suggest only page numbers: 1..totalPages, filtered by current partial input
        if(args.length == 0 || args.length == 1)
        {
            String prefix = (args.length == 0) ? "" : args[0];

            for(int i = 1; i <= totalPages; i++)
            {
                String s = String.valueOf(i);

                // Matching is by string prefix, so typing "1" with 12 pages suggests 1, 10, 11 and
                // 12.
                if(prefix.isEmpty() || s.startsWith(prefix)) completions.add(s);
            }
        }

        return completions;
    }
}
