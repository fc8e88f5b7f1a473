/*
 * Runs one-versus-one duels inside the plugin's arena through Bukkit events. Right-clicking
 * another arena player while holding a Blaze Rod records an invite. When both players have invited
 * each other, acceptInvites starts the duel: it teleports both players, hides everyone else, marks
 * them dueling, loads the preset kit and starts a per-second countdown timer. During the duel,
 * damage is filtered and movement is frozen until "Go!". A death or a quit ends the duel, resets
 * the winner with a fresh rod and broadcasts the result. The static invites and dueling maps are
 * shared through static accessors; countdown state is per instance.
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

	// Stores invites by player name
	// (Inviter, Invited)
	private static HashMap<String, String> invites = new HashMap<String, String>();
	/**
	 * Maps each dueling player's name to their opponent's name. Both directions are stored, so
	 * isDueling works for either side and a lookup returns the opponent.
	 */
	private static HashMap<String, String> dueling = new HashMap<String, String>();

	/**
	 * Names of players still in the pre-fight countdown; onPlayerMove reads this list to freeze
	 * them.
	 */
	private List<String> countdownPlayers = new ArrayList<String>();
	/**
	 * Seconds left per duel, keyed by "<main>_<second>" names; players P1 and P2 give the key
	 * "P1_P2".
	 */
	private HashMap<String, Integer> countdowns = new HashMap<String, Integer>();

	MCVersus plugin;

	public VersusHandler(MCVersus plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();

		// Quitters who aren't in the arena leave every map untouched.
		if (plugin.inArena(player)) {
			// Kills the quitter before their items are given back, so the death handler runs. It
			// has no killer, so the death handler's else branch declares the opponent the winner.
			if (isDueling(player))
				player.damage(1000);
			plugin.removeFromArena(player);
			
			// Only if the duel is still on after that death.
			if (isDueling(player)) {
				
				// An online opponent is reset as the winner: inventory and armour cleared,
				// teleported to the arena, health set to 20, and a new Blaze Rod given so they can
				// invite again.
				if (Bukkit.getPlayer(dueling.get(player.getName())).isOnline()) {
					Player winner = Bukkit.getPlayer(dueling.get(player.getName()));
					
					winner.getInventory().clear();
					winner.getInventory().setArmorContents(null);
					winner.teleport(plugin.getArena());
					winner.setHealth(20);
					winner.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
					
					Bukkit.broadcastMessage(ChatColor.RED + winner.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
					
					removeFromDueling(winner);
					
				} else {
					// Otherwise only the opponent's own entry is dropped, so neither name stays
					// marked as dueling.
					if (dueling.containsKey(dueling.get(player.getName()))) {
						dueling.remove(dueling.get(player.getName()));
					}
				}
				
				removeFromDueling(player);
			}
			
			// Drops the invite the quitter sent. Invites others sent to the quitter stay, because
			// the map is keyed by inviter.
			if (invites.containsKey(player.getName())) {
				invites.remove(player.getName());
			}
		}
	}

	// Dueling players only take damage from players or player projectiles,
	// and only from attackers they can see
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();

			if (isDueling(player)) {
				// acceptInvites hides every player except the opponent, so the canSee checks leave
				// only the opponent able to land hits or player-shot projectiles.
				if (event.getDamager() instanceof Player || event.getDamager() instanceof Projectile) {
					if (event.getDamager() instanceof Projectile) {
						Projectile proj = (Projectile) event.getDamager();
						
						if (proj.getShooter() instanceof Player) {
							Player damager = (Player) proj.getShooter();
							
							if (!player.canSee(damager)) {
								event.setCancelled(true);
								damager.sendMessage(ChatColor.RED + "This person is dueling!");
							}
						} else {
							event.setCancelled(true);
						}
						// Returns here so the projectile is never cast to Player below, which
						// would throw ClassCastException.
						return;
					}
					
					Player damager = (Player) event.getDamager();
					if (!player.canSee(damager)) {
						event.setCancelled(true);
						damager.sendMessage(ChatColor.RED + "This person is dueling!");
					}
				} else {
					event.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
		final Player player = event.getPlayer();

		if (event.getRightClicked() instanceof Player) {
			final Player clicked = (Player) event.getRightClicked();

			// An invite needs both players in the arena, the clicked player not already dueling,
			// and a Blaze Rod in the clicker's hand.
			if (plugin.inArena(player) && plugin.inArena(clicked)) {
				if (!isDueling(clicked)) {
					if (player.getInventory().getItemInHand().getType().equals(Material.BLAZE_ROD)) {

						// Clicking the same target twice only repeats a notice. Clicking a
						// different target replaces the earlier invite, since addToInvite keeps
						// one target per inviter.
						if (!invites.containsKey(player.getName()) || !invites.get(player.getName()).equals(clicked.getName())) {

							addToInvite(player, clicked);

							// Acceptance means the clicked player had already invited the clicker
							// (name compared ignoring case). acceptInvites(clicked, player) makes
							// the first inviter "main", who goes to pos1.
							if (invites.containsKey(clicked.getName()) && invites.get(clicked.getName()).equalsIgnoreCase(player.getName())) {
								player.sendMessage(ChatColor.GRAY + "You accepted " + clicked.getDisplayName() + ChatColor.GRAY + " 1v1 invite!");
								clicked.sendMessage(player.getDisplayName() + ChatColor.GRAY + " accepted your 1v1 invite!");
								acceptInvites(clicked, player);
							} else {
								player.sendMessage(ChatColor.GRAY + "You invited " + clicked.getDisplayName() + ChatColor.GRAY + " to a 1v1!");
								clicked.sendMessage(player.getDisplayName() + ChatColor.GRAY + " invited you to a 1v1! " + 
										"Right click them with your Blaze Rod to accept!");
							}

						} else {
							player.sendMessage(ChatColor.GRAY + "You've already invited " + clicked.getDisplayName() + ChatColor.GRAY + "!");
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();

		// Deaths with a player killer count only when both sides are dueling; other
		// player-versus-player deaths are left alone.
		if (player.getKiller() instanceof Player) {
			Player killer = player.getKiller();

			if (isDueling(player) && isDueling(killer)) {

				// Clearing drops keeps the loser's kit off the arena floor.
				event.getDrops().clear();

				removeFromDueling(player);
				removeFromDueling(killer);
				
				// The killer is reset only if still alive when this death is handled.
				if (!killer.isDead()) {
					// With the preset kit, the winner's items are wiped and replaced by a rod.
					// With bring-own, items are kept, and a full inventory gets the winner removed
					// from the arena instead of given a rod.
					if (plugin.getConfig().getBoolean("Inventory.Own") == false) {
						// Clear for winner
						killer.getInventory().clear();
						killer.getInventory().setArmorContents(null);
						killer.teleport(plugin.getArena());
						killer.setHealth(20);

						for (PotionEffect effect : killer.getActivePotionEffects()) {
							killer.removePotionEffect(effect.getType());
						}

						killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
					} else {
						// Keep their inventory if they had bring own on
						killer.teleport(plugin.getArena());
						killer.setHealth(20);

						for (PotionEffect effect : killer.getActivePotionEffects()) {
							killer.removePotionEffect(effect.getType());
						}
						
						if (killer.getInventory().firstEmpty() == -1) {
							killer.sendMessage(ChatColor.RED + "ERROR: Couldn't add item! Removing from arena!");
							plugin.removeFromArena(killer);
						} else {
							killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
						}
					}
				}

				Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
			}
			
		} else {
			// If player leaves duel then the other player will win the duel! Duh!
			if (isDueling(player)) {
				// With no player killer (a quit via damage(1000) or any other death), the opponent
				// stored in the dueling map is declared the winner.
				Player killer = Bukkit.getPlayer(dueling.get(player.getName()));

				// players death
				event.getDrops().clear();

				// Both entries are cleared here, so onPlayerQuit's later isDueling check finds the
				// duel already over.
				removeFromDueling(player);
				removeFromDueling(killer);
				
				if (!killer.isDead()) {
					// This is the winner, the player that will respawn was removed in onPlayerQuit()
					killer.getInventory().clear();
					killer.getInventory().setArmorContents(null);
					killer.teleport(plugin.getArena());
					killer.setHealth(20);
					for (PotionEffect effect : killer.getActivePotionEffects()) {
						killer.removePotionEffect(effect.getType());
					}
					killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
				}

				Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
			}
		}
	}
	
	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		final Player player =  event.getPlayer();

		if (plugin.inArena(player)) {
			// The rod is added straight away, but the teleport is scheduled 5 ticks later (a
			// quarter second at the standard 20 ticks per second).
			player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
			new BukkitRunnable() {
				public void run() {
					player.teleport(plugin.getArena());
				}
			}.runTaskLater(plugin, 5L);
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();

		// Movement is frozen during the countdown unless the target block is pos1's or pos2's in X
		// and Z.
		if (isInCountdown(player)) {
			// Player has moved out of there zones
			if ((event.getTo().getBlockX() != plugin.getPos1().getBlockX() || event.getTo().getBlockZ() != plugin.getPos1().getBlockZ())
					&& (event.getTo().getBlockX() != plugin.getPos2().getBlockX() || event.getTo().getBlockZ() != plugin.getPos2().getBlockZ())) {
				// Only the target's X and Z block columns are compared, so height changes are
				// allowed. With pos1 at (10, 64, 20), moving to X 11, Z 20 is cancelled, while
				// jumping at X 10, Z 20 passes.
				event.setCancelled(true);
			}
		}
	}

	/**
	 * main is the first inviter (sent to pos1) and second is the accepter (sent to pos2). Invites
	 * are cleared before the duel maps are filled, so neither player keeps a pending invite during
	 * the fight.
	 */
	private void acceptInvites(final Player main, final Player second) {

		main.teleport(plugin.getPos1());
		second.teleport(plugin.getPos2());

		removeFromInvites(main);
		removeFromInvites(second);

		// Hides the players
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Each player hides every online player except their opponent. removeFromDueling later
			// shows them again.
			if (!p.getName().equals(main.getName())) {
				second.hidePlayer(p);
			}
			if (!p.getName().equals(second.getName())) {
				main.hidePlayer(p);
			}
		}

		addToDueling(main, second);
		addToDueling(second, main);
		
		addToCountdown(main);
		addToCountdown(second);

		// Heals players
		main.setHealth(20);
		second.setHealth(20);
		
		// Gives the preset inventory unless players bring their own
		if (plugin.getConfig().getBoolean("Inventory.Own") == false) {
			main.getInventory().clear();
			second.getInventory().clear();

			// Loads the inventory
			// Have to cast the list away to an ItemStack array to correctly load the content
			// (Bukkit saved it as arraylist!)
			plugin.reloadConfig();
			// Defaults to an empty list, so with no saved inventory both players end up with empty
			// contents.
			List<ItemStack> inventoryList = (List<ItemStack>) plugin.getConfig().get("Inventory.Inventory", new ArrayList<ItemStack>());
			ItemStack[] inventory = inventoryList.toArray(new ItemStack[inventoryList.size()]);

			main.getInventory().setContents(inventory);
			second.getInventory().setContents(inventory);

			main.updateInventory();
			second.updateInventory();

			// Loads the armor, 
			// Also have to cast the list away to correctly load the content
			List<ItemStack> armorList = (List<ItemStack>) plugin.getConfig().get("Inventory.Armor", new ArrayList<ItemStack>());
			ItemStack[] armor = armorList.toArray(new ItemStack[armorList.size()]);

			main.getInventory().setArmorContents(armor);
			second.getInventory().setArmorContents(armor);
		}
		
		// Countdown for the players!
		main.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);
		// Countdown seconds × 20 gives ticks of damage immunity: a 5 s countdown gives 100 ticks.
		second.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);
		countdowns.put(main.getName() + "_" + second.getName(), plugin.getConfig().getInt("Settings.Countdown"));

		// The timer runs at once and then every 20 ticks. A countdown of 3 sends 3, 2 and 1, then
		// "Go!" on the fourth run, about 3 seconds later. "Go!" unfreezes both players, removes
		// the key and cancels the task.
		new BukkitRunnable() {

			@Override
			public void run() {
				// Uses <= 0, so a countdown of 0 or less jumps to "Go!" on the first run.
				if (countdowns.get(main.getName() + "_" + second.getName()) <= 0) {
					main.sendMessage(ChatColor.GREEN + "Go!");
					second.sendMessage(ChatColor.GREEN + "Go!");
					main.playSound(main.getLocation(), Sound.NOTE_BASS, 1, 1);
					second.playSound(second.getLocation(), Sound.NOTE_BASS, 1, 1);
					removeFromCountdown(main);
					removeFromCountdown(second);
					countdowns.remove(main.getName() + "_" + second.getName());
					cancel();
				} else {
					main.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
					second.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
					main.playSound(main.getLocation(), Sound.NOTE_STICKS, 1, 1);
					second.playSound(second.getLocation(), Sound.NOTE_STICKS, 1, 1);
					countdowns.put(main.getName() + "_" + second.getName(), countdowns.get(main.getName() + "_" + second.getName()) - 1);
				}
			}
			
		}.runTaskTimer(plugin, 0L, 20L);
	}
	
	public boolean isInCountdown(Player player) {
		return countdownPlayers.contains(player.getName());
	}

	public void addToCountdown(Player player) {
		countdownPlayers.add(player.getName());
	}

	public void removeFromCountdown(Player player) {
		// A String argument resolves to List.remove(Object), which removes the first matching
		// name.
		if (countdownPlayers.contains(player.getName())) {
			countdownPlayers.remove(player.getName());
		}
	}

	/**
	 * Returns the static map itself, so changes made by callers affect the invites used by this
	 * handler.
	 */
	public static HashMap<String, String> getInviteMap () {
		return invites;
	}
	
	public static boolean isDueling (Player player) {
		return dueling.containsKey(player.getName());
	}
	
	/**
	 * Restores visibility only in this player's own view, undoing the hidePlayer calls from
	 * acceptInvites.
	 */
	public void removeFromDueling (Player player) {
		if (isDueling(player)) {
			dueling.remove(player.getName());
			
			// Shows them all
			for (Player p : Bukkit.getOnlinePlayers()) {
				player.showPlayer(p);
			}
		}
		
	}
	
	private void addToDueling (Player player, Player opponent) {
		dueling.put(player.getName(), opponent.getName());
	}
	
	/**
	 * One pending invite per inviter: a new target replaces the old one.
	 */
	private void addToInvite (Player player, Player invited) {
		if (isInInvites(player)) {
			removeFromInvites(player);
		}

		invites.put(player.getName(), invited.getName());
	}
	
	private void removeFromInvites (Player player) {
		if (isInInvites(player)) {
			invites.remove(player.getName());
		}
	}
	
	private boolean isInInvites (Player player) {
		return invites.containsKey(player.getName());
	}
}
