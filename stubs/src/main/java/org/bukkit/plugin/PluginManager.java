// Stand-in for the Bukkit server API: the plug-ins by name and the registered event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plugin argument is ignored here, where Bukkit ties each listener to its plugin and
     * refuses one that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls every @EventHandler method that takes this kind of event. */
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException exception) {
                        // A handler's exception is rethrown here and stops the remaining handlers,
                        // where Bukkit logs it and goes on.
                        throw new IllegalStateException(exception);
                    }
                }
            }
        }
    }
}
