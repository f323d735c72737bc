package pl.lorrato.privatemessages.bukkit.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class ClearCommand {

    private PrivateMessages instance;
    
    public ClearCommand(PrivateMessages plugin){
        instance = plugin;
    }
    
    public void execute(CommandSender sender, String[] args){
        if (!sender.hasPermission("pm.clear")){
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
            return;
        }
        
        if (!(sender instanceof Player)){
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }
        
        if (args.length != 0){
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().HELP_COMMAND_PMCLEAR);
            return;
        }
        
        Player player = (Player) sender;
        
        instance.getManagers().getPendingMessagesManager().removePendingUnreadMessagesWithRecipient(player.getName());
        PrivateMessages.get().getStorage().removeUnreadMessagesWithRecipient(player.getName());
        instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_MESSAGES_CLEARED);
    }
    
}
