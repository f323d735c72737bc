package pl.lorrato.privatemessages.bukkit.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;
import pl.lorrato.privatemessages.bukkit.utils.StringUtils;

public class DeleteCommand {

    private PrivateMessages instance;
    
    public DeleteCommand(PrivateMessages plugin){
        instance = plugin;
    }
    
    public void execute(CommandSender sender, String[] args){
        if (!sender.hasPermission("pm.delete")){
            instance.getMessenger().sendMessage(sender, PrivateMessages.get().getMessages().INFO_NO_PERMISSION);
            return;
        }
        
        if (args.length < 1){
            sendHelp(sender); 
            return;
        }
        
        StringBuilder expression = new StringBuilder();
        
        for (int i = 0; i < args.length; i++){
            expression.append(args[i]);
            
            if (i+1 < args.length)
                expression.append(" ");
        }
        
        MessagesRetrievalResult result = MainUtils.getMessagesMatchingExpression(expression.toString());
        
        if (result.hasError()){
            switch (result.getError()) {
                case INVALID_DATETIME_FORMAT:
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT
                    .replaceAll("<format>", StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
                    break;
                case INVALID_EXPRESSION:
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_EXPRESSION);
                    break;
                case INVALID_MESSAGE_ID:
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID);
                    break;
                default:
                    break;
            }
            return;
        }
        
        List<Message> messages = result.getMessages();
        
        if (messages.isEmpty()) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_DELETE_NO_MESSAGES);
            return;
        }
        
        if (instance.getSettings().MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getName());
                tempData.setMessagesAwaitingDeletionConfirmation(messages);
            } else {
                instance.getConsoleSenderTempData().setMessagesAwaitingDeletionConfirmation(messages);
            }
            
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_DELETE_CONFIRMATION_REQUIRED
            .replaceAll("<number>", String.valueOf(messages.size())));
        } else {
            instance.getStorage().deleteMessages(messages);
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_DELETED
            .replaceAll("<number>", String.valueOf(messages.size())));
        }
    }
    
    private void sendHelp(CommandSender sender) {
        for (String line : instance.getMessages().HELP_COMMAND_PMDELETE) {
            instance.getMessenger().sendMessage(sender, line.replaceAll(
            "<datetimeformat>",
            StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
        }
    }
    
}
