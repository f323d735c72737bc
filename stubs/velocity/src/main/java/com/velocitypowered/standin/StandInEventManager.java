// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;

/** Calls @Subscribe methods in registration order, on a pool thread. */
final class StandInEventManager implements EventManager {

    private record Handler(Object listener, Method method, Class<?> type) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final ExecutorService pool;
    private final StandInProxy proxy;
    private final Logger log;

    StandInEventManager(StandInProxy proxy, ExecutorService pool, Logger log) {
        this.proxy = proxy;
        this.pool = pool;
        this.log = log;
    }

    @Override
    public void register(Object plugin, Object listener) {
        // Unlike Velocity, which rejects anything that is not a loaded plugin's instance, this
        // stub ignores the plugin argument and never checks it.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1) {
                    m.setAccessible(true);
                    // Unlike Velocity, which sorts handlers by the order given on @Subscribe,
                    // handlers here stay in registration order.
                    handlers.add(new Handler(listener, m, m.getParameterTypes()[0]));
                }
            }
        }
    }

    @Override
    public <E> CompletableFuture<E> fire(E event) {
        CompletableFuture<E> done = new CompletableFuture<>();
        proxy.busy(+1);
        pool.execute(() -> {
            try {
                call(event);
            } finally {
                done.complete(event);
                proxy.busy(-1);
            }
        });
        return done;
    }

    @Override
    public void fireAndForget(Object event) {
        fire(event);
    }

    private void call(Object event) {
        for (Handler h : handlers) {
            if (!h.type().isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                log.error("Listener " + h.listener().getClass().getName() + " failed on " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                log.error("Listener " + h.listener().getClass().getName() + " is not accessible", e);
            }
        }
    }
}
