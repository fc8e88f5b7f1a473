/*
 * Runs one-on-one duels among arena players who hold blaze rods. Right-clicking another arena
 * player records an invite. When the clicked player had already invited the clicker, acceptInvites
 * starts the duel: both players are teleported to the two positions, given the configured kit,
 * hidden from everyone else, linked in the duel map and held still during a countdown. A duel ends
 * when either side dies or quits; the survivor is reset at the arena with a blaze rod and a
 * broadcast names them. The invite and duel maps are static and shared by all instances. The
 * countdown list and its timers belong to one instance and are filled and read by the same
 * registered listener.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class VersusHandler implements Listener {

    MCVersus plugin;
    /**
     * Maps an inviter's name to the name of the player they invited. Because of addToInvite, each
     * player has at most one open invite.
     */
    private static HashMap<String, String> invites = new HashMap<String, String>();
    /**
     * Maps each duellist's name to their opponent's name. Entries are always added in pairs, one
     * in each direction, so either name leads to the other.
     */
    private static HashMap<String, String> dueling = new HashMap<String, String>();

    /**
     * Names of players who may not walk yet. Entries are added without a duplicate check, and
     * List.remove removes only the first match.
     */
    private List<String> countdownPlayers = new ArrayList<String>();
    /**
     * Seconds left in each countdown, keyed by "main_second" (the two players' names in the order
     * acceptInvites received them).
     */
    private HashMap<String, Integer> countdowns = new HashMap<String, Integer>();

    public VersusHandler(MCVersus plugin)
    {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event)
    {
        Player player = event.getPlayer();
        // Only arena players are handled. Anyone else quits with no changes here.
        if(plugin.inArena(player)) {
            // The damage is far above the 20 health these players are given, so the quitting
            // player is killed before their arena snapshot is restored.
            player.damage(1000);
            plugin.removeFromArena(player);

            // If the duel is still recorded, the opponent wins by default and is reset the same
            // way as after a kill.
            if(this.isDueling(player))
            {
                if(Bukkit.getPlayer(dueling.get(player.getName())).isOnline()==true)
                {
                    Player winner = Bukkit.getPlayer(dueling.get(player.getName()));
                    winner.getInventory().clear();
                    winner.teleport(plugin.getArena());
                    winner.setHealth(20);
                    winner.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
                    Bukkit.broadcastMessage(ChatColor.RED + winner.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
                    this.removeFromDueling(winner);
                }
                else
                {
                    // Removes the opponent's side of the pair directly, using the name stored for
                    // the quitter.
                    if(dueling.containsKey(dueling.get(player.getName())))
                    {
                        dueling.remove(dueling.get(player.getName()));
                    }
                }

                // Clears the quitter's side of the pair and shows all online players to them
                // again.
                this.removeFromDueling(player);
            }

            if(invites.containsKey(player.getName()))
            {
                invites.remove(player.getName());
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event)
    {
        Player player = event.getPlayer();
        if(event.getRightClicked() instanceof Player) {
            Player clicked = (Player) event.getRightClicked();
            // All four conditions must hold: both players are in the arena, the clicked player is
            // not duelling, and the clicker holds a blaze rod. Any other right-click on a player
            // is ignored.
            if(plugin.inArena(player) && plugin.inArena(clicked) && !(this.isDueling(clicked)) && player.getInventory().getItemInHand().getType().equals(Material.BLAZE_ROD)) {

                // Clicking the same player twice only reminds the clicker of the invite; the map
                // is not touched.
                if(invites.containsKey(player.getName()) && invites.get(player.getName()).equals(clicked.getName()))
                {
                    player.sendMessage(ChatColor.GRAY + "You've already invited " + clicked.getDisplayName() + ChatColor.GRAY + "!");
                    return;
                }

                // Records this invite, replacing any earlier invite from the clicker.
                addToInvite(player, clicked);

                // A mutual invite means acceptance. For example, A clicks B, giving invites{A:B};
                // then B clicks A, giving {A:B, B:A}. The check finds invites[A] equal to B and
                // calls acceptInvites(A, B), so the first inviter goes to position 1. The name
                // comparison ignores case.
                if(invites.containsKey(clicked.getName()) && invites.get(clicked.getName()).equalsIgnoreCase(player.getName()))
                {
                    player.sendMessage(ChatColor.GRAY + "You accepted " + clicked.getDisplayName() + ChatColor.GRAY  + " 1v1 invite!");
                    clicked.sendMessage(player.getDisplayName() + ChatColor.GRAY + " accepted your 1v1 invite!");
                    acceptInvites(clicked, player);
                }
                else
                {
                    player.sendMessage(ChatColor.GRAY + "You invited " + clicked.getDisplayName() + ChatColor.GRAY  + " to a 1v1!");
                    clicked.sendMessage(player.getDisplayName() + ChatColor.GRAY + " invited you to a 1v1! Right click them with your Blaze Rod to accept!");
                }

            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        Player player = event.getEntity();
        // Killed by another player: the duel counts only if the killer is the opponent, and a kill
        // by a third party ends nothing here.
        if(player.getKiller() instanceof Player)
        {
            Player killer = player.getKiller();
            if(this.isDueling(player) && killer.getName().equals(dueling.get(player.getName())))
            {
                // The loser's kit items are not dropped in the arena.
                event.getDrops().clear();
                this.removeFromDueling(player);
                this.removeFromDueling(killer);

                // A winner who is already dead is left to onPlayerRespawn, which gives the blaze
                // rod and sends them back to the arena.
                if(!(killer.isDead() == true))
                {
                    killer.getInventory().clear();
                    killer.getInventory().setArmorContents(null);
                    killer.teleport(plugin.getArena());
                    killer.setHealth(20);
                    killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
                }

                Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
            }
        }
        else
        {
            // A duellist's death with no killing player (fall, lava and the like) still ends the
            // duel. The opponent, looked up by the stored name, is declared the winner.
            if(this.isDueling(player)) {
                Player killer = Bukkit.getPlayer(dueling.get(player.getName()));
                event.getDrops().clear();
                this.removeFromDueling(player);
                this.removeFromDueling(killer);

                if(!(killer.isDead() == true))
                {
                    killer.getInventory().clear();
                    killer.getInventory().setArmorContents(null);
                    killer.teleport(plugin.getArena());
                    killer.setHealth(20);
                    killer.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
                }

                Bukkit.broadcastMessage(ChatColor.RED + killer.getName() + ChatColor.YELLOW + " won while dueling " + ChatColor.RED + player.getName() + ChatColor.YELLOW + "!");
            }
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event)
    {
        final Player player = event.getPlayer();
        if(plugin.inArena(player))
        {
                // The arena teleport runs 5 ticks later so it happens after the respawn has
                // completed. The blaze rod is given straight away.
                player.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
                new BukkitRunnable() {
                    public void run() {
                        player.teleport(plugin.getArena());
                    }
                }.runTaskLater(plugin, 5);
            }
        }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event)
    {
        Player player = event.getPlayer();
        if(this.isInCountdown(player))
        {
            // Only a change of block X or Z is cancelled. Turning the head and moving vertically
            // still pass; for example, moving from x=10.2 to 10.8 stays in block 10 and is
            // allowed.
            if(event.getTo().getBlockX() != event.getFrom().getBlockX() || event.getTo().getBlockZ() != event.getFrom().getBlockZ())
            {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Starts a duel between two players who invited each other. main is the first inviter and
     * starts at position 1; second starts at position 2.
     */
    private void acceptInvites(final Player main, final Player second)
    {
        main.teleport(plugin.getPos1());
        second.teleport(plugin.getPos2());

        // Both invites are cleared so neither player still holds a pending invite while duelling.
        this.removeFromInvites(main);
        this.removeFromInvites(second);

        // Each duellist hides every online player except the opponent, so only the two of them see
        // each other until removeFromDueling shows everyone again.
        for(Player p : Bukkit.getOnlinePlayers())
        {
            if (!(p.getName().equals(main.getName()))) {
                second.hidePlayer(p);
            }
            if (!(p.getName().equals(second.getName()))) {
                main.hidePlayer(p);
            }
        }

        this.addToDueling(main, second);
        this.addToDueling(second, main);
        this.addToCountdown(main);
        this.addToCountdown(second);
        main.setHealth(20.0);
        second.setHealth(20.0);

        main.getInventory().clear();
        second.getInventory().clear();

        // Re-reads the file so the kit saved by "/versus set inv" is current. The override in
        // MCVersus also refreshes its config field.
        plugin.reloadConfig();

        // The kit stored with "/versus set inv"; without one the lists are empty.
        List<ItemStack> inventoryList = (List<ItemStack>)plugin.getConfig().get("Inventory.Inventory", new ArrayList<ItemStack>());
        // The same array is given to both players, so they start with identical items.
        ItemStack[] inventory = inventoryList.toArray(new ItemStack[inventoryList.size()]);
        main.getInventory().setContents(inventory);
        second.getInventory().setContents(inventory);

        List<ItemStack> armorList = (List<ItemStack>)plugin.getConfig().get("Inventory.Armor", new ArrayList<ItemStack>());
        ItemStack[] armor = armorList.toArray(new ItemStack[armorList.size()]);
        main.getInventory().setArmorContents(armor);
        second.getInventory().setArmorContents(armor);

        // Grants damage immunity for the whole countdown at 20 ticks per second. With the default
        // of 3 seconds this is 60 ticks.
        main.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);
        second.setNoDamageTicks(plugin.getConfig().getInt("Settings.Countdown") * 20);

        // The timer starts at once and repeats every 20 ticks. With a count of 3, the runs show 3,
        // 2 and 1, and the fourth run, one second after the 1, says "Go!" and frees both players.
        // A count of 0 or less says "Go!" on the first run.
        countdowns.put(main.getName() + "_" + second.getName(), plugin.getConfig().getInt("Settings.Countdown"));
        new BukkitRunnable() {
            public void run() {
                if (!(countdowns.get(main.getName() + "_" + second.getName()) <= 0)) {
                    main.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
                    second.sendMessage(ChatColor.YELLOW + countdowns.get(main.getName() + "_" + second.getName()).toString());
                    main.playSound(main.getLocation(), Sound.NOTE_STICKS, 1.0f, 1.0f);
                    second.playSound(second.getLocation(), Sound.NOTE_STICKS, 1.0f, 1.0f);
                    countdowns.put(main.getName() + "_" + second.getName(), countdowns.get(main.getName() + "_" + second.getName()) - 1);
                } else {
                    main.sendMessage(ChatColor.GREEN + "Go!");
                    second.sendMessage(ChatColor.GREEN + "Go!");
                    main.playSound(main.getLocation(), Sound.NOTE_BASS, 1.0f, 1.0f);
                    second.playSound(second.getLocation(), Sound.NOTE_BASS, 1.0f, 1.0f);
                    removeFromCountdown(main);
                    removeFromCountdown(second);
                    countdowns.remove(main.getName() + "_" + second.getName());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    public boolean isInCountdown(Player player)
    {
        return countdownPlayers.contains(player.getName());
    }

    public void addToCountdown(Player player)
    {
        countdownPlayers.add(player.getName());
    }

    public void removeFromCountdown(Player player)
    {
        if(countdownPlayers.contains(player.getName()))
        {
            countdownPlayers.remove(player.getName());
        }
    }

    /**
     * Returns the live static map, so MCVersus.removeFromArena removes invite entries from it
     * directly.
     */
    public static HashMap<String, String> getInviteMap()
    {
        return invites;
    }

    public static boolean isDueling(Player player)
    {
        if(dueling.containsKey(player.getName())) {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes only this player's side of the pair, so callers call this for both duellists. All
     * online players are shown to this player again, undoing the hiding done in acceptInvites.
     */
    public void removeFromDueling(Player player)
    {
        if(this.isDueling(player))
        {
            dueling.remove(player.getName());
            for(Player p : Bukkit.getOnlinePlayers())
            {
                player.showPlayer(p);
            }
        }
    }

    private void addToDueling(Player player, Player opponent)
    {
        dueling.put(player.getName(), opponent.getName());
    }

    private void addToInvite(Player player, Player invited)
    {
        if(this.isInInvites(player))
        {
            this.removeFromInvites(player);
        }
        invites.put(player.getName(), invited.getName());
    }

    private void removeFromInvites(Player player)
    {
        if(this.isInInvites(player))
        {
            invites.remove(player.getName());
        }
    }

    private boolean isInInvites(Player player)
    {
        return invites.containsKey(player.getName());
    }
}
