// Paper API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

public record InventoryClickEvent(HumanEntity getWhoClicked) {
}
