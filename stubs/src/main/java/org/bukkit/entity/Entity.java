// Stand-in for the Bukkit API (not the real one): anything in the world that can hit or be hit.
package org.bukkit.entity;

public interface Entity {
}
