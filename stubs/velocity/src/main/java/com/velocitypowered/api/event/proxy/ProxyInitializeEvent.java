// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.event.proxy;

/** Fired once when the proxy has built its plugins. */
public final class ProxyInitializeEvent {
}
