// Stand-in for Bukkit's PluginCommand: a command declared in plugin.yml, owned by a plugin.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private final String usage;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage, String permission, Plugin plugin) {
        super(name, aliases);
        this.usage = usage;
        this.permission = permission;
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor != null ? executor : (CommandExecutor) plugin;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }
}
