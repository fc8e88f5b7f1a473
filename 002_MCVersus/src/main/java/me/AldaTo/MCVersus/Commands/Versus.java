/*
 * Handles the /versus command for players: the first argument picks a sub-command (set, join,
 * reload, leave) and the second picks a setting under "set". Each branch checks its own permission
 * node and then hands the work to the plugin, or for leave first asks VersusHandler whether the
 * player is in a duel. Replies go to the player as coloured chat messages. Console senders are
 * ignored.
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

	MCVersus plugin;
	VersusHandler handler;

	public Versus(MCVersus plugin, VersusHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		// Non-player senders skip everything and get no reply, but the method still returns true.
		if (sender instanceof Player) {
			Player player = (Player) sender;

			if (args.length == 0) {
				player.sendMessage(ChatColor.GRAY + "/versus <join/leave/reload>");
				player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv/inv own/countdown>");
			} else {

				// Sub-commands are separate if statements rather than else-if chains. Each
				// compares the same argument with a different word, so at most one branch runs,
				// and an unknown word gets no reply.
				if (args[0].equalsIgnoreCase("set")) {
					if (args.length == 1) {
						player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv/inv own/countdown>");
					} else {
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
							// Only exactly three arguments with "own" toggle the flag. Any other
							// count saves the current inventory as the preset: "/versus set inv
							// own x" has four arguments and so runs the save branch.
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("own")) {
									if (player.hasPermission("MCVersus.Set.Inv.Own")) {
										// Writes the opposite of the stored value, so repeated
										// calls alternate between preset kit and bring-own.
										if (plugin.getConfig().getBoolean("Inventory.Own") == true) {
											plugin.setInventoryOwn(false);
											player.sendMessage(ChatColor.GREEN
													+ "Inventroy set to preset!");
										} else {
											plugin.setInventoryOwn(true);
											player.sendMessage(ChatColor.GREEN
													+ "Inventroy set to bring own!");
										}
									} else {
										player.sendMessage(ChatColor.RED
												+ "Insufficient Permissions!");
									}
								} else {
									player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv/inv own/countdown>");
								}
							} else {
								if (player.hasPermission("MCVersus.Set.Inv")) {
									plugin.setInventory(player);
									player.sendMessage(ChatColor.GREEN
											+ "Inventory saved!");
								} else {
									player.sendMessage(ChatColor.RED
											+ "Insufficient Permissions!");
								}
							}

						}
						if (args[1].equalsIgnoreCase("countdown")) {
							if (player.hasPermission("MCVersus.Set.Countdown")) {
								if (args.length == 3) {
									// Integer.parseInt only runs after plugin.isInt accepts the
									// text; otherwise the player is told it isn't a number.
									if (plugin.isInt(args[2])) {
										plugin.setCountdown(Integer.parseInt(args[2]));
										player.sendMessage(ChatColor.GREEN + "Countdown set to " + args[2] + "!");
									} else {
										player.sendMessage(ChatColor.RED + "That's not a number!");
									}
								} else {
									player.sendMessage(ChatColor.GRAY + "/versus set countdown <seconds>");
								}
							} else {
								player.sendMessage(ChatColor.RED + "Insufficient Permissions!");
							}
						}
					}
				}

				if (args[0].equalsIgnoreCase("join")) {
					if (player.hasPermission("MCVersus.Join")) {
						// firstEmpty() returns -1 when every slot is filled. Joining is refused
						// then, as the error text about adding an item says.
						if (player.getInventory().firstEmpty() == -1) {
							player.sendMessage(ChatColor.RED
									+ "ERROR: Couldn't add item! Please make sure you have atleast 1 open inventory slot!");
						} else {
							plugin.addToArena(player);
						}
					} else {
						player.sendMessage(ChatColor.RED
								+ "Insufficient Permissions!");
					}
				}

				if (args[0].equalsIgnoreCase("reload")) {
					if (player.hasPermission("MCVersus.Config.Reload")) {
						plugin.reloadConfig();
						player.sendMessage(ChatColor.GREEN + "Config reloaded.");
					} else {
						player.sendMessage(ChatColor.RED
								+ "Insufficient Permissions!");
					}
				}
				
				if (args[0].equalsIgnoreCase("leave")) {
					if (player.hasPermission("MCVersus.Leave")) {
						// Leaving is refused while the player is in the dueling map, so players
						// can leave only between duels.
						if (VersusHandler.isDueling(player)) {
							player.sendMessage(ChatColor.RED + "You can't do this right now!");
						} else {
							plugin.removeFromArena(player);
						}
					} else {
						player.sendMessage(ChatColor.RED + "Insufficient Permissions!");
					}
				}
			}
		}
		// Always true, so Bukkit never prints the command's usage text, even for unrecognised
		// input.
		return true;
	}
}
