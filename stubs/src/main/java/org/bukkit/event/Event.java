// Stand-in for the Bukkit API (not the real one): something the server tells the listeners.
package org.bukkit.event;

public abstract class Event {
}
