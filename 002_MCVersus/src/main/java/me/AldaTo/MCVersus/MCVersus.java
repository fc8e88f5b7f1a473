/*
 * Runs a single duel arena on a Bukkit server. It tracks arena members by player name, keeps each
 * entrant's inventory and armor, and teleports players in and out. The arena spawn and two fight
 * positions are held as in-memory Locations and mirrored in the plugin config: onEnable loads them
 * from the config, and each setter writes them back. onEnable also hands this plugin to a
 * VersusHandler listener and a Versus command executor, so events and commands work on the same
 * state. onDisable saves the config, then removes every online player still listed in the arena.
 * The "Inventory.Own" flag decides whether entrants keep their own items or start from an emptied
 * inventory.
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

	/**
	 * Names of players now in the arena; every membership test and removal goes by name string.
	 * addToArena checks inArena first, so it never adds a name twice.
	 */
	private List<String> arenaPlayers = new ArrayList<String>();
	/**
	 * These start at 0,0,0 in the world named "world", and onEnable overwrites all three from the
	 * config; building them at field init calls Bukkit.getServer() while the plugin is being
	 * constructed.
	 */
	private Location arena = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
	private Location pos1 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
	private Location pos2 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
	/**
	 * Keyed by player name and filled in addToArena; removeFromArena removes an entry from this
	 * map and playersArmor in the same step, so the two maps hold the same keys.
	 */
	private HashMap<String, ItemStack[]> playersInventory = new HashMap<String, ItemStack[]>();
	private HashMap<String, ItemStack[]> playersArmor = new HashMap<String, ItemStack[]>();
	/**
	 * Reassigned by reloadConfig. setCountdown and the position setters write through this field,
	 * while the other methods call getConfig() directly.
	 */
	public FileConfiguration config = getConfig();

	/**
	 * Points config at the new object, so the setters that write through it write what is saved.
	 */
	@Override
	public void reloadConfig(){
		super.reloadConfig();
		config = getConfig();
	}

	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(new VersusHandler(this), this);
		// The executor gets its own VersusHandler instance, not the registered listener; the
		// invite map used below is reached statically through VersusHandler.getInviteMap().
		this.getCommand("versus").setExecutor(new Versus(this, new VersusHandler(this)));
		// Must run before the reads below, so the file exists and missing keys have defaults. All
		// three points use the Arena world name, so pos1 and pos2 are always rebuilt in the
		// arena's world, and yaw and pitch are read as double and narrowed to float.
		setUpConfig();
		// getLong drops any fractional part, so loaded points sit on whole block coordinates.
		arena = new Location(this.getServer().getWorld(getConfig().getString("Locations.Arena.World")), getConfig().getLong("Locations.Arena.X"), getConfig().getLong("Locations.Arena.Y"), getConfig().getLong("Locations.Arena.Z"));
		pos1 = new Location(this.getServer().getWorld(getConfig().getString("Locations.Arena.World")), getConfig().getLong("Locations.Arena.Positions.Pos1.X"), getConfig().getLong("Locations.Arena.Positions.Pos1.Y"), getConfig().getLong("Locations.Arena.Positions.Pos1.Z"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos1.Yaw"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos1.Pitch"));
		pos2 = new Location(this.getServer().getWorld(getConfig().getString("Locations.Arena.World")), getConfig().getLong("Locations.Arena.Positions.Pos2.X"), getConfig().getLong("Locations.Arena.Positions.Pos2.Y"), getConfig().getLong("Locations.Arena.Positions.Pos2.Z"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos2.Yaw"), (float) getConfig().getDouble("Locations.Arena.Positions.Pos2.Pitch"));
	}

	@Override
	public void onDisable(){
		// Saving comes first; the loop then returns items and position to each online player still
		// in the arena list, and players who are offline stay listed.
		saveConfig();
		for (Player p: Bukkit.getOnlinePlayers())
			if (inArena(p)) removeFromArena(p);
	}

	/**
	 * Copies the bundled default config to disk if there is none, registers a default for each
	 * checked key that is absent (a missing Locations.Arena.X gets 0.0), then copies those
	 * defaults into the live config and saves.
	 */
	private void setUpConfig(){
		saveDefaultConfig();
		if (!getConfig().contains("Settings.Countdown")) 
			getConfig().addDefault("Settings.Countdown", getConfig().get("Settings.Countdown"));
		if (!getConfig().contains("Locations.Arena.World")) 
			getConfig().addDefault("Locations.Arena.World", "world");
		if (!getConfig().contains("Locations.Arena.X")) 
			getConfig().addDefault("Locations.Arena.X", 0.0);
		if (!getConfig().contains("Locations.Arena.Y")) 
			getConfig().addDefault("Locations.Arena.Y", 0.0);
		if (!getConfig().contains("Locations.Arena.Z")) 
			getConfig().addDefault("Locations.Arena.Z", 0.0);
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
		if (!getConfig().contains("Inventory.Armor")) 
			getConfig().addDefault("Inventory.Armor", null);
		if (!getConfig().contains("Inventory.Inventory")) 
			getConfig().addDefault("Inventory.Inventory", null);
		if (!getConfig().contains("Inventory.Inventory.Own")) 
			getConfig().addDefault("Inventory.Own", false);
		// With copyDefaults on, the defaults registered above count as real values, so the
		// saveConfig that follows writes them into the file.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * Stores the player's current armor and main contents under the Inventory keys, saves, then
	 * reloads so the config field points at the freshly loaded object.
	 */
	public void setInventory(Player player){
		ItemStack[] armorArray = player.getInventory().getArmorContents();
		getConfig().set("Inventory.Armor", armorArray);
		ItemStack[] inventoryArray = player.getInventory().getContents();
		getConfig().set("Inventory.Inventory", inventoryArray);
		saveConfig();
		reloadConfig();
	}

	public void setInventoryOwn(boolean own){
		getConfig().set("Inventory.Own", own);
		saveConfig();
		reloadConfig();
	}

	public Location getArena(){
		return arena;
	}

	public Location getPos1(){
		return pos1;
	}
	
	public Location getPos2(){
		return pos2;
	}
	
	/**
	 * True only when s parses as a base-10 int: "12" and "-3" pass, while "1.5", "", null and
	 * "3000000000" (past Integer.MAX_VALUE) all hit NumberFormatException and give false.
	 */
	public boolean isInt(String s) {
		try { 
			Integer.parseInt(s); 
		} catch(NumberFormatException nfe) {  
			return false;  
		}  
		return true;  
	}
	
	/**
	 * Writes through the config field, then saves and reloads, so later getConfig() reads see the
	 * new count.
	 */
	public void setCountdown(int count){
		config.set("Settings.Countdown", count);
		saveConfig();
		reloadConfig();
	}
	
	/**
	 * Keeps yaw and pitch but floors the coordinates to the block, so x=10.7 is stored as 10 and
	 * x=-3.2 as -4. The world stays in memory only; after a restart onEnable rebuilds pos2 in the
	 * arena's world.
	 */
	public void setPos2Location(Player player){
		pos2 = new Location(player.getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ(), player.getLocation().getYaw(), player.getLocation().getPitch());
		config.set("Locations.Arena.Positions.Pos2.X", pos2.getBlockX());
		config.set("Locations.Arena.Positions.Pos2.Y", pos2.getBlockY());
		config.set("Locations.Arena.Positions.Pos2.Z", pos2.getBlockZ());
		config.set("Locations.Arena.Positions.Pos2.Yaw", pos2.getYaw());
		config.set("Locations.Arena.Positions.Pos2.Pitch", pos2.getPitch());
		saveConfig();
	}
	
	public void setPos2Location(Location location){
		pos2 = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), location.getYaw(), location.getPitch());
		config.set("Locations.Arena.Positions.Pos2.X", pos2.getBlockX());
		config.set("Locations.Arena.Positions.Pos2.Y", pos2.getBlockY());
		config.set("Locations.Arena.Positions.Pos2.Z", pos2.getBlockZ());
		config.set("Locations.Arena.Positions.Pos2.Yaw", pos2.getYaw());
		config.set("Locations.Arena.Positions.Pos2.Pitch", pos2.getPitch());
		saveConfig();
	}
	
	/**
	 * Same flooring and saved keys as the pos2 setters, but under Pos1; the world is likewise not
	 * written.
	 */
	public void setPos1Location(Player player){
		pos1 = new Location(player.getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ(), player.getLocation().getYaw(), player.getLocation().getPitch());
		config.set("Locations.Arena.Positions.Pos1.X", pos1.getBlockX());
		config.set("Locations.Arena.Positions.Pos1.Y", pos1.getBlockY());
		config.set("Locations.Arena.Positions.Pos1.Z", pos1.getBlockZ());
		config.set("Locations.Arena.Positions.Pos1.Yaw", pos1.getYaw());
		config.set("Locations.Arena.Positions.Pos1.Pitch", pos1.getPitch());
		saveConfig();
	}
	
	public void setPos1Location(Location location){
		pos1 = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), location.getYaw(), location.getPitch());
		config.set("Locations.Arena.Positions.Pos1.X", pos1.getBlockX());
		config.set("Locations.Arena.Positions.Pos1.Y", pos1.getBlockY());
		config.set("Locations.Arena.Positions.Pos1.Z", pos1.getBlockZ());
		config.set("Locations.Arena.Positions.Pos1.Yaw", pos1.getYaw());
		config.set("Locations.Arena.Positions.Pos1.Pitch", pos1.getPitch());
		saveConfig();
	}

	/**
	 * Stores the floored block position with no yaw or pitch, and also saves the world name that
	 * onEnable uses for all three points.
	 */
	public void setArenaLocation(Player player){
		arena = new Location(player.getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ());
		config.set("Locations.Arena.World", arena.getWorld().getName());
		config.set("Locations.Arena.X", arena.getBlockX());
		config.set("Locations.Arena.Y", arena.getBlockY());
		config.set("Locations.Arena.Z", arena.getBlockZ());
		saveConfig();
	}
	
	/**
	 * Unlike the Player overload, this one does not write Locations.Arena.World. The saved world
	 * stays as it was, while the in-memory arena takes the given location's world.
	 */
	public void setArenaLocation(Location location){
		arena = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
		config.set("Locations.Arena.X", arena.getBlockX());
		config.set("Locations.Arena.Y", arena.getBlockY());
		config.set("Locations.Arena.Z", arena.getBlockZ());
		saveConfig();
	}

	/**
	 * In both branches the name leaves the arena list and any saved inventory and armor are
	 * dropped. The invite entry is removed only when a saved inventory existed. Only when Own is
	 * false is the inventory cleared and the saved items put back. Either way the player is then
	 * sent to the spawn of the world they are in now.
	 */
	public void removeFromArena(Player player){	
		if (inArena(player)) {
			if (getConfig().getBoolean("Inventory.Own") == false){
				player.sendMessage(ChatColor.RED + "You've been removed from the Versus Arena!");
				arenaPlayers.remove(player.getName());
				// Clearing first means items picked up in the arena are gone before the saved
				// contents are restored; if no snapshot exists, the player is left empty.
				player.getInventory().clear();
				if (playersInventory.containsKey(player.getName())) {
					player.getInventory().setArmorContents(playersArmor.get(player.getName()));
					player.getInventory().setContents(playersInventory.get(player.getName()));
					playersInventory.remove(player.getName());
					playersArmor.remove(player.getName());
					if (VersusHandler.getInviteMap().containsKey(player.getName())) VersusHandler.getInviteMap().remove(player.getName());
				}
			} else {
				player.sendMessage(ChatColor.RED + "You've been removed from the Versus Arena!");
				arenaPlayers.remove(player.getName());
				if (playersInventory.containsKey(player.getName())) {
					playersInventory.remove(player.getName());
					playersArmor.remove(player.getName());
					if (VersusHandler.getInviteMap().containsKey(player.getName())) VersusHandler.getInviteMap().remove(player.getName());
				}
			}
			player.teleport(player.getWorld().getSpawnLocation());	
		} else {
			player.sendMessage(ChatColor.RED + "You are not in the Versus Arena!");
		}
	}
	
	/**
	 * Only drops the name from the list: any saved inventory, armor and invite entries stay, and
	 * the player is neither messaged nor teleported.
	 */
	public void removeFromArenaBasic(String player){
		if (arenaPlayers.contains(player)){
			arenaPlayers.remove(player);
		}
	}
	
	/**
	 * The inventory and armor snapshots are taken before teleporting or clearing, so
	 * removeFromArena can restore what the player had on entry.
	 */
	public void addToArena(Player player){		
		if (inArena(player)) {
			player.sendMessage(ChatColor.RED + "You're already in the Versus Arena!");
		} else {
			if (getConfig().getBoolean("Inventory.Own") == false){
				player.sendMessage(ChatColor.GREEN + "You've been added to the Versus Arena!");
				arenaPlayers.add(player.getName());
				playersInventory.put(player.getName(), player.getInventory().getContents());
				playersArmor.put(player.getName(), player.getInventory().getArmorContents());
				player.teleport(arena);
				// Own is false here, so the player enters with an emptied inventory and armor
				// slots and a single blaze rod.
				player.getInventory().clear();
				player.getInventory().setArmorContents(null);
				player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
			} else {
				player.sendMessage(ChatColor.GREEN + "You've been added to the Versus Arena!");
				arenaPlayers.add(player.getName());
				playersInventory.put(player.getName(), player.getInventory().getContents());
				playersArmor.put(player.getName(), player.getInventory().getArmorContents());
				player.teleport(arena);
				// Own is true here, so the player keeps their own items and the blaze rod is added
				// on top; if every slot is full, addItem cannot place it.
				player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
			}
		}
	}
	
	/**
	 * Matches by name, so it agrees with the name-based list that addToArena and removeFromArena
	 * maintain.
	 */
	public boolean inArena(Player player){
		return arenaPlayers.contains(player.getName());	
	}
	
	public boolean inArena(String player){
		return arenaPlayers.contains(player);	
	}
}
