package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class ClearCommand implements SimpleCommand
{

	//ENG: Instance of PrivateMessages POL: Referencja do plugina PrivateMessages
    private PrivateMessages instance;

    public ClearCommand(PrivateMessages plugin)
    {
        //ENG: Reference to PrivateMessages plugin POL: Referencja do plugina PrivateMessages
        this.instance = plugin;
    }


	@Override
	public void execute(Invocation invocation) {

        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

		//Run the work as a scheduled task
        instance.getServer().getScheduler().buildTask( instance, () -> {

			//ENG: Check if the sender is a player
			if( !( sender instanceof Player ) )
			{
				//ENG: Send an information about necessity to be a player
				instance.getMessenger().send( sender, instance.getMessages().INFO_YOU_NOT_PLAYER );
				//ENG: End of task
				return;
			}

            //Command does not need any arguments
            if( args.length != 0 )
            {
				instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMCLEAR );
				return;
			}

			Player player = (Player) sender;

            //Clear messages, the ones not saved yet too
			instance.getManagers().getPendingMessagesManager().removePendingUnreadMessagesWithRecipient( player.getUsername() );
			instance.getStorage().removeUnreadMessagesWithRecipient( player.getUsername() );

            instance.getMessenger().send( sender, instance.getMessages().INFO_MESSAGES_CLEARED );

		} ).schedule();

	}

	@Override
	public boolean hasPermission( Invocation invocation )
	{
		CommandSource sender = invocation.source();
		return sender.hasPermission( "pm.clear" );
	}

}
