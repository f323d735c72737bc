// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/** A timer thread hands due runs to a pool; one-shot runs count as work for waitForIdle. */
final class StandInScheduler implements Scheduler {

    private final ScheduledExecutorService timer;
    private final ExecutorService pool;
    private final StandInProxy proxy;
    private final Logger log;

    StandInScheduler(StandInProxy proxy, ScheduledExecutorService timer, ExecutorService pool, Logger log) {
        this.proxy = proxy;
        this.timer = timer;
        this.pool = pool;
        this.log = log;
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        // The plugin argument is ignored in this stub, so any object, null included, is accepted;
        // Velocity's scheduler instead rejects a null plugin or an object that is not a registered
        // plugin instance.
        return new Builder(runnable);
    }

    private final class Builder implements TaskBuilder {
        private final Runnable runnable;
        private long delayMillis;
        private long repeatMillis;

        Builder(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public TaskBuilder delay(long time, TimeUnit unit) {
            delayMillis = unit.toMillis(time);
            return this;
        }

        @Override
        public TaskBuilder delay(Duration duration) {
            delayMillis = duration.toMillis();
            return this;
        }

        @Override
        public TaskBuilder repeat(long time, TimeUnit unit) {
            repeatMillis = unit.toMillis(time);
            return this;
        }

        @Override
        public ScheduledTask schedule() {
            Task task = new Task(runnable, repeatMillis > 0);
            if (repeatMillis > 0) {
                task.future = timer.scheduleAtFixedRate(task::submit, delayMillis, repeatMillis, TimeUnit.MILLISECONDS);
            } else if (delayMillis > 0) {
                task.future = timer.schedule(task::submit, delayMillis, TimeUnit.MILLISECONDS);
            } else {
                task.submit();
            }
            return task;
        }
    }

    private final class Task implements ScheduledTask {
        private final Runnable runnable;
        private final boolean repeating;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        Task(Runnable runnable, boolean repeating) {
            this.runnable = runnable;
            this.repeating = repeating;
        }

        void submit() {
            if (cancelled) return;
            if (!repeating) proxy.busy(+1);
            try {
                pool.execute(this::runOnce);
            } catch (RejectedExecutionException e) {
                if (!repeating) proxy.busy(-1);
            }
        }

        private void runOnce() {
            try {
                if (!cancelled) runnable.run();
            } catch (Throwable t) {
                log.error("A scheduled task failed", t);
            } finally {
                if (!repeating) proxy.busy(-1);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            Future<?> f = future;
            if (f != null) f.cancel(false);
        }
    }
}
