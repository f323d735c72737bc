// Stand-in for Bukkit's PluginMessageRecipient: something plugin-channel messages can be sent through.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
