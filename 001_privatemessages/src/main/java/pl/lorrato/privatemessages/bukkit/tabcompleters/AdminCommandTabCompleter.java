/*
 * Suggests arguments for the admin command by walking the typed argument array position by
 * position, offering only actions the sender has permission for. The second argument completes
 * player names from online-player suggestions merged with every nick that has stored settings. The
 * fourth and fifth arguments depend on the chosen player action. Any case that matches no branch
 * falls through to the shared silent-flag suggestions at the end.
 */
package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class AdminCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public AdminCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList();

        // Senders without the base admin permission get an empty list, so none of the nested
        // action permission checks below are reached.
        if(!p.hasPermission("pm.admin")) return complete;

        if(args.length == 1)
        {
            if(p.hasPermission("pm.admin.player")) complete.add("player");
        }
        else if(args.length >= 2)
        {
            String arg1 = args[0];

            if(arg1.equalsIgnoreCase("player"))
            {
                if(args.length == 2)
                {
                    final List<String> completions = MainUtils.getApplicablePlayerCompletions(p, args[1]);

                    // Adds nicks known only from stored settings, such as players who are offline,
                    // filtered by a case-insensitive prefix: typing "ab" keeps "Abby" but drops
                    // "Bob". The contains check stops a name that is also online from appearing
                    // twice.
                    for(String nick : this.instance.getManagers().getPlayerSettingsManager().getAllSettings().keySet())
                    {
                        if((args[1] == null || args[1].isEmpty() || nick.toLowerCase().startsWith(args[1].toLowerCase())) && !completions.contains(nick)) completions.add(nick);
                    }

                    // An empty result is replaced by a placeholder hint rather than being returned
                    // empty.
                    if(completions.size() == 0) completions.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

                    return completions;
                }
                else if(args.length == 3)
                {
                    if(p.hasPermission("pm.admin.player.clear")) complete.add("clear");
                    if(p.hasPermission("pm.admin.player.ignore")) complete.add("ignore");
                    if(p.hasPermission("pm.admin.player.spy")) complete.add("spy");
                    if(p.hasPermission("pm.admin.player.tips")) complete.add("tips");
                    if(p.hasPermission("pm.admin.player.toggle")) complete.add("toggle");
                    if(p.hasPermission("pm.admin.player.sound")) complete.add("sound");

                    // If the sender holds none of the six action permissions, the placeholder hint
                    // is shown in place of an empty list.
                    if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

                    return complete;
                }
                else if(args.length >= 4)
                {
                    // Lower-cased once so the action comparisons below are case-insensitive, like
                    // the equalsIgnoreCase check on the first argument.
                    String arg2 = args[2].toLowerCase();

                    if(arg2.equals("ignore"))
                    {
                        if(args.length == 4)
                        {
                            complete.add("add");
                            complete.add("remove");

                            return complete;
                        }
                        else if(args.length == 5)
                        {
                            // The fifth argument of ignore add or remove is the player to add or
                            // remove.
                            final List<String> completions = MainUtils.getApplicablePlayerCompletions(p, args[4]);

                            if(completions.size() == 0) completions.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

                            return completions;
                        }
                    }

                    if((arg2.equals("spy") || arg2.equals("tips") || arg2.equals("toggle")) && args.length == 4)
                    {
                        complete.add("on");
                        complete.add("off");

                        return complete;
                    }

                    if(arg2.equals("sound") && args.length == 4)
                    {
                        Set<String> suggestions = new HashSet<>();
                        suggestions.add("on");
                        suggestions.add("off");

                        // Sound configuration IDs are offered alongside on and off. The HashSet
                        // drops duplicate strings but keeps no order, so the order of suggestions
                        // can vary.
                        this.instance.getManagers().getSoundConfigurationsManager().getConfigurationMap().keySet().forEach(id -> suggestions.add(String.valueOf(id)));

                        if(suggestions.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_NUMBER);
                        else complete.addAll(suggestions);

                        return complete;
                    }
                }
            }
        }

        // Reached whenever no branch returned. For example "player Steve clear" has four arguments
        // and no matching branch, so it gets -s and -silent, as does a sixth argument after
        // ignore.
        if(args.length >= 2)
        {
            complete.add("-s");
            complete.add("-silent");
        }

        return complete;
    }
}
