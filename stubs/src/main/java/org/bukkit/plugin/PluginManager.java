// Stand-in for the Bukkit API (not the real one): hands each event to every @EventHandler method
// of the registered listeners that takes it.
package org.bukkit.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final PrintStream out;

	/** What a handler throws is printed to out on one line. */
	public PluginManager(PrintStream out) {
		this.out = out;
	}

	/**
	 * The plugin is ignored; Bukkit refuses it when disabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(Event event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException e) {
						out.println("error: " + method.getName() + " threw " + e.getCause());
					} catch (IllegalAccessException e) {
						out.println("error: " + method.getName() + " can't be called: " + e);
					}
				}
			}
		}
	}
}
