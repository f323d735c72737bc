// Stand-in for Bukkit's Player (plain Bukkit: String chat only, no Adventure Audience).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender, PluginMessageRecipient {
    boolean canSee(Player other);

    void hidePlayer(Plugin plugin, Player other);

    void showPlayer(Plugin plugin, Player other);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
