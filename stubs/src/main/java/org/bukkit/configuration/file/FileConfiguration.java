// Stand-in for the Bukkit API (not the real one): a YAML configuration of dotted paths, with a
// second tree of defaults that every read also sees. SnakeYAML reads and writes the file; an item
// is written as a map of item and amount and read back as an ItemStack, an array as a list.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/** Reads file (if it exists), with the YAML at defaults (if not null) as the defaults. */
	public static FileConfiguration load(File file, URL defaults) {
		try {
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			if (file.exists())
				values = read(Files.newInputStream(file.toPath()));
			return new FileConfiguration(values, defaults == null ? new LinkedHashMap<String, Object>() : read(defaults.openStream()));
		} catch (IOException e) {
			// A file that exists but can't be read throws here; Bukkit's loadConfiguration logs
			// such errors and returns an empty configuration instead.
			throw new UncheckedIOException(e);
		}
	}

	public Object get(String path) {
		return get(path, find(defaults, path));
	}

	/** The value set at path, else def; the defaults are not read. */
	public Object get(String path, Object def) {
		Object value = find(values, path);
		return value != null ? value : def;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return (int) getLong(path);
	}

	public long getLong(String path) {
		return (long) getDouble(path);
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/** null removes the value. */
	public void set(String path, Object value) {
		put(values, path, value);
	}

	/** null removes the default. */
	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void save(File file) {
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(style).dump(toYaml(options.copyDefaults() ? merge(defaults, values) : values)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Object find(Map<String, Object> tree, String path) {
		Object node = tree;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map))
				return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> tree, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(tree.get(keys[i]) instanceof Map)) {
				if (value == null)
					return;
				tree.put(keys[i], new LinkedHashMap<String, Object>());
			}
			tree = (Map<String, Object>) tree.get(keys[i]);
		}
		if (value == null)
			tree.remove(keys[keys.length - 1]);
		else
			tree.put(keys[keys.length - 1], value);
	}

	/** The values, with the defaults of the keys they lack. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<String, Object>(values);
		for (Map.Entry<String, Object> entry : defaults.entrySet()) {
			Object own = merged.get(entry.getKey());
			if (own == null)
				merged.put(entry.getKey(), entry.getValue());
			else if (own instanceof Map && entry.getValue() instanceof Map)
				merged.put(entry.getKey(), merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) own));
		}
		return merged;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(InputStream in) throws IOException {
		try (in) {
			Object tree = fromYaml(new Yaml().load(in));
			return tree instanceof Map ? (Map<String, Object>) tree : new LinkedHashMap<String, Object>();
		}
	}

	private static Object toYaml(Object value) {
		// Bukkit serializes an ItemStack with a "==" class key and a type entry, leaving out
		// amount when it is 1; this stub always writes item and amount.
		if (value instanceof ItemStack) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("item", ((ItemStack) value).getType().name());
			item.put("amount", ((ItemStack) value).getAmount());
			return item;
		}
		if (value instanceof Object[])
			return toYaml(Arrays.asList((Object[]) value));
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) value)
				list.add(toYaml(element));
			return list;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				map.put(String.valueOf(entry.getKey()), toYaml(entry.getValue()));
			return map;
		}
		return value;
	}

	private static Object fromYaml(Object value) {
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) value)
				list.add(fromYaml(element));
			return list;
		}
		if (value instanceof Map) {
			Map<?, ?> yaml = (Map<?, ?>) value;
			// Any map with an item key becomes an ItemStack, and an unknown material throws.
			// Bukkit deserializes only maps tagged "==" and keeps other maps as sections.
			if (yaml.containsKey("item"))
				return new ItemStack(Material.valueOf(String.valueOf(yaml.get("item"))), ((Number) yaml.get("amount")).intValue());
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : yaml.entrySet())
				map.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
			return map;
		}
		return value;
	}
}
