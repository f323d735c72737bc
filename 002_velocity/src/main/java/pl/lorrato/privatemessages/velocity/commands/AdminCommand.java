package pl.lorrato.privatemessages.velocity.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;
import pl.lorrato.privatemessages.velocity.utils.MathUtils;

//ENG: /pmadmin command

//POL: Komenda /pmadmin
public class AdminCommand implements SimpleCommand
{

	//ENG: Instance of PrivateMessages POL: Referencja do plugina PrivateMessages
    private PrivateMessages instance;

    public AdminCommand(PrivateMessages plugin)
    {
        //ENG: Reference to PrivateMessages plugin POL: Referencja do plugina PrivateMessages
        this.instance = plugin;
    }

    // Resolve a provided player name (exact stored key or case-insensitive match) and return the stored settings key if found
    private String resolveStoredPlayerName( String providedName )
    {
        if( providedName == null )
            return null;
        // exact
        if( instance.getManagers().getPlayerSettingsManager().playerSettingsExists( providedName ) )
            return providedName;
        // case-insensitive lookup in all settings keys
        for( String name : instance.getManagers().getPlayerSettingsManager().getAllSettings().keySet() )
        {
            if( name.equalsIgnoreCase( providedName ) )
                return name;
        }
        return null;
    }

	@Override
	public boolean hasPermission( Invocation invocation )
	{
		CommandSource sender = invocation.source();
		// Only the base permission gates visibility; each subcommand checks its own permission
		// again inside execute.
		return sender.hasPermission( "pm.admin" );
	}

	@Override
	public void execute(Invocation invocation) {

        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

		//ENG: Check the sender permission POL: Sprawdz uprawnienia gracza
		if( !sender.hasPermission( "pm.admin" ) )
		{
			//ENG: Send an information about a lack of permissions
			instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
			//ENG: End of task POL: Zakoncz wykonywanie
			return;
		}

        //Command requires arguments
        if (args == null || args.length == 0) {
			instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN );
			return;
        }

