// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.plugin;

public interface PluginContainer {
    PluginDescription getDescription();
}
