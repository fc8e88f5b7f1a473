/*
 * Runs one-versus-one duels between players in the plugin's arena, driven entirely by Bukkit
 * events. Right-clicking another arena player while holding a blaze rod records an invite, and two
 * invites pointing at each other start a duel in acceptInvites: both players are teleported to
 * pos1 and pos2, hidden from everyone but each other, given the configured kit and held in a timed
 * countdown. Invites and duels are kept in static maps keyed by player name, and those maps are
 * read by the damage, move, death and quit handlers. A duel ends through onPlayerDeath, either
 * directly or through the forced death in onPlayerQuit, which clears both duel entries and resets
 * the surviving player with a new blaze rod at the arena spawn.
 */
package me.AldaTo.MCVersus.Listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.AldaTo.MCVersus.MCVersus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

public class VersusHandler implements Listener {

	/**
	 * Maps an inviter's name to the name of the player they invited, so each player holds at most
	 * one outgoing invite. It is static and returned as-is by getInviteMap.
	 */
	private static HashMap<String, String> invites = new HashMap<>();
	/**
	 * Each duel is stored as two entries, one per direction, for example {A=B, B=A}, so either
	 * player's name finds the opponent.
	 */
	private static HashMap<String, String> dueling = new HashMap<>();
	/**
	 * Names of players whose pre-fight countdown is still running; onPlayerMove reads it to pin
	 * them in place.
	 */
	private List<String> countdownPlayers = new ArrayList<>();
	/**
	 * Seconds left in each countdown, keyed by "main_second", for example "A_B".
	 */
	private HashMap<String, Integer> countdowns = new HashMap<>();
	MCVersus plugin;

