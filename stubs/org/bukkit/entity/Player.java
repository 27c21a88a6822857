// Paper API stand-in.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, CommandSender {

    private PlayerInventory inventory = new PlayerInventory();
    private boolean op;

    public PlayerInventory getInventory() { return inventory; }
    public World getWorld() { return new World(); }
    public Location getLocation() { return new Location(); }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Ignores the node, so ops get every permission, unlike Bukkit's per-node checks.
     */
    public boolean hasPermission(String name) { return op; }
    public void sendMessage(String message) { System.out.println(message); }

    public void sendActionBar(Component message) {
        sendMessage("[action bar] " + LegacyComponentSerializer.legacySection().serialize(message));
    }
}
