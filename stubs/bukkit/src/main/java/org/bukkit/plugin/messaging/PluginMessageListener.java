// Stand-in for Bukkit's PluginMessageListener: receives plugin-channel messages.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
