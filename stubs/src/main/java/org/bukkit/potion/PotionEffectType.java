// Stand-in for the Bukkit API (not the real one): kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType {
	SPEED, SLOW, JUMP, REGENERATION, DAMAGE_RESISTANCE, FIRE_RESISTANCE, INCREASE_DAMAGE, WEAKNESS, POISON, INVISIBILITY
}
