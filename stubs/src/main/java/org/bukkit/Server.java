// Stand-in for the Bukkit API (not the real one): what the plug-ins ask of the server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	World getWorld(String name);

	Player[] getOnlinePlayers();

	/** The online player of that name, or null. */
	Player getPlayer(String name);

	void broadcastMessage(String message);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();
}
