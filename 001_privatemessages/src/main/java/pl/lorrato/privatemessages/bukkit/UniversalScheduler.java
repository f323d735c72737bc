/*
 * Gives the plugin one scheduling API that works on both Bukkit and Folia servers. The constructor
 * detects Folia and, only there, looks up the Folia scheduler methods by reflection. Each run
 * method then either calls the Bukkit scheduler or hands the matching method to runFoliaTask or
 * runFoliaTaskForEntity. Every call returns a UniversalTask, so callers cancel and check tasks the
 * same way on either server.
 */
package pl.lorrato.privatemessages.bukkit;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Компонент-прослойка для адаптации под Folia.
 * Используется как оболочка для стандартных методов Bukkit scheduler'а,
 * для совместимости с Folia.
 *
 */
public class UniversalScheduler
{

    private final Plugin plugin;
    private final Server server;
    private final boolean folia;

    // Folia API методы
    private Method asyncRunNowMethod, asyncRunDelayedMethod, asyncRunAtFixedRateMethod;
    /**
     * All nine handles stay null on a non-Folia server. Any handle not yet set when a lookup
     * throws also stays null, and a null handle makes the later invoke fail, which takes the
     * run-now fallback.
     */
    private Method globalRunMethod, globalRunDelayedMethod, globalRunAtFixedRateMethod;
    private Method entityRunMethod, entityRunDelayedMethod, entityRunAtFixedRateMethod;

    public UniversalScheduler(Plugin plugin)
    {
        this.plugin = plugin;
        this.server = plugin.getServer();
        this.folia = detectFolia();

        if (folia)
        {
            // Инициализация Folia-методов
            try
            {
                Class<?> asyncScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
                Class<?> globalScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                Class<?> entityScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");

                asyncRunNowMethod = asyncScheduler.getMethod("runNow", Plugin.class, java.util.function.Consumer.class);
                asyncRunDelayedMethod = asyncScheduler.getMethod("runDelayed", Plugin.class, java.util.function.Consumer.class, long.class, TimeUnit.class);
                asyncRunAtFixedRateMethod = asyncScheduler.getMethod("runAtFixedRate", Plugin.class, java.util.function.Consumer.class, long.class, long.class, TimeUnit.class);

                globalRunMethod = globalScheduler.getMethod("run", Plugin.class, java.util.function.Consumer.class);
                globalRunDelayedMethod = globalScheduler.getMethod("runDelayed", Plugin.class, java.util.function.Consumer.class, long.class);
                globalRunAtFixedRateMethod = globalScheduler.getMethod("runAtFixedRate", Plugin.class, java.util.function.Consumer.class, long.class, long.class);

                entityRunMethod = entityScheduler.getMethod("run", Plugin.class, java.util.function.Consumer.class, Runnable.class);
                entityRunDelayedMethod = entityScheduler.getMethod("runDelayed", Plugin.class, java.util.function.Consumer.class, Runnable.class, long.class);
                // The entity variants take an extra Runnable after the Consumer, which
                // runFoliaTaskForEntity fills with null.
                entityRunAtFixedRateMethod = entityScheduler.getMethod("runAtFixedRate", Plugin.class, java.util.function.Consumer.class, Runnable.class, long.class,
                        long.class);
            }
            catch (Exception e)
            {
                // A failed lookup is only printed, and construction still finishes with folia set
                // to true.
                e.printStackTrace();
            }
        }
    }

    private boolean detectFolia()
    {
        try
        {
            // Folia is assumed when the server class has a public getAsyncScheduler method. If
            // that method is absent, plain Bukkit scheduling is used.
            this.server.getClass().getMethod("getAsyncScheduler");
            return true;
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
    }

    // Основные методы

    public UniversalTask runSync(Runnable task)
    {
        // On Folia, "sync" work runs on the global region scheduler; elsewhere it runs on the
        // Bukkit main thread.
        if (folia)
        {
            return runFoliaTask("getGlobalRegionScheduler", globalRunMethod, task);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTask(plugin, task));
        }
    }

    public UniversalTask runSyncLater(Runnable task, long delayTicks)
    {
        if (folia)
        {
            // The global region scheduler takes ticks, so delays pass through unchanged, unlike
            // the async variants.
            return runFoliaTask("getGlobalRegionScheduler", globalRunDelayedMethod, task, delayTicks);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
        }
    }

    public UniversalTask runSyncTimer(Runnable task, long delayTicks, long periodTicks)
    {
        if (folia)
        {
            return runFoliaTask("getGlobalRegionScheduler", globalRunAtFixedRateMethod, task, delayTicks, periodTicks);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
        }
    }
    
