// Stand-in for the Bukkit API (not the real one): the player members that the plug-ins call.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends Entity, CommandSender {
	String getDisplayName();

	boolean isOnline();

	World getWorld();

	Location getLocation();

	boolean teleport(Location location);

	PlayerInventory getInventory();

	void updateInventory();

	/** Lowers health whatever the no-damage ticks; at 0 the player dies. */
	void damage(double amount);

	void setHealth(double health);

	boolean isDead();

	/** The player whose hit or arrow killed this one, else null. */
	Player getKiller();

	void setNoDamageTicks(int ticks);

	Collection<PotionEffect> getActivePotionEffects();

	void removePotionEffect(PotionEffectType type);

	void hidePlayer(Player player);

	void showPlayer(Player player);

	boolean canSee(Player player);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
