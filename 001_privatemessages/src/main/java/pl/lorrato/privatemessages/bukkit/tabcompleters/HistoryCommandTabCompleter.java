/*
 * Suggests arguments for the history command. Any sender with the history permission gets
 * player-name completions for the first two arguments. Only admins also get the "*" wildcard and
 * the -query mode, whose filter arguments follow the delete command's grammar shifted one position
 * right, so each index checked here is one higher than in that completer. Non-admins get nothing
 * from the third argument on.
 */
package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class HistoryCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public HistoryCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList<>();

        if(!p.hasPermission("pm.history")) return complete;

        if(args.length == 1)
        {
            // The list returned here is replaced wholesale and then appended to below, so the code
            // relies on it being modifiable.
            complete = MainUtils.getApplicablePlayerCompletions(p, args[0]);

            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

            if(p.hasPermission("pm.admin"))
            {
                // Admins may enter "*" to cover every player or "-query" to switch to a filtered
                // lookup.
                complete.add("*");
                complete.add("-query");
            }
        }
        else if(args.length == 2)
        {
            complete = MainUtils.getApplicablePlayerCompletions(p, args[1]);

            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

            if(p.hasPermission("pm.admin"))
            {
                // "-q" is accepted as a short form of -query. In query mode the second argument
                // may be a filter keyword or a selector, so both kinds of hint are added to the
                // name completions.
                if(args[0].equalsIgnoreCase("-query") || args[0].equalsIgnoreCase("-q"))
                {
                    complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));

                    complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
                    complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
                    complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
                }
                else
                {
                    // Outside query mode "*" is offered as the second player next to the name
                    // completions.
                    complete.add("*");
                }
            }
        }
        else if(args.length == 3 && p.hasPermission("pm.admin"))
        {
            if(args[1].equalsIgnoreCase("before") || args[1].equalsIgnoreCase("after") || args[1].equalsIgnoreCase("since") || args[1].equalsIgnoreCase("to"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            }
            else if(args[1].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            }
            else if(!MainUtils.isInteger(args[1]) && !args[1].equalsIgnoreCase("ALL"))
            {
                complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
            }
        }
        else if(args.length == 4 && p.hasPermission("pm.admin"))
        {
            if(args[2].equalsIgnoreCase("before") || args[2].equalsIgnoreCase("after") || args[2].equalsIgnoreCase("since") || args[2].equalsIgnoreCase("to"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            }
            else if(args[2].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            }
            else if(args[1].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
            }
        }
        else if(args.length == 5 && p.hasPermission("pm.admin"))
        {
            // For "-query <selector> range <start>", the fifth argument is the end of the range.
            if(args[2].equalsIgnoreCase("range")) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
        }

        return complete;
    }
}
