// Stand-in for the Bukkit API: the handlers of one event class, in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    /**
     * A listener already in the list is added again here, where Bukkit throws
     * IllegalStateException.
     */
    public void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public void unregister(Listener listener) {
        handlers.removeIf(registered -> registered.getListener() == listener);
    }

    public RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        return sorted.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL_LISTS) {
            list.unregister(listener);
        }
    }

    public static void unregisterAll() {
        for (HandlerList list : ALL_LISTS) {
            list.handlers.clear();
        }
    }
}
