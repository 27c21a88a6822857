// Paper API stand-in.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {

    private List<ItemStack> items = List.of();

    public boolean hasItems() { return !items.isEmpty(); }
    public List<ItemStack> getItems() { return items; }
    /**
     * A null list throws here, whereas Bukkit clears the items.
     */
    public void setItems(List<ItemStack> items) { this.items = List.copyOf(items); }
}
