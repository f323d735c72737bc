/*
 * Moves data between the proxy and its backend servers over custom "pm:" plugin-message channels.
 * load registers each channel with the proxy, and the send methods write UTF strings and route
 * them to a named server or to a player's current server. onPluginMessage keeps every "pm:"
 * message at the proxy and acts on only three incoming channels: a backend announcing a local
 * install, a player's settings changing, and console-related updates to a player's temporary data.
 * Incoming messages are acted on only when they come from a backend connection.
 */
package pl.lorrato.privatemessages.velocity.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerTempData;

public class PluginMessagesListener {
    private PrivateMessages instance;
    
    /**
     * Public, unlike the other identifiers, so code outside this class can refer to the sound
     * channel.
     */
    public static final MinecraftChannelIdentifier SOUND_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:sound");

    private static final MinecraftChannelIdentifier BUKKIT_INSTANCES_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:bukkitinstances");

    private static final MinecraftChannelIdentifier PLAYER_SETTINGS_CHANGED_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:playersettingschanged");

    private static final MinecraftChannelIdentifier SOUND_OPEN_MENU_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:soundmenuopen");

    private static final MinecraftChannelIdentifier HISTORY_OPEN_MENU_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:historymenuopen");

    private static final MinecraftChannelIdentifier EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL  = MinecraftChannelIdentifier.from("pm:messageconsolecommand");

    private static final MinecraftChannelIdentifier PLAYER_TEMPDATA_UPDATES_CHANNEL_IDENTIFIER = MinecraftChannelIdentifier.from("pm:playertempdataupdates");

    /**
     * Change-type values read from the temp-data update channel; any other value is ignored.
     */
    private static final String LAST_MESSAGE_RECIPIENT_LOCAL_CONSOLE = "last_message_recipient_local_console";
    private static final String LAST_MESSAGE_SENDER_LOCAL_CONSOLE = "last_message_sender_local_console";

    public PluginMessagesListener(PrivateMessages plugin){
        this.instance = plugin;
    }

    /**
     * Needs to run before these channels are used, so the proxy knows about them when relaying
     * messages.
     */
    public void load(){
        this.instance.getServer().getChannelRegistrar().register(SOUND_CHANNEL_IDENTIFIER);
        this.instance.getServer().getChannelRegistrar().register(BUKKIT_INSTANCES_CHANNEL_IDENTIFIER);
        this.instance.getServer().getChannelRegistrar().register(PLAYER_SETTINGS_CHANGED_CHANNEL_IDENTIFIER);
        this.instance.getServer().getChannelRegistrar().register(SOUND_OPEN_MENU_CHANNEL_IDENTIFIER);
        this.instance.getServer().getChannelRegistrar().register(HISTORY_OPEN_MENU_CHANNEL_IDENTIFIER);
        this.instance.getServer().getChannelRegistrar().register(EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL);
        this.instance.getServer().getChannelRegistrar().register(PLAYER_TEMPDATA_UPDATES_CHANNEL_IDENTIFIER);
    }

    /**
     * Sends one UTF string to the server with this name, on whatever channel string is given,
     * which must be a full identifier in the "pm:sound" form; an unknown server name sends
     * nothing.
     */
    public void sendMessage(String message, String server_name, String channel_name){
        RegisteredServer server = this.instance.getServer().getServer(server_name).orElse(null);
        if(server == null) return;

        // DataOutputStream.writeUTF prefixes a two-byte length, so "hi" becomes four bytes; if it
        // throws, the trace is printed and the empty stream is still sent.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeUTF(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message goes through the registered server, which relays plugin messages over a
        // connected player, so a server with nobody on it receives nothing.
        server.sendPluginMessage(MinecraftChannelIdentifier.from(channel_name), stream.toByteArray());
    }

