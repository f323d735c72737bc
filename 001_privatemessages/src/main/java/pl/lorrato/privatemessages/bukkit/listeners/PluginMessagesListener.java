/*
 * Exchanges plugin messages between this server and a proxy. load must be called first: it
 * registers four incoming channels handled by onPluginMessageReceived and three outgoing channels
 * used by the send methods. Incoming messages play a notification sound, open the sound or history
 * menu, or run the message-console command through the command listener. Outgoing messages
 * announce this instance, report a settings change, or report that a player's last message partner
 * is the local console. Payloads use Guava's data streams, where each string is modified UTF-8
 * with a two-byte length prefix.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

import pl.lorrato.privatemessages.bukkit.MessageSending;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class PluginMessagesListener implements PluginMessageListener 
{
	
	private PrivateMessages instance;
	
	private static final String SOUND_CHANNEL = "pm:sound";
	private static final String SOUND_OPEN_MENU_CHANNEL = "pm:soundmenuopen";
	private static final String PLAYER_SETTINGS_CHANGED_CHANNEL = "pm:playersettingschanged";
	private static final String HISTORY_OPEN_MENU_CHANNEL = "pm:historymenuopen";
	
	private static final String BUKKIT_INSTANCES_CHANNEL = "pm:bukkitinstances";
	private static final String EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL = "pm:messageconsolecommand";
	
	/**
	 * These markers are sent as the second string on the temp-data updates channel, to say whether
	 * the local console was the player's last recipient or last sender.
	 */
	private static final String 
		LAST_MESSAGE_RECIPIENT_LOCAL_CONSOLE = "last_message_recipient_local_console",
		LAST_MESSAGE_SENDER_LOCAL_CONSOLE = "last_message_sender_local_console";
	
	private static final String PLAYER_TEMPDATA_UPDATES_CHANNEL = "pm:playertempdataupdates";
	
	public PluginMessagesListener(PrivateMessages plugin) 
	{
		this.instance = plugin;
	}
	
	public void load()
	{
		// Bukkit throws IllegalArgumentException for an invalid channel name. The trace is
		// printed, and the registrations after the failing one in this block are skipped.
		try
		{
			instance.getServer().getMessenger().registerIncomingPluginChannel(instance, SOUND_CHANNEL, this);
			instance.getServer().getMessenger().registerIncomingPluginChannel(instance, SOUND_OPEN_MENU_CHANNEL, this);
			instance.getServer().getMessenger().registerIncomingPluginChannel(instance, HISTORY_OPEN_MENU_CHANNEL, this);
			instance.getServer().getMessenger().registerIncomingPluginChannel(instance, EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL, this);
			
			instance.getServer().getMessenger().registerOutgoingPluginChannel(instance, BUKKIT_INSTANCES_CHANNEL);
			instance.getServer().getMessenger().registerOutgoingPluginChannel(instance, PLAYER_SETTINGS_CHANGED_CHANNEL);
			
			instance.getServer().getMessenger().registerOutgoingPluginChannel(instance, PLAYER_TEMPDATA_UPDATES_CHANNEL);
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message)
	{
		if(channel.equals(SOUND_CHANNEL))
		{
			// The payload is one UTF string naming the player to notify; the player the message
			// arrived through is not used.
			ByteArrayDataInput in = ByteStreams.newDataInput(message);
			String playerName = in.readUTF();
			
			MessageSending.soundNotifyPlayer(playerName);
		}
		else if(channel.equals(SOUND_OPEN_MENU_CHANNEL))
		{
			// The payload is ignored, and the sound menu opens for the receiving player with no
			// arguments.
			instance.getManagers().getListenersManager().getCommandListener().getSoundCommand().execute(player, new String[0]);
		}
		else if(channel.equals(HISTORY_OPEN_MENU_CHANNEL))
		{
			ByteArrayDataInput in = ByteStreams.newDataInput(message);
			// The player's name comes first; the arguments follow.
			in.readUTF();
			
			List<String> argsAsList = new ArrayList<>();
			try
			{
				// Arguments are read until readUTF throws at the end of the buffer. For example, a
				// payload of the name then "5" gives ["5"], and the name alone gives an empty
				// array.
				while(true)
				{
					String arg = in.readUTF();
					argsAsList.add(arg);
				}
			}
			catch(Exception e)
			{
				// End of the arguments reached.
			}

			instance.getManagers().getListenersManager().getCommandListener().getHistoryCommand().execute(player, argsAsList.toArray(new String[argsAsList.size()]));
		}
		else if(channel.equals(EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL))
		{
			ByteArrayDataInput in = ByteStreams.newDataInput(message);
			// The payload is a single string of the form name;text. Only the first semicolon
			// splits, so "abc;hi;there" gives the name "abc" and the text "hi;there".
			String allInput = in.readUTF();
			
			String playerName = allInput.split(";")[0];
			// When the message came through a player, it runs only if the embedded name matches
			// that player; with a null player the check is skipped.
			if(player != null)
			{
				if(!playerName.equals(player.getName()))
				{
					return;
				}
			}
			
			// Without a semicolon, indexOf returns -1 and substring(0) yields the whole input as
			// the text.
			int firstSemicolonIndex = allInput.indexOf(";");
			String messageText = allInput.substring(firstSemicolonIndex + 1);
			
			instance.getManagers().getListenersManager().getCommandListener().getMessageConsoleCommand().execute(player, messageText);
		}
	}
	
	/**
	 * Tells the proxy that this server has the plugin installed.
	 */
	public void sendLocalInstanceInstalledMessageToProxy()
	{
		// The payload is empty and the message is sent through the server rather than through one
		// player.
		instance.getServer().sendPluginMessage(instance, BUKKIT_INSTANCES_CHANNEL, new byte[0]);
	}
	
	public void sendPlayerSettingsChangedMessage(Player player)
	{
		// The payload is the player's name alone, sent through that player's connection.
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(player.getName());
		player.sendPluginMessage(instance, PLAYER_SETTINGS_CHANGED_CHANNEL, out.toByteArray());
	}
	
	public void sendPlayerLastMessageRecipientIsLocalConsole(Player player)
	{
		// The payload is two UTF strings: the player's name, then the marker.
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(player.getName());
		out.writeUTF(LAST_MESSAGE_RECIPIENT_LOCAL_CONSOLE);
		
		player.sendPluginMessage(instance, PLAYER_TEMPDATA_UPDATES_CHANNEL, out.toByteArray());
	}
	
	public void sendPlayerLastMessageSenderIsLocalConsole(Player player)
	{
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF(player.getName());
		out.writeUTF(LAST_MESSAGE_SENDER_LOCAL_CONSOLE);
		
		player.sendPluginMessage(instance, PLAYER_TEMPDATA_UPDATES_CHANNEL, out.toByteArray());
	}

}
