// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/** A player or the console: an Adventure audience with permissions. */
public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
