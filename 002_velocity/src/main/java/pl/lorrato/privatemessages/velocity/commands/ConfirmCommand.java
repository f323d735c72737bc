package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.velocity.data.PlayerTempData;

//ENG: /pmconfirm command

//POL: Komenda /pmconfirm
public class ConfirmCommand implements SimpleCommand
{

	//ENG: Instance of PrivateMessages POL: Referencja do plugina PrivateMessages
    private PrivateMessages instance;

    public ConfirmCommand(PrivateMessages plugin)
    {
        //ENG: Reference to PrivateMessages plugin POL: Referencja do plugina PrivateMessages
        this.instance = plugin;
    }

	@Override
	public void execute(Invocation invocation) {

        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

		//Command requires an argument
		if( args.length < 1 )
        {
			instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMCONFIRM );
			return;
		}

		//Run the work as a scheduled task
		instance.getServer().getScheduler().buildTask( instance, () ->
			{

                // Matching is case-insensitive through upper-casing; only "DELETE" is handled.
                switch( args[0].toUpperCase() )
                {

                    case "DELETE":
                        proceedDeletion( sender );
                        break;

					default:
						instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMCONFIRM );
						break;

				}

			} ).schedule();

	}

	@Override
	public List<String> suggest( Invocation invocation )
	{
        String[] args = invocation.arguments();
		List<String> complete = new ArrayList<>();
        CommandSource sender = invocation.source();
		// Suggestions appear only for the first word, and only to senders who may delete.
		if( args.length <= 1 )
        {
			if( sender.hasPermission( "pm.delete" ) )
				complete.add( "delete" );
		}
		return complete;
	}

	@Override
	public boolean hasPermission( Invocation invocation )
	{
		CommandSource sender = invocation.source();
		return sender.hasPermission( "pm.confirm" );
	}

	//REGION Command Execution

    private void proceedDeletion( CommandSource sender )
    {

		//ENG: Check the sender permission POL: Sprawdz uprawnienia gracza
        if( !sender.hasPermission( "pm.delete" ) )
        {
			//ENG: Send an information about a lack of permissions
			instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
			//ENG: End of task POL: Zakoncz wykonywanie
			return;
		}

		//Check if there are messages awaiting deletion confirmation
		PlayerTempData tempData = null;
		ConsoleSenderTempData consoleTempData = null;
		List<Message> messages;

        // Players use per-name temp data and every other source shares one console record;
        // tempData is assumed non-null for any player.
        if( sender instanceof Player player )
        {
			tempData = instance.getManagers().getPlayerTempDataManager().getData( player.getUsername() );
			messages = tempData.getMessagesAwaitingDeletionConfirmation();
        } else
        {
			consoleTempData = instance.getConsoleSenderTempData();
			messages = consoleTempData.getMessagesAwaitingDeletionConfirmation();
		}

		//Check if list is not null
        if( messages == null )
        {
			instance.getMessenger().send( sender, instance.getMessages().INFO_DELETE_CONFIRMATION_NO_MESSAGES );
			return;
		}

		//Delete selected messages
		instance.getStorage().deleteMessages( messages );

        //Inform sender about deletion
		instance.getMessenger().send( sender, instance.getMessages().INFO_MESSAGES_DELETED.replaceAll( "<number>", String.valueOf( messages.size() ) ) );

		//Clear list with temporary data
        if( tempData != null )
        {
			tempData.setMessagesAwaitingDeletionConfirmation( null );
        }
        if( consoleTempData != null )
        {
			consoleTempData.setMessagesAwaitingDeletionConfirmation( null );
		}

	}

	//ENDREGION

}
