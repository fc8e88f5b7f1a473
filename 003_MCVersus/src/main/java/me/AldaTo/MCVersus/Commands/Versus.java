/*
 * Handles the /versus command for players only; any other sender gets no reply. With no arguments
 * it prints usage. "set" stores the arena spot, a duel start position or the duel kit through the
 * plugin, and needs the MCVersus.SetArena permission. "join" and "leave" move the player into or
 * out of the arena. onCommand always returns true, so Bukkit never prints the command's own usage
 * text.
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

    public Versus(MCVersus plugin, VersusHandler handler)
    {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        if(sender instanceof Player)
        {
            Player player = (Player)sender;

            if(args.length == 0)
            {
                player.sendMessage(ChatColor.GRAY + "/versus <join/leave>");
                // The "set" usage line is shown only to players who may use it, matching the
                // permission check inside the "set" branch.
                if(player.hasPermission("MCVersus.SetArena"))
                    player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv>");
            }
            else
            {
                if(args[0].equalsIgnoreCase("set"))
                {
                    if(!player.hasPermission("MCVersus.SetArena"))
                    {
                        player.sendMessage(ChatColor.RED + "You don't have permission to do this!");
                    }
                    else if(args.length == 1)
                    {
                        player.sendMessage(ChatColor.GRAY + "/versus set <arena/pos1/pos2/inv>");
                    }
                    else {
                        // The four keywords are checked with separate ifs and no else, so an
                        // unknown second argument such as "/versus set foo" does nothing and sends
                        // no message.
                        if (args[1].equalsIgnoreCase("arena"))
                        {
                            plugin.setArenaLocation(player);
                            player.sendMessage(ChatColor.GREEN + "Arena location set!");
                        }
                        if(args[1].equalsIgnoreCase("pos1"))
                        {
                            plugin.setPos1Location(player);
                            player.sendMessage(ChatColor.GREEN + "Position 1 location set!");
                        }
                        if(args[1].equalsIgnoreCase("pos2"))
                        {
                            plugin.setPos2Location(player);
                            player.sendMessage(ChatColor.GREEN + "Position 2 location set!");
                        }
                        if(args[1].equalsIgnoreCase("inv"))
                        {
                            plugin.setInventory(player);
                            player.sendMessage(ChatColor.GREEN + "Inventory saved!");
                        }
                    }
                }
                // These checks run even after the "set" branch, but args[0] can match only one
                // keyword, so at most one branch acts. An unknown first argument falls through
                // silently.
                if(args[0].equalsIgnoreCase("join"))
                {
                    plugin.addToArena(player);
                }
                if(args[0].equalsIgnoreCase("leave"))
                {
                    // This uses the static VersusHandler.isDueling, so it reads the duel map
                    // shared by every handler instance, not just the one stored in this executor.
                    // A duelling player cannot leave until the duel ends. removeFromArena itself
                    // replies when the player is not in the arena.
                    if(VersusHandler.isDueling(player))
                    {
                        player.sendMessage(ChatColor.RED + "You can't do this right now!");
                    }
                    else
                    {
                        plugin.removeFromArena(player);
                    }
                }
            }
        }
        return true;
    }
}
