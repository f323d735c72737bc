/*
 * Completes the ignore command's single argument with player names for senders holding the ignore
 * permission. Later arguments get no suggestions.
 */
package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class IgnoreCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public IgnoreCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList();

        if(!p.hasPermission("pm.ignore")) return complete;

        if(args.length == 1)
        {
            complete = MainUtils.getApplicablePlayerCompletions(p, args[0]);

            // When no completion is found, a placeholder hint is shown so the list is never empty.
            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
        }

        return complete;
    }
}
