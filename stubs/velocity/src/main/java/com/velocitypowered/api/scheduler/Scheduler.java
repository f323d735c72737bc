// Stand-in for the Velocity proxy API, for tests and local runs: only the members this project and bStats call.
package com.velocitypowered.api.scheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Runs tasks on a thread pool, after an optional delay, once or repeatedly. */
public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable runnable);

    interface TaskBuilder {
        TaskBuilder delay(long time, TimeUnit unit);

        TaskBuilder delay(Duration duration);

        TaskBuilder repeat(long time, TimeUnit unit);

        ScheduledTask schedule();
    }
}
