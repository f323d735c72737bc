// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    /** The plugin with exactly this (lower-case) id. */
    Optional<PluginContainer> getPlugin(String id);

    /** The container of a plugin main-class instance. */
    Optional<PluginContainer> fromInstance(Object instance);
}
