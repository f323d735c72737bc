// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
    /** No further runs start after this. */
    void cancel();
}
