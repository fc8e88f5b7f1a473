// Stand-in for the Bukkit API (not the real one): the base of a plug-in's main class. It is set up
// from its PluginClassLoader before the subclass's fields are, so getConfig() works from them.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	/**
	 * Any other loader fails with ClassCastException; Bukkit's constructor throws
	 * IllegalStateException.
	 */
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private FileConfiguration newConfig;

	public File getDataFolder() {
		return loader.getDataFolder();
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	/** The command of plugin.yml, or null. */
	public PluginCommand getCommand(String name) {
		return loader.getCommands().get(name.toLowerCase());
	}

	/** config.yml of the data folder, with the jar's config.yml as its defaults. */
	public FileConfiguration getConfig() {
		if (newConfig == null)
			reloadConfig();
		return newConfig;
	}

	/** A new configuration object read from the file; the old one keeps its values. */
	public void reloadConfig() {
		newConfig = FileConfiguration.load(configFile(), loader.findResource("config.yml"));
	}

	public void saveConfig() {
		getConfig().save(configFile());
	}

	/** Copies the jar's config.yml only when there is no file yet. */
	public void saveDefaultConfig() {
		URL bundled = loader.findResource("config.yml");
		if (configFile().exists() || bundled == null)
			return;
		try (InputStream in = bundled.openStream()) {
			getDataFolder().mkdirs();
			Files.copy(in, configFile().toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	private File configFile() {
		return new File(getDataFolder(), "config.yml");
	}
}
