// Stand-in for Bukkit's Event: every event names the HandlerList its listeners are registered in.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