    /**
     * Sends the player's own name on the sound channel to the server that player is on; an offline
     * player or one without a current server gets nothing.
     */
    public void sendSoundNotify(String player_name){
        Player player = this.instance.getServer().getPlayer(player_name).orElse(null);
        if(player == null) return;
        ServerConnection server = player.getCurrentServer().orElse(null);
        if(server == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeUTF(player_name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //get the player's server
        server.getServer().sendPluginMessage(SOUND_CHANNEL_IDENTIFIER, stream.toByteArray());
    }

    /**
     * Same payload as the sound notify, but sent on the sound-menu channel through the player's
     * own server connection.
     */
    public void sendSoundMenuOpen(String playerName){
        Player player = this.instance.getServer().getPlayer(playerName).orElse(null);
        if(player == null) return;
        ServerConnection server = player.getCurrentServer().orElse(null);
        if(server == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeUTF(playerName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        server.sendPluginMessage(SOUND_OPEN_MENU_CHANNEL_IDENTIFIER, stream.toByteArray());
    }

    /**
     * Payload is the player name followed by each argument as its own UTF string, with no count
     * written: for args {"Steve", "2"} three strings go out, and empty args leave only the name.
     */
    public void sendHistoryMenuOpen(String playerName, String[] args){
        Player player = this.instance.getServer().getPlayer(playerName).orElse(null);
        if(player == null) return;
        ServerConnection server = player.getCurrentServer().orElse(null);
        if(server == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeUTF(playerName);
            for(String arg : args){
                out.writeUTF(arg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        server.sendPluginMessage(HISTORY_OPEN_MENU_CHANNEL_IDENTIFIER, stream.toByteArray());
    }

    /**
     * Packs the player name and message into one string split by ";", for example "Steve;hello
     * there"; nothing is sent when the player has no current server.
     */
    public void sendExecuteMessageConsoleCommand(Player player, String message) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeUTF(player.getUsername() + ";" + message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ServerConnection server = player.getCurrentServer().orElse(null);
        // Like the menu senders, this writes through the player's server connection, which the
        // backend acts on.
        if(server != null) server.sendPluginMessage(EXECUTE_MESSAGECONSOLE_COMMAND_CHANNEL, stream.toByteArray());
    }
    
    @Subscribe
    public void onPluginMessage(PluginMessageEvent ev){
        // Every branch below compares against the full "namespace:name" identifier string.
        final String channel = ev.getIdentifier().getId();

        // Messages on the plugin's own channels end at the proxy, so none from a player's client
        // reaches a backend, which trusts them as coming from the proxy.
        if(channel.startsWith("pm:")) ev.setResult(PluginMessageEvent.ForwardResult.handled());

        // The payload is ignored; only the sending backend's name matters, and the presence check
        // means each server is logged and added only once.
        if(channel.equals(BUKKIT_INSTANCES_CHANNEL_IDENTIFIER.getId())){
            // A message from a player's client has a Player source, not a ServerConnection, so it
            // cannot register a server.
            if(!(ev.getSource() instanceof ServerConnection)) return;
            ServerConnection senderServer = (ServerConnection) ev.getSource();
            String senderServerName = senderServer.getServer().getServerInfo().getName();
            if(!this.instance.isPrivateMessagesPresentOnServer(senderServerName)){
                this.instance.getLogger().info("Added server " + senderServerName + " to the list of servers with PrivateMessages local installation present.");
                this.instance.addServerWithPrivateMessages(senderServerName);
            }
        }
        else if(channel.equals(PLAYER_SETTINGS_CHANGED_CHANNEL_IDENTIFIER.getId())){
            // The backend only names the player; the settings themselves are reloaded by the
            // manager.
            if(!(ev.getSource() instanceof ServerConnection)) return;
            /*
             Message order:
             - player name
            */
            ByteArrayDataInput in = ByteStreams.newDataInput(ev.getData());
            String playerName = in.readUTF();
            this.instance.getManagers().getPlayerSettingsManager().reloadPlayerSettings(playerName);
        }
        else if(channel.equals(PLAYER_TEMPDATA_UPDATES_CHANNEL_IDENTIFIER.getId())){
            // Reads the player name first, then the change type, in the order the comment below
            // gives.
            if(!(ev.getSource() instanceof ServerConnection)) return;
            /*
             Message order:
             - player name
             - change type
            */
            ByteArrayDataInput in = ByteStreams.newDataInput(ev.getData());
            String playerName = in.readUTF();
            // The temp data is fetched before the change type is read, so the lookup happens even
            // when the type matches neither constant.
            PlayerTempData playerTempData = instance.getManagers().getPlayerTempDataManager().getData(playerName);
            String changeType = in.readUTF();
            // Each case sets a console flag and stores the configured console display name, so
            // both the last recipient or sender and its name point at the console.
            if(changeType.equals(LAST_MESSAGE_RECIPIENT_LOCAL_CONSOLE)){
                playerTempData.markLastMessageRecipientAsConsole();
                playerTempData.setLastMessageRecipient(instance.getMessages().CONSOLE_SENDER_NAME);
            }
            else if(changeType.equals(LAST_MESSAGE_SENDER_LOCAL_CONSOLE)){
                playerTempData.markLastMessageSenderAsConsole();
                playerTempData.setLastMessageSender(instance.getMessages().CONSOLE_SENDER_NAME);
            }
        }
    }
}
