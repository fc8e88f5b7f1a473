// Stand-in for the Bukkit API (not the real one): a loaded plug-in, as the API's callers name it.
package org.bukkit.plugin;

public interface Plugin {
}
