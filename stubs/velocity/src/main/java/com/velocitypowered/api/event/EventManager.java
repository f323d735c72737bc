// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

public interface EventManager {
    /** Registers the listener's @Subscribe methods. */
    void register(Object plugin, Object listener);

    /** Calls the listeners on another thread; completes with the event afterwards. */
    <E> CompletableFuture<E> fire(E event);

    /** As fire, without waiting. */
    void fireAndForget(Object event);
}
