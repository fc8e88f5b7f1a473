// Stand-in for the Bukkit API (not the real one): loads one plug-in from its jar (or a folder of
// its classes) and reads its plugin.yml. The plug-in's own classes are taken from there before the
// server's, so each load has classes, and static fields, of its own.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public class PluginClassLoader extends URLClassLoader {
	private final Map<String, Object> description;
	private final File dataFolder;
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();

	/** The data folder is pluginsFolder/NAME, NAME from plugin.yml. */
	public PluginClassLoader(File jar, File pluginsFolder, ClassLoader parent) throws IOException {
		super(new URL[] { jar.toURI().toURL() }, parent);
		URL yml = findResource("plugin.yml");
		if (yml == null)
			throw new IOException(jar + " has no plugin.yml");
		try (InputStream in = yml.openStream()) {
			description = new Yaml().load(in);
		}
		// Unchecked; Bukkit rejects a plugin.yml without a name.
		dataFolder = new File(pluginsFolder, (String) description.get("name"));
		Object declared = description.get("commands");
		if (declared instanceof Map)
			for (Object name : ((Map<?, ?>) declared).keySet())
				commands.put(String.valueOf(name).toLowerCase(), new PluginCommand());
	}

	/** plugin.yml as read: name, main, commands, permissions. */
	public Map<String, Object> getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The commands of plugin.yml by lower-case name. */
	public Map<String, PluginCommand> getCommands() {
		return commands;
	}

	/**
	 * Own jar first; Bukkit's loader asks the server's first.
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> found = findLoadedClass(name);
			if (found != null)
				return found;
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
