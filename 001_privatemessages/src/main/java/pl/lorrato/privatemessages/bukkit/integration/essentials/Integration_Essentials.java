/*
 * Wraps the Essentials plugin to answer vanish, ignore and reply-mode questions for private
 * messages. The Essentials instance is fetched once, when the object is built. Users are found by
 * name, trying the online player first and then the stored offline record, or by UUID when walking
 * every stored user. getAllIgnores builds a snapshot map from each known account name to the names
 * that account ignores.
 */
package pl.lorrato.privatemessages.bukkit.integration.essentials;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;

public class Integration_Essentials implements IVanishProvider, Listener {

    /**
     * Read once at construction, so Essentials must already be loaded by then; the cast assumes
     * the plugin registered under that name is Essentials.
     */
    private Essentials ess = (Essentials)Bukkit.getServer().getPluginManager().getPlugin("Essentials");

    public Integration_Essentials()
    {
    }
    
    /* 1 - reply to the last message recipient, 2 - reply to the last message sender */
    public int getReplyCommandMode()
    {
        // The Essentials setting chooses the mode: true gives 1 and false gives 2.
        return ess.getSettings().isLastMessageReplyRecipient() ? 1 : 2;
    }

    @Override
    public boolean isVanished(Player player)
    {
        if(ess.getUser(player).isVanished())
            return true;
        return false;
    }

    /**
     * The first argument is the player being ignored and the second is the one who ignores; if
     * either name cannot be resolved the answer is false.
     */
    public boolean isIgnored(String ignoredName, String ignoringName) {
      User ignoringUser = getUser(ignoringName);
      if (ignoringUser == null)
        return false;
      User ignoredUser = getUser(ignoredName);
      if (ignoredUser == null)
        return false;
      return ignoringUser.isIgnoredPlayer(ignoredUser);
    }

    private User getUser(String name) {
      // The online player is tried first; if that gives no user, the stored offline record is
      // looked up by name.
      User user = ess.getUser(Bukkit.getPlayer(name));
      if (user != null)
        return user; 
      return ess.getOfflineUser(name);
    }

    @SuppressWarnings("deprecation")
    private User getUser(UUID uuid) {
      return ess.getUser(uuid);
    }

    public Map<String, List<String>> getAllIgnores() {
      Map<String, List<String>> ignoredMap = new HashMap<>();
      // Walks every UUID Essentials has stored, so the cost grows with the whole user base and not
      // just with online players.
      for (UUID uuid : this.ess.getUserMap().getAllUniqueUsers()) {
        User user = getUser(uuid);
        if (user == null)
          continue; 
        String name = user.getLastAccountName();
        if (name == null)
          continue; 
        List<UUID> ignored_uuids = user._getIgnoredPlayers();
        // Users with no ignores get no key at all, so a missing key means an empty list.
        if (ignored_uuids == null || ignored_uuids.size() < 1)
          continue; 
        List<String> ignored_names = new ArrayList<>();
        for (UUID ignored_uuid : user._getIgnoredPlayers()) {
          User ignored_user = getUser(ignored_uuid);
          if (ignored_user == null)
            continue; 
          String last_account_name = ignored_user.getLastAccountName();
          // Repeated names are skipped, e.g. two ignored UUIDs whose last account name is both
          // "Steve" give one entry.
          if (last_account_name == null || ignored_names.contains(last_account_name))
            continue; 
          ignored_names.add(last_account_name);
        } 
        // If two users share a last account name, the later one overwrites the earlier key.
        ignoredMap.put(name, ignored_names);
      } 
      return ignoredMap;
    }
}
