/*
 * Handles the /versus command for players: onCommand reads the first argument as the action (set,
 * join, reload or leave) and, for set, the second as the target. It checks a permission node for
 * each, then calls the plugin object to store locations, the kit or the countdown, or to move the
 * player into or out of the arena. Leave is refused while VersusHandler.isDueling reports the
 * player as dueling.
 */
package me.AldaTo.MCVersus.Commands;

import me.AldaTo.MCVersus.Listeners.VersusHandler;
import me.AldaTo.MCVersus.MCVersus;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Versus implements CommandExecutor {
	// Instance of the plugin
	MCVersus plugin;
	
	VersusHandler handler;

	public Versus(MCVersus plugin, VersusHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	/**
	 * Senders that are not players get no reply, and true is returned on every path, so Bukkit
	 * never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 0) {
				player.sendMessage(ChatColor.GRAY + "/versus <join/leave/reload>");
				player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv/countdown>");
			} else {
				if (args[0].equalsIgnoreCase("set")) {
					if (args.length == 1) {
						player.sendMessage(ChatColor.GRAY
								+ "/versus set <arena/pos1/pos2/inv/countdown>");
					} else {
						// The target checks are separate ifs, and only one can match because the
						// strings differ; an unknown target such as "set foo" passes every check
						// with no reply.
						if (args[1].equalsIgnoreCase("arena")) {
							if (player.hasPermission("MCVersus.Set.Arena")) {
								plugin.setArenaLocation(player);
								player.sendMessage(ChatColor.GREEN
										+ "Arena location set!");
							} else {
								player.sendMessage(ChatColor.RED
										+ "Insufficient Permissions!");
							}
						}
						if (args[1].equalsIgnoreCase("pos1")) {
							// pos1 and pos2 share the MCVersus.Set.Pos node, while arena, inv and
							// countdown each have their own.
							if (player.hasPermission("MCVersus.Set.Pos")) {
								plugin.setPos1Location(player);
								player.sendMessage(ChatColor.GREEN
										+ "Position 1 location set!");
							} else {
								player.sendMessage(ChatColor.RED
										+ "Insufficient Permissions!");
							}
						}
						if (args[1].equalsIgnoreCase("pos2")) {
							if (player.hasPermission("MCVersus.Set.Pos")) {
								plugin.setPos2Location(player);
								player.sendMessage(ChatColor.GREEN
										+ "Position 2 location set!");
							} else {
								player.sendMessage(ChatColor.RED
										+ "Insufficient Permissions!");
							}
						}
						if (args[1].equalsIgnoreCase("inv")) {
							if (player.hasPermission("MCVersus.Set.Inv")) {
								plugin.setInventory(player);
								player.sendMessage(ChatColor.GREEN
										+ "Inventory saved!");
							} else {
								player.sendMessage(ChatColor.RED
										+ "Insufficient Permissions!");
							}
						}
						if (args[1].equalsIgnoreCase("countdown")) {
							if (player.hasPermission("MCVersus.Set.Countdown")) {
								// This needs exactly three arguments: "/versus set countdown 30"
								// gives args[2]="30", which isInt accepts, so 30 is saved; "1.5"
								// or "abc" gets the not-a-number reply.
								if (args.length == 3) {
									if (plugin.isInt(args[2])) {
										plugin.setCountdown(Integer.parseInt(args[2]));
										player.sendMessage(ChatColor.GREEN + "Countdown set to "
												+ args[2] + "!");
									} else {
										player.sendMessage(ChatColor.RED
												+ "That's not a number!");
									}
								} else {
									player.sendMessage(ChatColor.GRAY
											+ "/versus set countdown <seconds>");
								}
							} else {
								player.sendMessage(ChatColor.RED
										+ "Insufficient Permissions!");
							}
						}
					}
				}
				if (args[0].equalsIgnoreCase("join")) {
					if (player.hasPermission("MCVersus.Join")) {
						// addToArena sends its own reply, including when the player is already
						// inside, so nothing is sent here.
						plugin.addToArena(player);
					} else {
						player.sendMessage(ChatColor.RED
								+ "Insufficient Permissions!");
					}
				}
				if (args[0].equalsIgnoreCase("reload")) {
					if (player.hasPermission("MCVersus.Config.Reload")) {
						plugin.reloadConfig();
						player.sendMessage(ChatColor.GREEN
								+ "Config reloaded.");
					} else {
						player.sendMessage(ChatColor.RED
								+ "Insufficient Permissions!");
					}
				}
				if (args[0].equalsIgnoreCase("leave")) {
					if (player.hasPermission("MCVersus.Leave")) {
						// removeFromArena is reached only when the player is not dueling, and it
						// sends its own reply, including the not-in-arena case.
						if (VersusHandler.isDueling(player))
							player.sendMessage(ChatColor.RED
									+ "You can't do this right now!");
						else {
							plugin.removeFromArena(player);
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "Insufficient Permissions!");
					}
				}
			}
		}
		return true;
	}
}
