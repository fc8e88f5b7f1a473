// Stand-in for the Bukkit API (not the real one): an arrow or other shot thing.
package org.bukkit.entity;

public interface Projectile extends Entity {
	Entity getShooter();
}
