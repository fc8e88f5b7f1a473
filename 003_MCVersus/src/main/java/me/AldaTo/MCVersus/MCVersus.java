/*
 * Main plugin class. It holds the arena spawn and the two duel start positions, loaded from
 * config.yml on enable and rewritten by the set commands. It tracks which player names are in the
 * arena and keeps each one's inventory and armor from when they joined, restoring them on leave.
 * onEnable registers a VersusHandler as listener and gives the /versus executor a second instance;
 * duel and invite state is static and therefore shared between them. onDisable saves the config
 * and removes every arena player, restoring their items.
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
     * Names of players currently in the arena. inArena and removeFromArena look players up here by
     * name.
     */
    private List<String> arenaPlayers = new ArrayList<String>();
    /**
     * The three locations are replaced in onEnable from the config and again by each set command.
     */
    private Location arena = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
    private Location pos1 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
    private Location pos2 = new Location(Bukkit.getServer().getWorld("world"), 0, 0, 0);
    /**
     * Item snapshots taken when a player joins, keyed by name and dropped again by
     * removeFromArena.
     */
    private HashMap<String, ItemStack[]> playersInventory = new HashMap<String, ItemStack[]>();
    private HashMap<String, ItemStack[]> playersArmor = new HashMap<String, ItemStack[]>();

    /**
     * The position setters write through this reference; reloadConfig below points it at the new
     * object that getConfig() returns, so what they write is what is saved.
     */
    public FileConfiguration config = this.getConfig();

    @Override
    public void reloadConfig()
    {
        super.reloadConfig();
        config = this.getConfig();
    }

    @Override
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(new VersusHandler(this), this);
        this.getCommand("versus").setExecutor(new Versus(this, new VersusHandler(this)));
        // Runs before the locations are read so the default keys, including the "world" world
        // name, exist.
        this.setUpConfig();

        // All three locations take their world from the single Locations.Arena.World key.
        arena = new Location(this.getServer().getWorld(this.getConfig().getString("Locations.Arena.World")),
                this.getConfig().getDouble("Locations.Arena.X"), this.getConfig().getDouble("Locations.Arena.Y"),
                this.getConfig().getDouble("Locations.Arena.Z"));
        pos1 = new Location(this.getServer().getWorld(this.getConfig().getString("Locations.Arena.World")),
                this.getConfig().getDouble("Locations.Arena.Positions.Pos1.X"), this.getConfig().getDouble("Locations.Arena.Positions.Pos1.Y"),
                this.getConfig().getDouble("Locations.Arena.Positions.Pos1.Z"));
        pos2 = new Location(this.getServer().getWorld(this.getConfig().getString("Locations.Arena.World")),
                this.getConfig().getDouble("Locations.Arena.Positions.Pos2.X"), this.getConfig().getDouble("Locations.Arena.Positions.Pos2.Y"),
                this.getConfig().getDouble("Locations.Arena.Positions.Pos2.Z"));
    }

    @Override
    public void onDisable() {
        // The config is saved first; then each arena player is removed, which restores their items
        // and sends them to spawn.
        this.saveConfig();
        for(Player p : Bukkit.getOnlinePlayers() )
        {
            if(this.inArena(p))
            {
                this.removeFromArena(p);
            }
        }
    }

    //Configuration
    private void setUpConfig() {
        // saveDefaultConfig writes the bundled config.yml only if no file exists.
        // copyDefaults(true) followed by saveConfig then adds any keys still missing to the file.
        saveDefaultConfig();
        getConfig().addDefault("Settings.Countdown", 3);
        getConfig().addDefault("Locations.Arena.World", "world");
        getConfig().addDefault("Locations.Arena.X", 0.0);
        getConfig().addDefault("Locations.Arena.Y", 0.0);
        getConfig().addDefault("Locations.Arena.Z", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos1.X", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos1.Y", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos1.Z", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos2.X", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos2.Y", 0.0);
        getConfig().addDefault("Locations.Arena.Positions.Pos2.Z", 0.0);
        // The kit keys start with no value, and acceptInvites then falls back to empty lists.
        getConfig().addDefault("Inventory.Armor", null);
        getConfig().addDefault("Inventory.Inventory", null);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    /**
     * Saves the caller's current armor and contents as the duel kit. Saving and then reloading
     * keeps the file, getConfig() and the config field in step.
     */
    public void setInventory(Player player)
    {
        ItemStack[] armorArray = player.getInventory().getArmorContents();
        getConfig().set("Inventory.Armor", armorArray);

        ItemStack[] inventoryArray = player.getInventory().getContents();
        getConfig().set("Inventory.Inventory", inventoryArray);

        saveConfig();
        reloadConfig();
    }

    //Get Locations
    public Location getArena(){
        return arena;
    }

    public Location getPos1(){
        return pos1;
    }

    public Location getPos2(){
        return pos2;
    }

    //Set Locations
    public void setPos2Location(Player player)
    {
        // Only this setter writes the world key. The coordinate-only setters keep whatever world
        // was stored last. The new Location has no yaw or pitch, so facing is not kept.
        pos2 = new Location(player.getWorld(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());

        config.set("Locations.Arena.World", pos2.getWorld().getName());
        config.set("Locations.Arena.Positions.Pos2.X", pos2.getX());
        config.set("Locations.Arena.Positions.Pos2.Y", pos2.getY());
        config.set("Locations.Arena.Positions.Pos2.Z", pos2.getZ());
        this.saveConfig();
    }

    public void setPos2Location(Location location)
    {
        pos2 = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());

        config.set("Locations.Arena.Positions.Pos2.X", pos2.getX());
        config.set("Locations.Arena.Positions.Pos2.Y", pos2.getY());
        config.set("Locations.Arena.Positions.Pos2.Z", pos2.getZ());
        this.saveConfig();
    }

    public void setPos1Location(Player player)
    {
        pos1 = new Location(player.getWorld(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());

        config.set("Locations.Arena.Positions.Pos1.X", pos1.getX());
        config.set("Locations.Arena.Positions.Pos1.Y", pos1.getY());
        config.set("Locations.Arena.Positions.Pos1.Z", pos1.getZ());
        this.saveConfig();
    }

    public void setPos1Location(Location location)
    {
        pos1 = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());

        config.set("Locations.Arena.Positions.Pos1.X", pos1.getX());
        config.set("Locations.Arena.Positions.Pos1.Y", pos1.getY());
        config.set("Locations.Arena.Positions.Pos1.Z", pos1.getZ());
        this.saveConfig();
    }

    public void setArenaLocation(Player player)
    {
        arena = new Location(player.getWorld(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());

        config.set("Locations.Arena.X", arena.getX());
        config.set("Locations.Arena.Y", arena.getY());
        config.set("Locations.Arena.Z", arena.getZ());
        this.saveConfig();
    }

    public void setArenaLocation(Location location)
    {
        arena = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());

        config.set("Locations.Arena.X", arena.getX());
        config.set("Locations.Arena.Y", arena.getY());
        config.set("Locations.Arena.Z", arena.getZ());
        this.saveConfig();
    }

    //ArenaPlayerList
    public void removeFromArena(Player player)
    {
        // The inventory is cleared, then replaced by the join snapshot if one exists. The open
        // invite is removed only inside that branch. Finally the player is sent to their world's
        // spawn.
        if(this.inArena(player))
        {
            player.sendMessage(ChatColor.GREEN + "You've been removed from the Versus Arena!");
            arenaPlayers.remove(player.getName());

            player.getInventory().clear();

            if(playersInventory.containsKey(player.getName()))
            {
                player.getInventory().setArmorContents(playersArmor.get(player.getName()));
                player.getInventory().setContents(playersInventory.get(player.getName()));
                playersInventory.remove(player.getName());
                playersArmor.remove(player.getName());

                if(VersusHandler.getInviteMap().containsKey(player.getName()))
                {
                    VersusHandler.getInviteMap().remove(player.getName());
                }
            }

            player.teleport(player.getWorld().getSpawnLocation());
        }
        else
        {
            player.sendMessage(ChatColor.RED + "You are not in the Versus Arena!");
        }
    }

    /**
     * Drops the name only, with no message, item restore or teleport.
     */
    public void removeFromArenaBasic(String player)
    {
        if(this.arenaPlayers.contains(player))
        {
            this.arenaPlayers.remove(player);
        }
    }

    public void addToArena(Player player)
    {

        if(this.inArena(player))
        {
            player.sendMessage(ChatColor.RED + "You're already in the Versus Arena!");
        }
        else
        {
            // The snapshot is stored before the inventory is cleared; the clear must come after
            // the put, or the saved items would be empty.
            player.sendMessage(ChatColor.GREEN + "You've been added to the Versus Arena!");
            arenaPlayers.add(player.getName());
            playersInventory.put(player.getName(), player.getInventory().getContents());
            playersArmor.put(player.getName(), player.getInventory().getArmorContents());
            player.teleport(arena);
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
        }
    }

    public boolean inArena(Player player)
    {
        return this.arenaPlayers.contains(player.getName());
    }
    public boolean inArena(String player)
    {
        return this.arenaPlayers.contains(player);
    }
}
