// Stand-in of the VanishNoPacket plugin for tests and local runs: static access to the vanish manager.
package org.kitteh.vanish.staticaccess;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import org.kitteh.vanish.VanishManager;
import org.kitteh.vanish.VanishPlugin;

public final class VanishNoPacket {

    private VanishNoPacket() {
    }

    /** The manager of the enabled VanishNoPacket plugin; throws when it is absent or not enabled yet. */
    public static VanishManager getManager() throws VanishNotLoadedException {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("VanishNoPacket");
        if (!(plugin instanceof VanishPlugin) || ((VanishPlugin) plugin).getManager() == null)
            throw new VanishNotLoadedException();
        return ((VanishPlugin) plugin).getManager();
    }
}
