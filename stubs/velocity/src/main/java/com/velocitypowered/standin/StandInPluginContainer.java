// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;

import java.util.Optional;

/** A plugin as read from its velocity-plugin.json, and its instance once built. */
final class StandInPluginContainer implements PluginContainer, PluginDescription {
    final String id;
    final String name;
    final String version;
    final String main;
    final ClassLoader loader;
    volatile Object instance;

    StandInPluginContainer(String id, String name, String version, String main, ClassLoader loader) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.main = main;
        this.loader = loader;
    }

    @Override
    public PluginDescription getDescription() {
        return this;
    }

    @Override
    public Optional<String> getVersion() {
        return Optional.ofNullable(version);
    }
}
