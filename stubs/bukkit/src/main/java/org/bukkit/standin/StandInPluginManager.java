// Stand-in for Bukkit's plugin manager: plugins by name, @EventHandler registration, HandlerList dispatch.
package org.bukkit.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

public class StandInPluginManager implements PluginManager {
    final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Logger logger;

    StandInPluginManager(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                logger.warning(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = params[0].asSubclass(Event.class);
            m.setAccessible(true);
            EventExecutor executor = (l, e) -> {
                if (!type.isInstance(e)) {
                    return;
                }
                try {
                    m.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new EventException(ex);
                }
            };
            registerEvent(type, listener, eh.priority(), executor, plugin, eh.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        HandlerList handlers = handlerList(event);
        if (handlers == null) {
            logger.warning(plugin.getName() + ": no static getHandlerList() for event " + event.getName() + "; listener not registered");
            return;
        }
        handlers.register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The HandlerList of the nearest class (the event's own, else a parent's) that declares getHandlerList(). */
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c) && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the parent class
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
            if (!l.getPlugin().isEnabled()) {
                continue;
            }
            try {
                l.callEvent(event);
            } catch (EventException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + l.getPlugin().getName(), e.getCause());
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + l.getPlugin().getName(), e);
            }
        }
    }
}
