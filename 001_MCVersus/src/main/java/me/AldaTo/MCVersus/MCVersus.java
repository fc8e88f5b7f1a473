/*
 * Main plugin class holding the Versus arena's state: the names of players in the arena, their
 * saved inventories and armor, and the arena, pos1 and pos2 locations mirrored into config.yml.
 * onEnable registers the event listener and the /versus executor, fills in missing config keys,
 * then rebuilds the three locations from the file. addToArena snapshots a player's items,
 * teleports them to the arena and gives them a blaze rod, and removeFromArena restores the
 * snapshot and sends them to their world's spawn. onDisable runs removeFromArena for every online
 * arena player.
 */
package me.AldaTo.MCVersus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.AldaTo.MCVersus.Commands.Versus;
import me.AldaTo.MCVersus.Listeners.VersusHandler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class MCVersus extends JavaPlugin {
	// list of players in the arena
	private List<String> arenaPlayers = new ArrayList<String>();
	// the arena's location
	private Location arena = new Location(Bukkit.getServer().getWorld("world"), 0,
			0, 0);
	// position one
	private Location pos1 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
	// position two
	private Location pos2 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
	// players inventory
	private HashMap<String, ItemStack[]> playersInventory = new HashMap<String, ItemStack[]>();
	// player armor
	private HashMap<String, ItemStack[]> playersArmor = new HashMap<String, ItemStack[]>();
	/**
	 * setCountdown and the set*Location methods write through this reference; reloadConfig below
	 * points it at the new object that getConfig returns, so what they write is what is saved.
	 */
	public FileConfiguration config = getConfig();

	@Override
	public void reloadConfig() {
		super.reloadConfig();
		config = getConfig();
	}

	@Override
	public void onEnable() {
		// Two separate VersusHandler objects are created here: one registered for events and one
		// handed to the command executor.
		getServer().getPluginManager().registerEvents(new VersusHandler(this), this);
		getCommand("versus").setExecutor(new Versus(this,
				new VersusHandler(this)));
		// setUpConfig must run before the reads below, because it adds defaults for any location
		// key the file lacks, so each missing coordinate reads as 0.
		setUpConfig();
		// The setters store whole block coordinates, so reading them back with getLong loses
		// nothing; yaw and pitch are read as doubles and narrowed to float.
		arena = new Location(Bukkit.getWorld(getConfig().getString("Locations.Arena.World")),
				getConfig().getLong("Locations.Arena.X"), getConfig().getLong("Locations.Arena.Y"),
				getConfig().getLong("Locations.Arena.Z"));
		// Positions always take the arena's world.
		pos1 = new Location(Bukkit.getWorld(getConfig().getString("Locations.Arena.World")), getConfig().getLong("Locations.Arena.Positions.Pos1.X"),
				getConfig().getLong("Locations.Arena.Positions.Pos1.Y"), getConfig().getLong("Locations.Arena.Positions.Pos1.Z"),
				(float) getConfig().getDouble("Locations.Arena.Positions.Pos1.Yaw"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos1.Pitch"));
		pos2 = new Location(Bukkit.getWorld(getConfig().getString("Locations.Arena.World")), getConfig().getLong("Locations.Arena.Positions.Pos2.X"),
				getConfig().getLong("Locations.Arena.Positions.Pos2.Y"), getConfig().getLong("Locations.Arena.Positions.Pos2.Z"),
				(float) getConfig().getDouble("Locations.Arena.Positions.Pos2.Yaw"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos2.Pitch"));
	}

	@Override
	public void onDisable() {
		// The config is saved first. Then each online arena player goes through removeFromArena,
		// because the saved inventories and armor live only in this object's maps and would not
		// outlast the shutdown.
		saveConfig();
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (inArena(p)) {
				removeFromArena(p);
			}
		}
	}

	private void setUpConfig() {
		// saveDefaultConfig writes the bundled config.yml only when no file exists yet. Each
		// addDefault below then covers a key the file lacks, and copyDefaults(true) followed by
		// saveConfig writes those defaults into the file.
		saveDefaultConfig();
		// Countdown
		if (!getConfig().contains("Settings.Countdown"))
			getConfig().addDefault("Settings.Countdown", getConfig().get("Settings.Countdown"));
		// Arena Locations
		if (!getConfig().contains("Locations.Arena.World"))
			getConfig().addDefault("Locations.Arena.World", "world");
		if (!getConfig().contains("Locations.Arena.X"))
			getConfig().addDefault("Locations.Arena.X", 0.0);
		if (!getConfig().contains("Locations.Arena.Y"))
			getConfig().addDefault("Locations.Arena.Y", 0.0);
		if (!getConfig().contains("Locations.Arena.Z"))
			getConfig().addDefault("Locations.Arena.Z", 0.0);
		// Pos1 Locations
		if (!getConfig().contains("Locations.Arena.Positions.Pos1.X"))
			getConfig().addDefault("Locations.Arena.Positions.Pos1.X", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos1.Y"))
			getConfig().addDefault("Locations.Arena.Positions.Pos1.Y", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos1.Z"))
			getConfig().addDefault("Locations.Arena.Positions.Pos1.Z", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos1.Yaw"))
			getConfig().addDefault("Locations.Arena.Positions.Pos1.Yaw", 0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos1.Pitch"))
			getConfig().addDefault("Locations.Arena.Positions.Pos1.Pitch", 0);
		// Pos2 Locations
		if (!getConfig().contains("Locations.Arena.Positions.Pos2.X"))
			getConfig().addDefault("Locations.Arena.Positions.Pos2.X", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos2.Y"))
			getConfig().addDefault("Locations.Arena.Positions.Pos2.Y", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos2.Z"))
			getConfig().addDefault("Locations.Arena.Positions.Pos2.Z", 0.0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos2.Yaw"))
			getConfig().addDefault("Locations.Arena.Positions.Pos2.Yaw", 0);
		if (!getConfig().contains("Locations.Arena.Positions.Pos2.Pitch"))
			getConfig().addDefault("Locations.Arena.Positions.Pos2.Pitch", 0);
		// Inventory - Armor
		if (!getConfig().contains("Inventory.Armor"))
			getConfig().addDefault("Inventory.Armor", null);
		// Inventory - Inventory
		if (!getConfig().contains("Inventory.Inventory"))
			getConfig().addDefault("Inventory.Inventory", null);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	public void setInventory(Player player) {
		// The kit is kept only in config under Inventory.Armor and Inventory.Inventory; saving and
		// then reloading leaves the config field pointing at the freshly loaded object.
		ItemStack[] armorArray = player.getInventory().getArmorContents();
		getConfig().set("Inventory.Armor", armorArray);
		ItemStack[] inventoryArray = player.getInventory().getContents();
		getConfig().set("Inventory.Inventory", inventoryArray);
		saveConfig();
		reloadConfig();
	}

	public Location getArena() {
		return arena;
	}

	public Location getPos1() {
		return pos1;
	}

	public Location getPos2() {
		return pos2;
	}

	// test if a string can be parsed as an integer
	public boolean isInt(String s) {
		// Integer.parseInt is the test, so "42" and "-7" pass, while "4.2" and "3000000000" (past
		// Integer.MAX_VALUE) throw NumberFormatException and return false.
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public void setCountdown(int count) {
		// The value is written through the config field and persisted at once; no field of this
		// class keeps the countdown.
		config.set("Settings.Countdown", count);
		saveConfig();
		reloadConfig();
	}

	public void setPos2Location(Player player) {
		// getBlockX/Y/Z floor the position, so a player at x=10.7 stores 10 and one at x=-0.3
		// stores -1, while yaw and pitch keep their exact values. No world key is written for the
		// position, so on the next enable onEnable rebuilds pos2 in the arena's world.
		pos2 = new Location(player.getWorld(), player.getLocation().getBlockX(),
				player.getLocation().getBlockY(), player.getLocation().getBlockZ(),
				player.getLocation().getYaw(), player.getLocation().getPitch());
		config.set("Locations.Arena.Positions.Pos2.X", pos2.getBlockX());
		config.set("Locations.Arena.Positions.Pos2.Y", pos2.getBlockY());
		config.set("Locations.Arena.Positions.Pos2.Z", pos2.getBlockZ());
		config.set("Locations.Arena.Positions.Pos2.Yaw", pos2.getYaw());
		config.set("Locations.Arena.Positions.Pos2.Pitch", pos2.getPitch());
		saveConfig();
	}
	
	/**
	 * This follows the same storage rules as the Player overload, for a Location supplied by the
	 * caller.
	 */
	public void setPos2Location(Location location) {
		pos2 = new Location(location.getWorld(), location.getBlockX(),
				location.getBlockY(), location.getBlockZ(),
				location.getYaw(), location.getPitch());
		config.set("Locations.Arena.Positions.Pos2.X", pos2.getBlockX());
		config.set("Locations.Arena.Positions.Pos2.Y", pos2.getBlockY());
		config.set("Locations.Arena.Positions.Pos2.Z", pos2.getBlockZ());
		config.set("Locations.Arena.Positions.Pos2.Yaw", pos2.getYaw());
		config.set("Locations.Arena.Positions.Pos2.Pitch", pos2.getPitch());
		saveConfig();
	}

	public void setPos1Location(Player player) {
		// Mirrors setPos2Location(Player) for pos1 under the Pos1 keys, with the same flooring and
		// no world key.
		pos1 = new Location(player.getWorld(), player.getLocation().getBlockX(),
				player.getLocation().getBlockY(), player.getLocation().getBlockZ(),
				player.getLocation().getYaw(), player.getLocation().getPitch());
		config.set("Locations.Arena.Positions.Pos1.X", pos1.getBlockX());
		config.set("Locations.Arena.Positions.Pos1.Y", pos1.getBlockY());
		config.set("Locations.Arena.Positions.Pos1.Z", pos1.getBlockZ());
		config.set("Locations.Arena.Positions.Pos1.Yaw", pos1.getYaw());
		config.set("Locations.Arena.Positions.Pos1.Pitch", pos1.getPitch());
		saveConfig();
	}

	/**
	 * Location overload of setPos1Location, with the same flooring.
	 */
	public void setPos1Location(Location location) {
		pos1 = new Location(location.getWorld(), location.getBlockX(),
				location.getBlockY(), location.getBlockZ(),
				location.getYaw(), location.getPitch());
		config.set("Locations.Arena.Positions.Pos1.X", pos1.getBlockX());
		config.set("Locations.Arena.Positions.Pos1.Y", pos1.getBlockY());
		config.set("Locations.Arena.Positions.Pos1.Z", pos1.getBlockZ());
		config.set("Locations.Arena.Positions.Pos1.Yaw", pos1.getYaw());
		config.set("Locations.Arena.Positions.Pos1.Pitch", pos1.getPitch());
		saveConfig();
	}

	public void setArenaLocation(Player player) {
		// The four-argument Location constructor leaves yaw and pitch at zero, so the arena keeps
		// no facing. Only the arena writes Locations.Arena.World, and onEnable uses that world for
		// pos1 and pos2 as well.
		arena = new Location(player.getWorld(), player.getLocation().getBlockX(),
				player.getLocation().getBlockY(), player.getLocation().getBlockZ());
		config.set("Locations.Arena.World", arena.getWorld().getName());
		config.set("Locations.Arena.X", arena.getBlockX());
		config.set("Locations.Arena.Y", arena.getBlockY());
		config.set("Locations.Arena.Z", arena.getBlockZ());
		saveConfig();
	}
	
	public void setArenaLocation(Location location) {
		arena = new Location(location.getWorld(), location.getBlockX(),
				location.getBlockY(), location.getBlockZ());
		// With a null world, the previous World key stays in the config while the coordinates are
		// replaced.
		if (arena.getWorld() != null)
			config.set("Locations.Arena.World", arena.getWorld().getName());
		config.set("Locations.Arena.X", arena.getBlockX());
		config.set("Locations.Arena.Y", arena.getBlockY());
		config.set("Locations.Arena.Z", arena.getBlockZ());
		saveConfig();
	}

	// remove player from the arena
	public void removeFromArena(Player player) {
		// The name is dropped and the inventory cleared before the snapshot is restored, so arena
		// items do not mix with the restored ones. The restore, and the removal of any invite
		// entry in VersusHandler's map, happen only when a snapshot exists under the player's
		// name.
		if (inArena(player)) {
			player.sendMessage(ChatColor.RED
					+ "You've been removed from the Versus Arena!");
			arenaPlayers.remove(player.getName());
			player.getInventory().clear();
			if (playersInventory.containsKey(player.getName())) {
				player.getInventory().setArmorContents(
						playersArmor.get(player.getName()));
				player.getInventory().setContents(playersInventory.get(player.getName()));
				playersInventory.remove(player.getName());
				playersArmor.remove(player.getName());
				if (VersusHandler.getInviteMap().containsKey(player.getName())) {
					VersusHandler.getInviteMap().remove(player.getName());
				}
			}

			// This sends the player to the spawn of whatever world they are in now, not to where
			// they stood before joining.
			player.teleport(player.getWorld().getSpawnLocation());
		} else {
			player.sendMessage(ChatColor.RED
					+ "You are not in the Versus Arena!");
		}
	}

	/**
	 * Drops only the name, with no restore, teleport or message; the saved inventory and armor
	 * stay in their maps.
	 */
	public void removeFromArenaBasic(String player) {
		if (arenaPlayers.contains(player))
			arenaPlayers.remove(player);
	}

	public void addToArena(Player player) {
		if (inArena(player)) {
			player.sendMessage(ChatColor.RED
					+ "You're already in the Versus Arena!");
		} else {
			player.sendMessage(ChatColor.GREEN
					+ "You've been added to the Versus Arena!");
			// The inArena check above keeps each name in the list at most once, so the single
			// remove in removeFromArena clears it.
			arenaPlayers.add(player.getName());
			// The snapshot is taken before the teleport and the clear below, and removeFromArena
			// puts these arrays back.
			playersInventory.put(player.getName(), player.getInventory()
					.getContents());
			playersArmor.put(player.getName(), player.getInventory()
					.getArmorContents());
			player.teleport(arena);
			player.getInventory().clear();
			player.getInventory().setArmorContents(null);
			player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
		}
	}

	// check if a player is in the arena
	public boolean inArena(Player player) {
		// Membership is a linear search of the name list; the String overload below serves callers
		// that hold only a name.
		if (arenaPlayers.contains(player.getName()))
			return true;
		return false;
	}

	public boolean inArena(String player) {
		if (arenaPlayers.contains(player))
			return true;
		return false;
	}
}
