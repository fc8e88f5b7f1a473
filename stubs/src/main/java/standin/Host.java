// Stand-in for the Minecraft server (not the real one): one world, "world", spawn at 0 64 0. It
// loads one plug-in through its plugin.yml, enables it, and lets a person act as players from a
// console, one action a line (README.md lists them); it prints what each player is told.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

public class Host implements Server {
	private static final List<String> ARMOUR = List.of("BOOTS", "LEGGINGS", "CHESTPLATE", "HELMET");
	final PrintStream out;
	private final File folder;
	private final World world = new World("world", 0, 64, 0);
	private final Map<String, HostPlayer> players = new LinkedHashMap<String, HostPlayer>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, String> permissions = new HashMap<String, String>();
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private PluginClassLoader loader;
	private JavaPlugin plugin;

	/** A server whose folder holds plugins/NAME; what players are told goes to out. */
	public Host(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		pluginManager = new PluginManager(out);
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: java -jar bukkit-standin.jar PLUGIN.jar [SERVER_FOLDER] < ACTIONS");
			System.exit(2);
		}
		Host host = new Host(new File(args.length > 1 ? args[1] : "server"), System.out);
		host.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (!host.console(line))
				return;
		host.console("stop");
	}

	/** Loads the plug-in in jar (or a folder of its classes) through its plugin.yml and enables it. */
	public void load(File jar) {
		try {
			loader = new PluginClassLoader(jar, new File(folder, "plugins"), Host.class.getClassLoader());
			Object declared = loader.getDescription().get("permissions");
			if (declared instanceof Map)
				for (Map.Entry<?, ?> node : ((Map<?, ?>) declared).entrySet())
					if (node.getValue() instanceof Map)
						permissions.put(String.valueOf(node.getKey()).toLowerCase(),
								String.valueOf(((Map<?, ?>) node.getValue()).get("default")).toLowerCase());
			plugin = (JavaPlugin) loader.loadClass((String) loader.getDescription().get("main")).getDeclaredConstructor().newInstance();
			plugin.onEnable();
			out.println("enabled " + loader.getDescription().get("name"));
		} catch (Exception e) {
			out.println("error: could not load " + jar + ": " + (e instanceof InvocationTargetException ? e.getCause() : e));
		}
	}

	/** Runs one console action; false once the server has stopped. */
	public boolean console(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "stop":
				stop();
				return false;
			case "join":
				join(words[1]);
				break;
			case "quit":
				HostPlayer quitter = online(words[1]);
				pluginManager.callEvent(new PlayerQuitEvent(quitter));
				quitter.online = false;
				break;
			case "op":
				ops.add(words[1]);
				break;
			case "give":
				online(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
				break;
			case "wear":
				PlayerInventory worn = online(words[1]).getInventory();
				Material material = Material.valueOf(words[2]);
				ItemStack[] armour = worn.getArmorContents();
				armour[ARMOUR.indexOf(material.name().substring(material.name().lastIndexOf('_') + 1))] = new ItemStack(material);
				worn.setArmorContents(armour);
				break;
			case "hold":
				online(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
				break;
			case "effect":
				PotionEffectType type = PotionEffectType.valueOf(words[2]);
				online(words[1]).effects.put(type, new PotionEffect(type));
				break;
			case "move":
				move(alive(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
				break;
			case "click":
				pluginManager.callEvent(new PlayerInteractEntityEvent(alive(words[1]), alive(words[2])));
				break;
			case "hit":
				HostPlayer striker = alive(words[1]);
				hit(striker, alive(words[2]), striker, damage(words, 3));
				break;
			case "shoot":
				HostPlayer shooter = alive(words[1]);
				hit((Projectile) () -> shooter, alive(words[2]), shooter, damage(words, 3));
				break;
			case "mob":
				hit(new Entity() {
				}, alive(words[1]), null, damage(words, 2));
				break;
			case "hurt":
				alive(words[1]).damage(Double.parseDouble(words[2]));
				break;
			case "respawn":
				respawn(online(words[1]));
				break;
			case "tick":
				for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--)
					tick();
				break;
			case "look":
				look(words[1]);
				break;
			default:
				if (words.length > 1 && words[1].startsWith("/"))
					command(online(words[0]), words);
				else
					out.println("unknown action: " + line);
			}
		} catch (RuntimeException e) {
			out.println("refused: " + line + " (" + e.getMessage() + ")");
		}
		return true;
	}

	boolean hasPermission(HostPlayer player, String node) {
		String allowed = permissions.getOrDefault(node.toLowerCase(), "op");
		boolean op = ops.contains(player.getName());
		return allowed.equals("true") || allowed.equals("op") && op || allowed.equals("not op") && !op;
	}

	private void join(String name) {
		HostPlayer player = players.computeIfAbsent(name, n -> new HostPlayer(this, n, world.getSpawnLocation()));
		if (player.online)
			throw new IllegalStateException(name + " is online already");
		player.online = true;
	}

	private HostPlayer online(String name) {
		HostPlayer player = players.get(name);
		if (player == null || !player.online)
			throw new IllegalStateException(name + " is not online");
		return player;
	}

	private HostPlayer alive(String name) {
		HostPlayer player = online(name);
		if (player.dead)
			throw new IllegalStateException(name + " is dead");
		return player;
	}

	private static double damage(String[] words, int at) {
		return words.length > at ? Double.parseDouble(words[at]) : 1;
	}

	/** Cancelled, the player stays where they were. */
	private void move(HostPlayer player, double x, double y, double z) {
		Location from = player.getLocation();
		PlayerMoveEvent event = new PlayerMoveEvent(player, from, new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()));
		pluginManager.callEvent(event);
		if (!event.isCancelled())
			player.teleport(event.getTo());
	}

	/** A hit does nothing while the victim's no-damage ticks last, or when its event is cancelled. */
	private void hit(Entity damager, HostPlayer victim, Player killer, double damage) {
		if (victim.noDamageTicks > 0)
			return;
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
			victim.hurt(damage, killer);
	}

	private void respawn(HostPlayer player) {
		if (!player.dead)
			throw new IllegalStateException(player.getName() + " is not dead");
		player.respawn();
		pluginManager.callEvent(new PlayerRespawnEvent(player));
	}

	private void tick() {
		for (HostPlayer player : players.values())
			if (player.noDamageTicks > 0)
				player.noDamageTicks--;
		scheduler.tick(out);
	}

	private void look(String name) {
		HostPlayer player = players.get(name);
		if (player == null)
			throw new IllegalStateException(name + " has never joined");
		PlayerInventory inventory = player.getInventory();
		out.println(name + ": " + player.getLocation() + ", health " + player.health + (player.dead ? ", dead" : ", alive")
				+ (player.online ? "" : ", offline") + ", held slot " + inventory.getHeldItemSlot());
		out.println(name + " inventory: " + items(inventory.getContents()));
		out.println(name + " armour: " + items(inventory.getArmorContents()));
		out.println(name + " effects: " + String.join(", ", player.effects.keySet().stream().map(Enum::name).toList()));
		out.println(name + " cannot see: " + String.join(", ", player.hidden));
	}

	private static String items(ItemStack[] slots) {
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null)
				listed.add(i + " " + slots[i]);
		return String.join(", ", listed);
	}

	/** Hands NAME /COMMAND ARGS to the executor of the command in plugin.yml. */
	private void command(HostPlayer player, String[] words) {
		String label = words[1].substring(1);
		PluginCommand command = loader == null ? null : loader.getCommands().get(label.toLowerCase());
		if (command == null || command.getExecutor() == null) {
			out.println("unknown command: " + words[1]);
			return;
		}
		try {
			command.getExecutor().onCommand(player, command, label, Arrays.copyOfRange(words, 2, words.length));
		} catch (RuntimeException e) {
			out.println("error: " + words[1] + " threw " + e);
		}
	}

	/** Disables the plug-in. */
	private void stop() {
		if (plugin != null) {
			try {
				plugin.onDisable();
			} catch (RuntimeException e) {
				out.println("error: onDisable threw " + e);
			}
			plugin = null;
		}
		out.println("stopped");
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Player[] getOnlinePlayers() {
		return players.values().stream().filter(player -> player.online).toArray(Player[]::new);
	}

	/**
	 * Only an exact, case-sensitive name of an online player matches here, unlike Bukkit, whose
	 * getPlayer(String) also accepts a case-insensitive prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		HostPlayer player = players.get(name);
		return player != null && player.online ? player : null;
	}

	/**
	 * Returns nothing here, unlike Bukkit, whose broadcastMessage returns how many recipients got
	 * the message.
	 */
	public void broadcastMessage(String message) {
		for (Player player : getOnlinePlayers())
			player.sendMessage(message);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
