// Stand-in for the Bukkit API (not the real one): 36 slots, 4 armour slots (boots, leggings,
// chestplate, helmet) and the held hotbar slot.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
	private ItemStack[] slots = new ItemStack[36];
	private ItemStack[] armour = new ItemStack[4];
	private int held;

	/** A new array of the slots, empty ones null. */
	public ItemStack[] getContents() {
		return slots.clone();
	}

	public void setContents(ItemStack[] items) {
		// Longer arrays are cut; Bukkit's throws past its size.
		slots = Arrays.copyOf(items, slots.length);
	}

	public ItemStack[] getArmorContents() {
		return armour.clone();
	}

	/** null empties the armour. */
	public void setArmorContents(ItemStack[] items) {
		armour = items == null ? new ItemStack[4] : Arrays.copyOf(items, 4);
	}

	/** Empties the 36 slots, not the armour. */
	public void clear() {
		slots = new ItemStack[slots.length];
	}

	/** The first empty slot, or -1. */
	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++)
			if (slots[i] == null)
				return i;
		return -1;
	}

	/** Tops up stacks of the same type, then fills empty slots; what has no room is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (slots[i] != null && slots[i].getType() == item.getType() && slots[i].getAmount() < ItemStack.MAX_STACK) {
					int put = Math.min(left, ItemStack.MAX_STACK - slots[i].getAmount());
					slots[i] = new ItemStack(item.getType(), slots[i].getAmount() + put);
					left -= put;
				}
			}
			for (int i = firstEmpty(); i >= 0 && left > 0; i = firstEmpty()) {
				slots[i] = new ItemStack(item.getType(), Math.min(left, ItemStack.MAX_STACK));
				left -= slots[i].getAmount();
			}
		}
	}

	/** The held slot's item; an AIR item when it is empty. */
	public ItemStack getItemInHand() {
		return slots[held] == null ? new ItemStack(Material.AIR) : slots[held];
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8)
			throw new IllegalArgumentException("the held slot is 0 to 8");
		held = slot;
	}
}
