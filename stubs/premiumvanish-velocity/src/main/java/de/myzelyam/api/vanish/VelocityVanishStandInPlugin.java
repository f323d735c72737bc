// Stand-in for the PremiumVanish plugin on Velocity, for tests and local runs: the members this project calls, a vanish flag per player and /vanish.
package de.myzelyam.api.vanish;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import net.kyori.adventure.text.Component;

/** Plugin main class: registers /vanish, which toggles the typing player's vanish flag. */
public final class VelocityVanishStandInPlugin {

    private final ProxyServer server;

    @Inject
    public VelocityVanishStandInPlugin(ProxyServer server) {
        this.server = server;
    }

    @Subscribe
    public void onInitialize(ProxyInitializeEvent event) {
        CommandManager commands = server.getCommandManager();
        commands.register(commands.metaBuilder("vanish").plugin(this).build(), new VanishCommand());
    }

    private final class VanishCommand implements SimpleCommand {
        @Override
        public void execute(Invocation invocation) {
            if (!(invocation.source() instanceof Player player)) {
                invocation.source().sendMessage(Component.text("Only players can vanish."));
                return;
            }
            if (VelocityVanishAPI.INVISIBLE.remove(player.getUniqueId())) {
                player.sendMessage(Component.text("You are now visible."));
                server.getEventManager().fireAndForget(new VelocityPlayerShowEvent(player));
            } else {
                VelocityVanishAPI.INVISIBLE.add(player.getUniqueId());
                player.sendMessage(Component.text("You are now vanished."));
            }
        }
    }
}
