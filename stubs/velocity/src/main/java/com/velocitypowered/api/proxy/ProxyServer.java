// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.Collection;
import java.util.Optional;

public interface ProxyServer {
    /** The online player with this name, ignoring case; no prefix matching. */
    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();

    int getPlayerCount();

    Optional<RegisteredServer> getServer(String name);

    Collection<RegisteredServer> getAllServers();

    ConsoleCommandSource getConsoleCommandSource();

    PluginManager getPluginManager();

    EventManager getEventManager();

    CommandManager getCommandManager();

    Scheduler getScheduler();

    ChannelRegistrar getChannelRegistrar();

    ProxyConfig getConfiguration();

    ProxyVersion getVersion();
}
