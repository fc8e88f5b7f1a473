// Stand-in for a Minecraft player (not the real one), kept by the stand-in host: health, death,
// inventory, effects and the players it cannot see.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class HostPlayer implements Player {
	private final Host host;
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	final Set<String> hidden = new LinkedHashSet<String>();
	final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
	Location location;
	double health = 20;
	boolean online, dead;
	int noDamageTicks;
	private Player killer;

	HostPlayer(Host host, String name, Location location) {
		this.host = host;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		host.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(String node) {
		return host.hasPermission(this, node);
	}

	public boolean isOnline() {
		return online;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	/** Fires no event. */
	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Empty here, while Bukkit resends the inventory to the client.
	 */
	public void updateInventory() {
	}

	public void damage(double amount) {
		hurt(amount, null);
	}

	/** Lowers health; at 0 the player dies: the death event, then inventory and armour emptied. */
	void hurt(double amount, Player by) {
		if (dead)
			return;
		health = Math.max(0, health - amount);
		if (health > 0)
			return;
		dead = true;
		killer = by;
		List<ItemStack> drops = Stream.concat(Arrays.stream(inventory.getContents()), Arrays.stream(inventory.getArmorContents()))
				.filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
		host.getPluginManager().callEvent(new PlayerDeathEvent(this, drops));
		inventory.clear();
		inventory.setArmorContents(null);
	}

	/** Alive again at the world's spawn with 20 health. */
	void respawn() {
		dead = false;
		killer = null;
		health = 20;
		location = getWorld().getSpawnLocation();
	}

	public void setHealth(double health) {
		// No range check and no death at 0 here, unlike Bukkit, which throws outside 0 to max
		// health.
		this.health = health;
	}

	public boolean isDead() {
		return dead;
	}

	public Player getKiller() {
		return killer;
	}

	public void setNoDamageTicks(int ticks) {
		noDamageTicks = ticks;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public void hidePlayer(Player player) {
		hidden.add(player.getName());
	}

	public void showPlayer(Player player) {
		hidden.remove(player.getName());
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player.getName());
	}

	public void playSound(Location at, Sound sound, float volume, float pitch) {
		host.out.println("[" + name + "] sound " + sound + " at " + at.getX() + " " + at.getY() + " " + at.getZ());
	}
}
