// Stand-in for Bukkit's scheduler: sync tasks run on the main thread each 50 ms tick, async ones on a thread pool.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private final Logger logger;
    volatile long tick;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        volatile long next;
        volatile long startedAt;
        volatile boolean cancelled;
        volatile boolean running;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.next = tick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (!running) {
                tasks.remove(id);
            }
        }

        void run() {
            startedAt = System.currentTimeMillis();
            try {
                body.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            } finally {
                running = false;
                if (period <= 0 || cancelled) {
                    tasks.remove(id);
                }
            }
        }
    }

    private BukkitTask add(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task t = new Task(plugin, body, sync, delay, period);
        tasks.put(t.id, t);
        return t;
    }

    /** One tick on the main thread: runs due sync tasks, hands due async tasks to the pool. */
    void tick() {
        long now = ++tick;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.next <= now) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled || t.running) {
                t.next = now + Math.max(1, t.period);
                continue;
            }
            t.next = t.period > 0 ? now + t.period : Long.MAX_VALUE;
            t.running = true;
            if (t.sync) {
                t.run();
            } else {
                pool.execute(t::run);
            }
        }
    }

    /** True when no one-shot task is due (or just started, under 2 s ago) and not yet finished. */
    boolean idle() {
        long now = System.currentTimeMillis();
        for (Task t : tasks.values()) {
            if (t.period <= 0 && !t.cancelled && (t.running ? now - t.startedAt < 2000 : t.next <= tick + 1)) {
                return false;
            }
        }
        return true;
    }

    void shutdown() {
        tasks.values().forEach(t -> t.cancelled = true);
        tasks.clear();
        pool.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public boolean isCurrentlyRunning(int taskId) {
        Task t = tasks.get(taskId);
        return t != null && t.running;
    }

    @Override
    public boolean isQueued(int taskId) {
        Task t = tasks.get(taskId);
        return t != null && !t.cancelled && (t.period > 0 || !t.running);
    }

    @Override
    public void cancelTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t != null) {
            t.cancel();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values()) {
            if (t.owner == plugin) {
                t.cancel();
            }
        }
    }
}
