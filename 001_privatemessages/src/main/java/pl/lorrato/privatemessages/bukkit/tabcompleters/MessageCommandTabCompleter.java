/*
 * Completes the message command: the first argument suggests recipient player names, falling back
 * to a placeholder hint when none are found. After that, only a hint for the message text is
 * suggested.
 */
package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class MessageCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public MessageCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList<>();

        if(!p.hasPermission("pm.message")) return complete;

        if(args.length == 1)
        {
            complete = MainUtils.getApplicablePlayerCompletions(p, args[0]);

            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
        }
        else if(args.length == 2)
        {
            // The message-text hint appears only while the second argument is still empty. Once
            // typing starts nothing is suggested, and third or later words get nothing either.
            if(args[1].length() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT);
        }

        return complete;
    }
}
