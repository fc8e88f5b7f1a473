// Stand-in for the Bukkit API (not the real one): a task run on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	long due, period;
	boolean cancelled;

	/** Runs once, delay ticks from now; a delay of 0 runs on the next tick. */
	public void runTaskLater(Plugin plugin, long delay) {
		// Reschedules freely; Bukkit throws IllegalStateException.
		Bukkit.getScheduler().schedule(this, delay, -1);
	}

	/** Runs delay ticks from now, then every period ticks until cancel(). */
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		Bukkit.getScheduler().schedule(this, delay, period);
	}

	public void cancel() {
		cancelled = true;
	}
}
