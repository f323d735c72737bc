// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

/** How the proxy reaches a backend server running in the same process (see the network run). */
public interface BackendLink {
    /** A plugin message from the proxy, arriving over that player's connection. */
    void deliverPluginMessage(String playerName, String channel, byte[] data);

    /** Runs a player's command the proxy does not have; false when the backend has none either. */
    boolean runPlayerCommand(String playerName, String line);

    void join(String player);

    void quit(String player);
}