    public UniversalTask runSyncForEntity(Runnable task, Entity entity)
    {
    	if (folia)
        {
            // On Folia the task runs on the entity's own scheduler. On Bukkit the entity is
            // ignored and a plain main-thread task is used.
            return runFoliaTaskForEntity("getScheduler", entityRunMethod, task, entity);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTask(plugin, task));
        }
    }
    
    public UniversalTask runSyncLaterForEntity(Runnable task, Entity entity, long delayTicks)
    {
    	if (folia)
        {
            return runFoliaTaskForEntity("getScheduler", entityRunDelayedMethod, task, entity, delayTicks);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
        }
    }
    
    public UniversalTask runSyncTimerForEntity(Runnable task, Entity entity, long delayTicks, long periodTicks)
    {
    	if (folia)
        {
            return runFoliaTaskForEntity("getScheduler", entityRunAtFixedRateMethod, task, entity, delayTicks, periodTicks);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
        }
    }

    public UniversalTask runAsync(Runnable task)
    {
        if (folia)
        {
            return runFoliaTask("getAsyncScheduler", asyncRunNowMethod, task);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
        }
    }

    public UniversalTask runAsyncLater(Runnable task, long delayTicks)
    {
        if (folia)
        {
            // Folia's async scheduler takes wall time, so ticks become milliseconds at 50 ms each:
            // 20 ticks gives 1000 ms.
            return runFoliaTask("getAsyncScheduler", asyncRunDelayedMethod, task, delayTicks * 50L, TimeUnit.MILLISECONDS);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delayTicks));
        }
    }

    public UniversalTask runAsyncTimer(Runnable task, long delayTicks, long periodTicks)
    {
        if (folia)
        {
            // Both delay and period are converted, e.g. 100 and 100 ticks become 5000 ms each.
            return runFoliaTask("getAsyncScheduler", asyncRunAtFixedRateMethod, task, delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
        }
        else
        {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks));
        }
    }

    // Вспомогательные методы

    private UniversalTask runFoliaTask(String schedulerGetterName, Method method, Runnable runnable, Object... extraArgs)
    {
        try
        {
            Object scheduler = this.server.getClass().getMethod(schedulerGetterName).invoke(server);
            // The consumer ignores the scheduled-task object Folia passes in and just runs the
            // given Runnable.
            Consumer<Object> consumer = scheduledTask -> runnable.run();
            // Arguments are laid out as plugin, consumer, then the extra values in order. For
            // example, a 20-tick runAsyncLater passes plugin, consumer, 1000 and MILLISECONDS.
            Object[] args = new Object[extraArgs.length + 2];
            args[0] = plugin;
            args[1] = consumer;
            System.arraycopy(extraArgs, 0, args, 2, extraArgs.length);
            Object result = method.invoke(scheduler, args);

            return new FoliaTaskWrapper(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the work runs at once on the caller's thread, and a DummyTask is
            // returned that already reports itself cancelled.
            runnable.run(); // fallback - выполнить прямо
            return new DummyTask();
        }
    }
    
    private UniversalTask runFoliaTaskForEntity(String schedulerGetterName, Method method, Runnable runnable, Entity entity, Object... extraArgs)
    {
        try
        {
        	Object scheduler = entity.getClass().getMethod(schedulerGetterName).invoke(entity);
            Consumer<Object> consumer = scheduledTask -> runnable.run();
            Object[] args = new Object[extraArgs.length + 3];
            args[0] = plugin;
            args[1] = consumer;
            // The extra values therefore start at index 3, e.g. a delay lands in args[3].
            args[2] = null; // runnable for retiring
            System.arraycopy(extraArgs, 0, args, 3, extraArgs.length);
            Object result = method.invoke(scheduler, args);

            return new FoliaTaskWrapper(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            runnable.run(); // fallback - выполнить прямо
            return new DummyTask();
        }
    }

    public boolean isFolia()
    {
        return folia;
    }

    // --- Интерфейс и обёртки ---

    public interface UniversalTask
    {
        /**
         * Callers test isCancelled before calling cancel, and what it means differs per wrapper.
         */
        void cancel();
        boolean isCancelled();
    }

    private static class BukkitTaskWrapper implements UniversalTask
    {
        private final BukkitTask task;

        BukkitTaskWrapper(BukkitTask task)
        {
            this.task = task;
        }

        @Override
        public void cancel()
        {
            task.cancel();
        }

        @Override
        public boolean isCancelled()
        {
            // Reports true once the task is neither running nor queued, so a finished one-shot
            // task also counts as cancelled.
            return !Bukkit.getScheduler().isCurrentlyRunning(task.getTaskId()) && !Bukkit.getScheduler().isQueued(task.getTaskId());
        }
    }

    private static class FoliaTaskWrapper implements UniversalTask
    {
        private final Object task;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        FoliaTaskWrapper(Object task)
        {
            this.task = task;
        }

        @Override
        public void cancel()
        {
            // getAndSet makes the reflective cancel run at most once, even with repeated or
            // concurrent calls. Errors from it are dropped.
            if (!cancelled.getAndSet(true) && task != null)
            {
                try
                {
                    Method cancelMethod = task.getClass().getMethod("cancel");
                    cancelMethod.invoke(task);
                }
                catch (Exception ignored)
                {
                }
            }
        }

        @Override
        public boolean isCancelled()
        {
            // Reflects only whether cancel was called on this wrapper, so a Folia task that has
            // finished by itself still reads false.
            return cancelled.get();
        }
    }

    private static class DummyTask implements UniversalTask
    {
        @Override
        public void cancel()
        {
        }

        @Override
        public boolean isCancelled()
        {
            // Always true, so callers that cancel only when a task is not cancelled skip this one.
            return true;
        }
    }

}
