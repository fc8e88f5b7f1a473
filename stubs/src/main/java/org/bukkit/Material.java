// Stand-in for the Bukkit API (not the real one): the item types the plug-ins and the console use.
package org.bukkit;

/**
 * Names Bukkit has but this lacks make valueOf throw.
 */
public enum Material {
	AIR, BLAZE_ROD, DIRT, STONE, BREAD, ARROW, BOW, IRON_SWORD, DIAMOND_SWORD, GOLDEN_APPLE,
	IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
	DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS
}