        String first = args[0];
		if( !first.equalsIgnoreCase( "player" ) )
        {
            instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN );
			return;
		}


        if( !sender.hasPermission( "pm.admin.player" ) )
        {
            //ENG: Send an information about a lack of permissions
            instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
            //ENG: End of task POL: Zakoncz wykonywanie
            return;
        }

        if( args.length < 2 ) {
            instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER );
            return;
        }

        // Player resolution runs before the option is checked, so an unknown player reports not
        // found even when the option is missing or invalid.
        String targetProvided = args[1];
        String editedPlayerName = resolveStoredPlayerName( targetProvided );
        if( editedPlayerName == null )
        {
            instance.getMessenger().send( sender, instance.getMessages().INFO_PLAYER_NOT_FOUND );
            return;
        }
        PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings( editedPlayerName );
        if( settings == null )
        {
            instance.getMessenger().send( sender, instance.getMessages().INFO_PLAYER_NOT_FOUND );
            return;
        }

        // The silent flag is read only from the last argument, so "-s" or "-silent" must come
        // after every option value; it is checked before the option length test but only used once
        // an option runs.
        boolean silent = false;
        if( args.length >= 3 )
        {
            String last = args[args.length - 1];
            if( "-s".equalsIgnoreCase( last ) || "-silent".equalsIgnoreCase( last ) )
                silent = true;
        }

        // With fewer than three arguments there is no option, so the player help is shown after
        // the target was already resolved.
        if( args.length < 3 ) {
            instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER );
            return;
        }

        // Options are matched case-insensitively; an unknown option falls through to the player
        // help at the end.
        String option = args[2].toLowerCase();

        if( option.equals( "clear" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.clear" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            // Unread messages, stored and waiting for saving, are removed before the sender is told;
            // the target is only informed when online, active and not silenced.
            instance.getManagers().getStorageManager().getStorage().removeUnreadMessagesWithRecipient( editedPlayerName );
            instance.getManagers().getPendingMessagesManager().removePendingUnreadMessagesWithRecipient( editedPlayerName );
            // replaceAll treats the name as a regex replacement, so a "$" or "\" in a stored name
            // would be read as a group reference.
            instance.getMessenger().send( sender, instance.getMessages().INFO_ADMIN_MESSAGES_CLEARED_PLAYER.replaceAll( "<player>", editedPlayerName ) );
            if( !silent )
            {
                Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                if( targetPl != null && targetPl.isActive() )
                    instance.getMessenger().send( targetPl, instance.getMessages().INFO_MESSAGES_CLEARED );
            }
            return;
        }

        if( option.equals( "ignore" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.ignore" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            // "ignore add|remove <name>" is needed; a silent flag comes after the name.
            if( args.length < ( silent ? 6 : 5 ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_IGNORE );
                return;
            }
            String action = args[3].toLowerCase();
            if( !action.equals( "add" ) && !action.equals( "remove" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_IGNORE );
                return;
            }
            // The ignored name is kept exactly as typed, so it must match an online player or an
            // exact known-player entry; no case-insensitive resolving is done here as for the
            // edited player.
            String ignoredPlayerName = args[4];
            boolean isKnownPlayer = false;
            if( instance.getServer().getPlayer( ignoredPlayerName ).isPresent() )
                isKnownPlayer = true;
            else if( instance.getManagers().getKnownPlayersManager().isKnownPlayerExact( ignoredPlayerName ) )
                isKnownPlayer = true;
            if( !isKnownPlayer )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_PLAYER_NOT_FOUND );
                return;
            }
            // The set is edited in place and then stored back with setIgnoredPlayers, so removing
            // a name not present and adding a duplicate both pass without error and still fire the
            // event and mark pending changes.
            Set<String> ignored = settings.getIgnoredPlayers();
            if( action.equals( "remove" ) )
            {
                ignored.remove( ignoredPlayerName );
                instance.getMessenger().send( sender, instance.getMessages().INFO_ADMIN_IGNORE_REMOVED_PLAYER.replaceAll( "<targetPlayer>", ignoredPlayerName ).replaceAll( "<player>", editedPlayerName ) );
                if( !silent )
                {
                    Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                    if( targetPl != null && targetPl.isActive() )
                        instance.getMessenger().send( targetPl, instance.getMessages().INFO_PLAYER_NOW_NOT_IGNORED.replaceAll( "<player>", ignoredPlayerName ) );
                }
            }
            else
            {
                ignored.add( ignoredPlayerName );
                instance.getMessenger().send( sender, instance.getMessages().INFO_ADMIN_IGNORE_ADDED_PLAYER.replaceAll( "<targetPlayer>", ignoredPlayerName ).replaceAll( "<player>", editedPlayerName ) );
                if( !silent )
                {
                    Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                    if( targetPl != null && targetPl.isActive() )
                        instance.getMessenger().send( targetPl, instance.getMessages().INFO_PLAYER_NOW_IGNORED.replaceAll( "<player>", ignoredPlayerName ) );
                }
            }
            settings.setIgnoredPlayers( ignored );
            // The event fires without waiting for listeners, and the name is queued as pending so
            // the manager can persist it later.
            instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
            instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
            return;
        }
        if( option.equals( "spy" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.spy" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            if( args.length < 4 )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_SPY );
                return;
            }
            String val = args[3].toLowerCase();
            if( !val.equals( "on" ) && !val.equals( "off" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_SPY );
                return;
            }
            boolean enable = val.equals( "on" );
            settings.setMessageSpyEnabled( enable );
            instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
            instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
            instance.getMessenger().send( sender, enable ? instance.getMessages().INFO_ADMIN_SPY_ENABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) : instance.getMessages().INFO_ADMIN_SPY_DISABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) );
            if( !silent )
            {
                Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                if( targetPl != null && targetPl.isActive() )
                    instance.getMessenger().send( targetPl, enable ? instance.getMessages().INFO_SPY_ENABLED : instance.getMessages().INFO_SPY_DISABLED );
            }
            return;
        }
        if( option.equals( "tips" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.tips" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            if( args.length < 4 )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_TIPS );
                return;
            }
            String val = args[3].toLowerCase();
            if( !val.equals( "on" ) && !val.equals( "off" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_TIPS );
                return;
            }
            boolean enable = val.equals( "on" );
            settings.setPluginTipsEnabled( enable );
            instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
            instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
            instance.getMessenger().send( sender, enable ? instance.getMessages().INFO_ADMIN_TIPS_ENABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) : instance.getMessages().INFO_ADMIN_TIPS_DISABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) );
            if( !silent )
            {
                Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                if( targetPl != null && targetPl.isActive() )
                    instance.getMessenger().send( targetPl, enable ? instance.getMessages().INFO_TIPS_NOW_ENABLED : instance.getMessages().INFO_TIPS_NOW_DISABLED );
            }
            return;
        }
        if( option.equals( "toggle" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.toggle" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            if( args.length < 4 )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_TOGGLE );
                return;
            }
            String val = args[3].toLowerCase();
            if( !val.equals( "on" ) && !val.equals( "off" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_TOGGLE );
                return;
            }
            boolean enable = val.equals( "on" );
            settings.setPrivateMessagesEnabled( enable );
            instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
            instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
            instance.getMessenger().send( sender, enable ? instance.getMessages().INFO_ADMIN_MESSAGES_ENABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) : instance.getMessages().INFO_ADMIN_MESSAGES_DISABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) );
            if( !silent )
            {
                Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                if( targetPl != null && targetPl.isActive() )
                    instance.getMessenger().send( targetPl, enable ? instance.getMessages().INFO_MESSAGES_NOW_ENABLED : instance.getMessages().INFO_MESSAGES_NOW_DISABLED );
            }
            return;
        }
        if( option.equals( "sound" ) )
        {
            if( !sender.hasPermission( "pm.admin.player.sound" ) )
            {
                instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                return;
            }
            if( args.length < 4 )
            {
                instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_SOUND );
                return;
            }
            String val = args[3].toLowerCase();
            if( val.equals( "on" ) || val.equals( "off" ) )
            {
                boolean enable = val.equals( "on" );
                settings.setMessageNotificationSoundEnabled( enable );
                instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
                instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
                instance.getMessenger().send( sender, enable ? instance.getMessages().INFO_ADMIN_SOUND_NOTIFICATIONS_ENABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) : instance.getMessages().INFO_ADMIN_SOUND_NOTIFICATIONS_DISABLED_PLAYER.replaceAll( "<player>", editedPlayerName ) );
                if( !silent )
                {
                    Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                    if( targetPl != null && targetPl.isActive() )
                        instance.getMessenger().send( targetPl, enable ? instance.getMessages().INFO_SOUND_NOTIFICATIONS_ENABLED : instance.getMessages().INFO_SOUND_NOTIFICATIONS_DISABLED );
                }
                return;
            }
            // A numeric value selects a sound configuration and is accepted only if that id
            // exists; isInteger is expected to guard parseInt from throwing.
            if( MathUtils.isInteger( val ) )
            {
                // This repeats the permission already checked at the start of the sound option.
                if( !sender.hasPermission( "pm.admin.player.sound" ) )
                {
                    instance.getMessenger().send( sender, instance.getMessages().INFO_NO_PERMISSION );
                    return;
                }
                int id = Integer.parseInt( val );
                if( !instance.getManagers().getSoundConfigurationsManager().containsConfiguration( id ) )
                {
                    instance.getMessenger().send( sender, instance.getMessages().INFO_INVALID_NUMBER );
                    return;
                }
                settings.setMessageNotificationSoundNumber( id );
                instance.getServer().getEventManager().fireAndForget( new PlayerSettingsModifyEvent( settings ) );
                instance.getManagers().getPlayerSettingsManager().addPendingChanges( settings.getPlayerName() );
                instance.getMessenger().send( sender, instance.getMessages().INFO_ADMIN_SOUND_CHANGED_PLAYER.replaceAll( "<player>", editedPlayerName ).replaceAll( "<soundNumber>", String.valueOf( id ) ) );
                if( !silent )
                {
                    Player targetPl = instance.getServer().getPlayer( editedPlayerName ).orElse( null );
                    if( targetPl != null && targetPl.isActive() )
                        instance.getMessenger().send( targetPl, instance.getMessages().INFO_SOUND_CHANGED );
                }
                return;
            }
            instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER_SOUND );
            return;
        }

        instance.getMessenger().send( sender, instance.getMessages().HELP_COMMAND_PMADMIN_PLAYER );
        return;
    }

	@Override
	public List<String> suggest( Invocation invocation )
	{
		List<String> complete = new ArrayList<>();
		CommandSource sender = invocation.source();
		String[] args = invocation.arguments();
        if( !sender.hasPermission( "pm.admin" ) )
			return complete;
		// Velocity passes no arguments before anything is typed and one while the first word is
		// typed, so only the first keyword is offered here.
		if( args.length <= 1 )
        {
            if( sender.hasPermission( "pm.admin.player" ) )
                complete.add( "player" );
			return complete;
		}

        if( args.length >= 1 )
        {
            String first = args[0];
            if( first.equalsIgnoreCase( "player" ) )
            {
                if( args.length == 2 )
                {
                    // use main-utils applicable list then append saved settings keys that match prefix
                    List<String> names = instance.getUtils().getMainUtils().getApplicablePlayerCompletions( sender, args[1] );
                    // Stored settings keys matching the typed prefix are added after the
                    // online-based completions, so offline players with saved settings can be
                    // targeted; duplicates are skipped.
                    for( String stored : instance.getManagers().getPlayerSettingsManager().getAllSettings().keySet() )
                    {
                        if( args[1] == null || args[1].isEmpty() || stored.toLowerCase().startsWith( args[1].toLowerCase() ) )
                        {
                            if( !names.contains( stored ) )
                                names.add( stored );
                        }
                    }
                    // An empty list is replaced by a placeholder entry rather than returned empty.
                    if( names.size() == 0 )
                        names.add( instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME );
                    return names;
                }
                if( args.length == 3 )
                {
                    if( sender.hasPermission( "pm.admin.player.clear" ) )
                        complete.add( "clear" );
                    if( sender.hasPermission( "pm.admin.player.ignore" ) )
                        complete.add( "ignore" );
                    if( sender.hasPermission( "pm.admin.player.spy" ) )
                        complete.add( "spy" );
                    if( sender.hasPermission( "pm.admin.player.tips" ) )
                        complete.add( "tips" );
                    if( sender.hasPermission( "pm.admin.player.toggle" ) )
                        complete.add( "toggle" );
                    if( sender.hasPermission( "pm.admin.player.sound" ) )
                        complete.add( "sound" );
                    if( complete.size() == 0 )
                        complete.add( instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME );
                    return complete;
                }
                if( args.length >= 4 )
                {
                    String opt = args[2].toLowerCase();
                    if( opt.equals( "ignore" ) )
                    {
                        if( args.length == 4 )
                        {
                            complete.add( "add" );
                            complete.add( "remove" );
                            return complete;
                        }
                        if( args.length == 5 )
                        {
                            List<String> names = instance.getUtils().getMainUtils().getApplicablePlayerCompletions( sender, args[4] );
                            if( names.size() == 0 )
                                names.add( instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME );
                            return names;
                        }
                    }
                    if( opt.equals( "spy" ) || opt.equals( "tips" ) || opt.equals( "toggle" ) )
                    {
                        if( args.length == 4 )
                        {
                            complete.add( "on" );
                            complete.add( "off" );
                            return complete;
                        }
                    }
                    if( opt.equals( "sound" ) )
                    {
                        if( args.length == 4 )
                        {
                            // A set is used so a sound id equal to "on" or "off" cannot appear
                            // twice; its order is not fixed.
                            Set<String> suggestions = new HashSet<>();
                            suggestions.add( "on" );
                            suggestions.add( "off" );
                            instance.getManagers().getSoundConfigurationsManager().getConfigurationList().forEach( id -> suggestions.add( String.valueOf( id ) ) );
                            // The set always holds "on" and "off", so the placeholder is never
                            // added.
                            if( suggestions.size() == 0 )
                            {
                                complete.add( instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_NUMBER );
                            }
                            else
                                complete.addAll( suggestions );
                            return complete;
                        }
                    }
                }
            }
        }

        // The silent flags are offered as a fallback at any position from the second argument on,
        // when no branch above returned.
        if( args.length >= 2 )
        {
            complete.add( "-s" );
            complete.add( "-silent" );
        }

		return complete;
	}

}
