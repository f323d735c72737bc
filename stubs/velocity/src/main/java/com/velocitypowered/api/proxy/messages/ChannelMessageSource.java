// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.proxy.messages;

/** Where a plugin message came from (a backend connection or a player's client). */
public interface ChannelMessageSource {
}
