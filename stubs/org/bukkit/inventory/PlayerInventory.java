// Paper API stand-in: slots 0-35 storage, 36-39 armour, 40 off hand.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack[] slots = new ItemStack[41];

    public Map<Integer, ItemStack> all(Material type) {
        Map<Integer, ItemStack> found = new TreeMap<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == type) found.put(i, slots[i]);
        }
        return found;
    }

    /**
     * Stores the stack itself, whereas Paper stores a copy of it.
     */
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, 36); }
    public void setStorageContents(ItemStack[] items) { System.arraycopy(items, 0, slots, 0, 36); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, 36, 40); }
    public void setArmorContents(ItemStack[] items) { System.arraycopy(items, 0, slots, 36, 4); }
    public ItemStack getItemInOffHand() { return slots[40]; }
    public void setItemInOffHand(ItemStack item) { slots[40] = item; }
}
