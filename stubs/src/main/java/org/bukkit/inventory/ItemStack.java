// Stand-in for the Bukkit API (not the real one): a stack of one item type; never changed once made.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	/**
	 * All types alike; Bukkit's varies.
	 */
	public static final int MAX_STACK = 64;
	private final Material type;
	private final int amount;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return amount == 1 ? type.name() : type + " x" + amount;
	}
}
