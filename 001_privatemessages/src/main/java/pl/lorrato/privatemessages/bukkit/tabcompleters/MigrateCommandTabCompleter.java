/*
 * Completes the migrate command for senders with the migrate permission. The first two arguments
 * each complete player names, falling back to a placeholder hint when none are found. The third
 * offers a --force flag to senders holding the extra force permission.
 */
package pl.lorrato.privatemessages.bukkit.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class MigrateCommandTabCompleter implements TabCompleter
{
    private PrivateMessages instance;

    public MigrateCommandTabCompleter(PrivateMessages instance)
    {
        this.instance = instance;
    }



    @Override
    public List<String> onTabComplete(CommandSender p, Command cmd, String label, String[] args)
    {
        List<String> complete = new ArrayList<>();

        if(!p.hasPermission("pm.migrate")) return complete;

        if(args.length == 1)
        {
            complete = MainUtils.getApplicablePlayerCompletions(p, args[0]);

            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
        }
        else if(args.length == 2)
        {
            complete = MainUtils.getApplicablePlayerCompletions(p, args[1]);

            if(complete.size() == 0) complete.add(this.instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
        }
        else if(args.length == 3)
        {
            // Here complete is still the fresh empty list, so the size check always passes and the
            // flag depends only on the force permission.
            if(p.hasPermission("pm.migrate.force") && (complete.size() == 0)) complete.add("--force");
        }

        return complete;
    }
}
