/*
 * Sends a chat message either as an Adventure component or as a legacy string with & colour codes
 * translated. The static block looks up Player.sendMessage(Component) once by reflection. send
 * uses that method when it was found and a component is given. Otherwise, or when the reflective
 * call throws, it falls back to the legacy text.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatCompatUtil {
    private static final boolean ADVENTURE_AVAILABLE;
    private static final Method SEND_COMPONENT_METHOD;
    static {
        boolean found = false;
        Method method = null;
        
        try {
            final Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
            method = Player.class.getMethod("sendMessage", componentClass);
            found = true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {}
        ADVENTURE_AVAILABLE = found;
        SEND_COMPONENT_METHOD = method;
    }
    
    public static void send(CommandSender recipient, String legacyMessage, Object adventureComponent) {
        if(ADVENTURE_AVAILABLE && adventureComponent != null) {
            try {
                SEND_COMPONENT_METHOD.invoke(recipient, adventureComponent);
                return;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        // If the component path is not taken or fails and legacyMessage is null, nothing is sent.
        if(legacyMessage != null)
            recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', legacyMessage));
    }
}
