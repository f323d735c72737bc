// Stand-in for Bukkit's JavaPlugin: the base of a plugin's main class, created by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.standin.StandInServer;

public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    private final StandInServer.PluginSetup setup;

    protected JavaPlugin() {
        // The setup is read from StandInServer.SETUP instead of a plugin class loader, so a plugin
        // made without it throws at once.
        setup = StandInServer.SETUP.get();
        if (setup == null) {
            throw new IllegalStateException("a plugin is created by the server");
        }
    }

    @Override
    public final String getName() {
        return setup.description().getName();
    }

    @Override
    public final Server getServer() {
        return setup.server();
    }

    @Override
    public final Logger getLogger() {
        return setup.logger();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return setup.description();
    }

    @Override
    public final File getDataFolder() {
        return setup.dataFolder();
    }

    @Override
    public final boolean isEnabled() {
        return setup.enabled().get();
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up as given, whereas Bukkit lowercases it first, so a mixed-case name
        // may not be found here.
        PluginCommand command = getServer().getPluginCommand(name);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(getName().toLowerCase() + ":" + name);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    public InputStream getResource(String path) {
        try {
            return new URL(setup.base(), path).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        // Bukkit rejects an empty path and turns backslashes into slashes first; here the path is
        // used as given.
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return null;
    }
}
