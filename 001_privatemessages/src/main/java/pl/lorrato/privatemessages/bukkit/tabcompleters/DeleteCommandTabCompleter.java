/*
 * Suggests arguments for the delete command, which selects messages either by a date filter
 * keyword or by a name or ID selector followed by such a keyword. Most suggestions are placeholder
 * hints from the messages config describing what to type. They are chosen by the argument count
 * and by which earlier argument holds the filter keyword, so every keyword check looks one
 * position further right once a selector comes first.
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

public class DeleteCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public DeleteCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList<>();

        // Without the delete permission, nothing is suggested at any position.
        if(!p.hasPermission("pm.delete")) return complete;

        if(args.length == 1)
        {
            complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));

            complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
            complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
            complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
            complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
        }
        else if(args.length == 2)
        {
            // After a one-sided date keyword the second argument is a single datetime; after RANGE
            // it is the start of the range.
            if(args[0].equalsIgnoreCase("before") || args[0].equalsIgnoreCase("after") || args[0].equalsIgnoreCase("since") || args[0].equalsIgnoreCase("to"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            }
            else if(args[0].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            }
            else if(!MainUtils.isInteger(args[0]) && !args[0].equalsIgnoreCase("ALL"))
            {
                complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE"));
            }
        }
        else if(args.length == 3)
        {
            if(args[1].equalsIgnoreCase("before") || args[1].equalsIgnoreCase("after") || args[1].equalsIgnoreCase("since") || args[1].equalsIgnoreCase("to"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            }
            else if(args[1].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            }
            else if(args[0].equalsIgnoreCase("range"))
            {
                complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
            }
        }
        else if(args.length == 4)
        {
            // A selector, RANGE and a start datetime have been given, so the fourth argument is
            // the end of the range.
            if(args[1].equalsIgnoreCase("range")) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
        }

        return complete;
    }
}
