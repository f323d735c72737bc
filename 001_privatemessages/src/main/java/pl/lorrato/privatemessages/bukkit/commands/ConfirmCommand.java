package pl.lorrato.privatemessages.bukkit.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;

public class ConfirmCommand {

    private PrivateMessages instance;
    
    public ConfirmCommand(PrivateMessages plugin){
        instance = plugin;
    }
    
    public void execute(CommandSender sender, String [] args){
        if (!sender.hasPermission("pm.confirm")) {
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
            return;
        }
        
        if (args.length < 1) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMCONFIRM);
            return;
        }
        
        switch (args[0].toUpperCase()) {
            case "DELETE":
                proceedDeletion(sender);
            break;
            default:
                instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_PMCONFIRM);
            break;
        }
    }
    
    private void proceedDeletion(CommandSender sender) {
        if (!sender.hasPermission("pm.delete")) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }
        
        PlayerTempData tempData = null;
        ConsoleSenderTempData consoleTempData = null;
        List<Message> messages;
        
        if (sender instanceof Player) {
            Player player = (Player) sender;
            tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getName());
            messages = tempData.getMessagesAwaitingDeletionConfirmation();
        } else {
            consoleTempData = instance.getConsoleSenderTempData();
            messages = consoleTempData.getMessagesAwaitingDeletionConfirmation();
        }
        
        if (messages == null) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_DELETE_CONFIRMATION_NO_MESSAGES);
            return;
        }
        
        instance.getStorage().deleteMessages(messages);
        instance.getMessenger().sendMessage(
            sender,
            instance.getMessages().INFO_MESSAGES_DELETED.replaceAll("<number>", String.valueOf(messages.size()))
        );
        
        if (tempData != null) {
            tempData.setMessagesAwaitingDeletionConfirmation(null);
        }
        
        if (consoleTempData != null) {
            consoleTempData.setMessagesAwaitingDeletionConfirmation(null);
        }
    }
    
}
