// Stand-in for the Bukkit API (not the real one): the server's tasks, run as the ticks go by.
package org.bukkit.scheduler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class BukkitScheduler {
	private final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private long now;

	void schedule(BukkitRunnable task, long delay, long period) {
		task.due = now + Math.max(delay, 1);
		task.period = period;
		tasks.add(task);
	}

	/** One tick: runs the tasks that are due; what one throws is printed to out on one line. */
	public void tick(PrintStream out) {
		now++;
		for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks)) {
			if (task.cancelled)
				tasks.remove(task);
			if (task.due != now || task.cancelled)
				continue;
			try {
				task.run();
			} catch (RuntimeException e) {
				out.println("error: a task threw " + e);
			}
			// Period 0 runs once; Bukkit's repeats each tick.
			if (task.period > 0 && !task.cancelled)
				task.due += task.period;
			else
				tasks.remove(task);
		}
	}
}
