// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.proxy.ConsoleCommandSource;

import net.kyori.adventure.text.Component;

/** The console: every permission; prints what it is sent as "[console] text". */
final class StandInConsole implements ConsoleCommandSource {
    private final StandInProxy proxy;

    StandInConsole(StandInProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        proxy.print("console", message);
    }
}