	public VersusHandler(MCVersus plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();

		if (plugin.inArena(player)) {
			// The quitting duelist is killed before their items are given back, so the death
			// handler ends the duel and credits the opponent; the lookups below run only if the
			// duel is still on after it.
			if (isDueling(player))
				player.damage(1000.0D);
			plugin.removeFromArena(player);
			// This branch runs only when the forced death above did not already clear the
			// quitter's duel entry.
			if (isDueling(player)) {
				if (Bukkit.getPlayer(dueling.get(player.getName())).isOnline()) {
					Player winner = Bukkit.getPlayer(dueling.get(player.getName()));
					winner.getInventory().clear();
					winner.teleport(plugin.getArena());
					winner.setHealth(20);
					winner.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
					Bukkit.broadcastMessage(ChatColor.RED + winner.getName() + ChatColor.YELLOW + " won while dueling "
							+ ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");

					removeFromDueling(winner);
				} else if (dueling.containsKey(dueling.get(player.getName()))) {
					dueling.remove(dueling.get(player.getName()));
				}

				removeFromDueling(player);
			}

			// Only the quitter's own outgoing invite is removed; invites that other players sent
			// to the quitter stay in the map.
			if (invites.containsKey(player.getName())) {
				invites.remove(player.getName());
			}
		}
	}

	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if ((event.getEntity() instanceof Player)) {
			Player player = (Player) event.getEntity();
			if (isDueling(player)) {
				if (!(event.getDamager() instanceof Player) && !(event.getDamager() instanceof Projectile)) {
					event.setCancelled(true);
				} else {
					Player damager;
					// A projectile counts only when a player shot it; any other shooter's
					// projectile is cancelled outright.
					if ((event.getDamager() instanceof Projectile)) {
						Projectile proj = (Projectile) event.getDamager();

						if ((proj.getShooter() instanceof Player)) {
							damager = (Player) proj.getShooter();
							if (!player.canSee(damager)) {
								event.setCancelled(true);
								damager.sendMessage(ChatColor.RED + "This person is dueling!");
							}
						} else {
							event.setCancelled(true);
						}
						// The projectile case is fully handled, so the Player cast below is
						// reached only when the damager itself is a player.
						return;
					}

					damager = (Player) event.getDamager();
					if (!player.canSee(damager)) {
						event.setCancelled(true);
						damager.sendMessage(ChatColor.RED + "This person is dueling!");
					}
				}
			}
		}
	}

	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		if ((event.getRightClicked() instanceof Player)) {
			Player clicked = (Player) event.getRightClicked();

			// The clicked player must not already be dueling. The clicker's own duel state is not
			// checked here.
			if ((plugin.inArena(player)) && (plugin.inArena(clicked)) && (!isDueling(clicked))
					&& (player.getInventory().getItemInHand().getType().equals(Material.BLAZE_ROD))) {
				if ((invites.containsKey(player.getName())) && (invites.get(player.getName()).equals(clicked.getName()))) {
					player.sendMessage(ChatColor.GRAY + "You've already invited " + clicked.getDisplayName() + ChatColor.GRAY + "!");
					return;
				}
				// Recording the invite first lets the check below spot a mutual pair. For example,
				// A clicks B and stores {A=B}; B then clicks A, adds {B=A}, finds A's invite to B
				// and starts acceptInvites(A, B).
				addToInvite(player, clicked);
				if ((invites.containsKey(clicked.getName()))
						&& (invites.get(clicked.getName()).equalsIgnoreCase(player.getName()))) {
					player.sendMessage(ChatColor.GRAY + "You accepted " + clicked.getDisplayName() + ChatColor.GRAY + " 1v1 invite!");
					clicked.sendMessage(player.getDisplayName() + ChatColor.GRAY + " accepted your 1v1 invite!");
					acceptInvites(clicked, player);
				} else {
					player.sendMessage(ChatColor.GRAY + "You invited " + clicked.getDisplayName() + ChatColor.GRAY + " to a 1v1!");
					clicked.sendMessage(
							player.getDisplayName() + ChatColor.GRAY + " invited you to a 1v1! Right click them with your Blaze Rod to accept!");
				}
			}
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();

		// There are two ways to end a duel. If a dueling player is killed by their dueling
		// opponent, the killer wins. If a dueling player dies from anything else, the winner is
		// read from the dueling map instead.
		if ((player.getKiller() instanceof Player)) {
			Player killer = player.getKiller();
			if ((isDueling(player)) && (isDueling(killer))) {
				// Clearing the drops stops the kit from falling on the ground.
				event.getDrops().clear();
				removeFromDueling(player);
				removeFromDueling(killer);
				// When both players died, the winner's inventory and position are left alone, but
				// the win is still announced.
				if (!killer.isDead()) {
					killer.getInventory().clear();
					killer.getInventory().setArmorContents(null);
					killer.teleport(plugin.getArena());
					killer.setHealth(20);
					for (PotionEffect effect : killer.getActivePotionEffects()) {
						killer.removePotionEffect(effect.getType());
					}
					killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
				}
				Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED
						+ player.getName() + ChatColor.YELLOW + "!");
			}
		} else if (isDueling(player)) {
			// This branch also covers deaths with no player killer, such as falls or environmental
			// damage.
			Player killer = Bukkit.getPlayer(dueling.get(player.getName()));
			event.getDrops().clear();
			removeFromDueling(player);
			removeFromDueling(killer);
			if (!killer.isDead()) {
				killer.getInventory().clear();
				killer.getInventory().setArmorContents(null);
				killer.teleport(plugin.getArena());
				killer.setHealth(20);
				for (PotionEffect effect : killer.getActivePotionEffects()) {
					killer.removePotionEffect(effect.getType());
				}
				killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
			}
			Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName()
					+ ChatColor.YELLOW + "!");
		}
	}

	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		final Player player = event.getPlayer();
		if (plugin.inArena(player)) {
			// The teleport runs 5 ticks later, after the respawn has placed the player, so it is
			// not overridden by the respawn location.
			player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
			new BukkitRunnable() {
				@SuppressWarnings("javadoc")
				public void run() {
					player.teleport(plugin.getArena());
				}

			}.runTaskLater(plugin, 5L);
		}
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		// Only the destination's block X and Z are compared, so jumping, falling and looking
		// around inside the column are still allowed.
		Player player = event.getPlayer();
		// A player in the countdown may move only within pos1's or pos2's block column; a move
		// onto any other X or Z column is cancelled.
		if ((isInCountdown(player)
				&& ((event.getTo().getBlockX() != plugin.getPos1().getBlockX()) || (event.getTo().getBlockZ() != plugin.getPos1().getBlockZ()))
						&& ((event.getTo().getBlockX() != plugin.getPos2().getBlockX()) || (event.getTo().getBlockZ() != plugin.getPos2().getBlockZ())))) {
			event.setCancelled(true);
		}
	}

	/**
	 * main is the player who invited first and is placed at pos1; second is the player who
	 * accepted and is placed at pos2.
	 */
	private void acceptInvites(final Player main, final Player second) {
		main.teleport(plugin.getPos1());
		second.teleport(plugin.getPos2());
		removeFromInvites(main);
		removeFromInvites(second);
		// Afterwards each duelist can see only the other; removeFromDueling later reverses this.
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!p.getName().equals(main.getName())) {
				second.hidePlayer(p);
			}
			if (!p.getName().equals(second.getName())) {
				main.hidePlayer(p);
			}
		}
		// Both directions are stored so that isDueling and opponent lookups work from either side.
		addToDueling(main, second);
		addToDueling(second, main);
		addToCountdown(main);
		addToCountdown(second);
		main.setHealth(20);
		second.setHealth(20);
		main.getInventory().clear();
		second.getInventory().clear();
		// The config is reloaded on every accepted duel, so edits to the kit and countdown apply
		// without a restart. The "Inventory.Inventory" and "Inventory.Armor" entries must be item
		// lists; before a kit is saved they are empty.
		plugin.reloadConfig();
		// The unchecked casts assume the config holds lists of ItemStack at these paths.
		List<ItemStack> inventoryList = (List<ItemStack>) plugin.getConfig().get("Inventory.Inventory", new ArrayList<ItemStack>());
		ItemStack[] inventory = inventoryList.toArray(new ItemStack[inventoryList.size()]);
		main.getInventory().setContents(inventory);
		second.getInventory().setContents(inventory);
		main.updateInventory();
		second.updateInventory();
		List<ItemStack> armorList = (List<ItemStack>) plugin.getConfig().get("Inventory.Armor", new ArrayList<ItemStack>());
		ItemStack[] armor = armorList.toArray(new ItemStack[armorList.size()]);
		main.getInventory().setArmorContents(armor);
		second.getInventory().setArmorContents(armor);
		// The no-damage window matches the countdown length in ticks. For example, a Countdown of
		// 3 gives 60 ticks.
		main.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);
		second.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);
		countdowns.put(main.getName() + "_" + second.getName(), plugin.getConfig().getInt("Settings.Countdown"));

		new BukkitRunnable() {
			@SuppressWarnings("javadoc")
			public void run() {
				// The timer fires every 20 ticks starting at tick 0. With a Countdown of 3 it
				// shows 3, 2 and 1 at ticks 0, 20 and 40, then "Go!" at tick 60, when the
				// no-damage window ends. A Countdown of 0 sends "Go!" on the first run.
				if (countdowns.get(main.getName() + "_" + second.getName()) <= 0) {
					main.sendMessage(ChatColor.GREEN + "Go!");
					second.sendMessage(ChatColor.GREEN + "Go!");
					main.playSound(main.getLocation(), Sound.NOTE_BASS, 1.0F, 1.0F);
					second.playSound(second.getLocation(), Sound.NOTE_BASS, 1.0F, 1.0F);
					removeFromCountdown(main);
					removeFromCountdown(second);
					countdowns.remove(main.getName() + "_" + second.getName());
					cancel();
				} else {
					main.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
					second.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
					main.playSound(main.getLocation(), Sound.NOTE_STICKS, 1.0F, 1.0F);
					second.playSound(second.getLocation(), Sound.NOTE_STICKS, 1.0F, 1.0F);
					countdowns.put(main.getName() + "_" + second.getName(),
							countdowns.get(main.getName() + "_" + second.getName()) - 1);
				}
			}
		}.runTaskTimer(plugin, 0L, 20L);
	}

	public boolean isInCountdown(Player player) {
		return countdownPlayers.contains(player.getName());
	}

	/**
	 * The list allows duplicates, and removeFromCountdown removes only one occurrence.
	 */
	public void addToCountdown(Player player) {
		countdownPlayers.add(player.getName());
	}

	public void removeFromCountdown(Player player) {
		if (countdownPlayers.contains(player.getName())) {
			countdownPlayers.remove(player.getName());
		}
	}

	/**
	 * Returns the live map rather than a copy, so callers change the shared invite state directly.
	 */
	public static HashMap<String, String> getInviteMap() {
		return invites;
	}

	public static boolean isDueling(Player player) {
		return dueling.containsKey(player.getName());
	}

	/**
	 * Also makes every online player visible to this player again, undoing the hiding from
	 * acceptInvites. It does nothing for a player who is not dueling.
	 */
	public void removeFromDueling(Player player) {
		if (isDueling(player)) {
			dueling.remove(player.getName());
			for (Player p : Bukkit.getOnlinePlayers()) {
				player.showPlayer(p);
			}
		}
	}

	private void addToDueling(Player player, Player opponent) {
		dueling.put(player.getName(), opponent.getName());
	}

	/**
	 * Any earlier invite from this player is replaced, so re-inviting someone else drops the first
	 * invite.
	 */
	private void addToInvite(Player player, Player invited) {
		if (isInInvites(player)) {
			removeFromInvites(player);
		}
		invites.put(player.getName(), invited.getName());
	}

	private void removeFromInvites(Player player) {
		if (isInInvites(player)) {
			invites.remove(player.getName());
		}
	}

	private boolean isInInvites(Player player) {
		return invites.containsKey(player.getName());
	}

}
