// Stand-in for Bukkit's HandlerList: the listeners of one event type, called in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // A listener that is already in the list is added a second time here, whereas Bukkit's
        // HandlerList throws IllegalStateException for a duplicate.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList h : ALL) {
                synchronized (h) {
                    h.listeners.removeIf(l -> l.getPlugin() == plugin);
                }
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            for (HandlerList h : ALL) {
                synchronized (h) {
                    h.listeners.removeIf(l -> l.getListener() == listener);
                }
            }
        }
    }
}
