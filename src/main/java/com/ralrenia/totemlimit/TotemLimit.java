/*
 * Caps how many totems of undying each player may carry and deletes any totems stored inside
 * bundles. Two triggers run the same enforceAll pass: a repeating scheduler timer over all online
 * players, and a one-tick-delayed task after every inventory click or drag. The pass first trims
 * surplus totems, dropping them at the player's feet, then purges bundles in storage, armor and
 * off-hand slots. Settings live in fields filled by loadSettings, and the reload command rereads
 * them and restarts the timer so a changed interval applies.
 */
package com.ralrenia.totemlimit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class TotemLimit extends JavaPlugin implements CommandExecutor, TabCompleter, Listener {

    private int maxTotems;
    /**
     * Measured in server ticks and passed straight to runTaskTimer as both delay and period.
     */
    private long checkInterval;
    private Component limitMessage;
    private Component bundleMessage;

    private BukkitTask checkTask;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, and must run before loadSettings
        // reads values from it.
        saveDefaultConfig();
        loadSettings();

        getCommand("totemlimit").setExecutor(this);
        getCommand("totemlimit").setTabCompleter(this);

        getServer().getPluginManager().registerEvents(this, this);

        startTask();

        getLogger().info("TotemLimit включен. Лимит тотемов: " + maxTotems);
    }

    @Override
    public void onDisable() {
        if (checkTask != null) {
            checkTask.cancel();
        }
    }

    private void loadSettings() {
        FileConfiguration config = getConfig();
        // A negative limit becomes 0, so every totem counts as excess; an interval of 0 or less
        // becomes 1 tick.
        maxTotems = Math.max(0, config.getInt("max-totems", 3));
        checkInterval = Math.max(1L, config.getLong("check-interval", 10L));

        String rawLimitMessage = config.getString("message",
                "&cВы не можете держать больше тотемов!");
        // Turns '&' colour codes into section signs so the legacy section serializer parses them,
        // e.g. "&cText" becomes red "Text"; any literal '&' is converted too.
        limitMessage = LegacyComponentSerializer.legacySection().deserialize(rawLimitMessage.replace('&', '§'));

        String rawBundleMessage = config.getString("bundle-message",
                "&cТотемы нельзя хранить в мешках! Они уничтожены.");
        bundleMessage = LegacyComponentSerializer.legacySection().deserialize(rawBundleMessage.replace('&', '§'));
    }

    private void startTask() {
        // Cancelling the old timer first keeps a reload from leaving two timers running side by
        // side.
        if (checkTask != null) {
            checkTask.cancel();
        }
        checkTask = getServer().getScheduler().runTaskTimer(this, this::checkAllPlayers, checkInterval, checkInterval);
    }

    private void checkAllPlayers() {
        for (Player player : getServer().getOnlinePlayers()) {
            enforceAll(player);
        }
    }

    private void enforceAll(Player player) {
        enforceLimit(player);
        purgeBundles(player);
    }

    private void enforceLimit(Player player) {
        PlayerInventory inv = player.getInventory();
        // Maps each slot index to the totem stack found there.
        Map<Integer, ? extends ItemStack> totemSlots = inv.all(Material.TOTEM_OF_UNDYING);

        if (totemSlots.isEmpty()) return;

        // Считаем общее количество тотемов
        int total = 0;
        for (ItemStack stack : totemSlots.values()) {
            if (stack != null) total += stack.getAmount();
        }

        // Example: limit 3 with stacks of 2 and 2 gives total 4 and excess 1.
        if (total <= maxTotems) return;

        // Удаляем лишние тотемы
        int excess = total - maxTotems;
        // Takes totems from slots in map iteration order until the excess reaches 0; continuing
        // the example, the first stack drops from 2 to 1 and the loop then stops.
        for (Map.Entry<Integer, ? extends ItemStack> entry : totemSlots.entrySet()) {
            if (excess <= 0) break;
            int slot = entry.getKey();
            ItemStack stack = entry.getValue();
            if (stack == null || stack.getType() != Material.TOTEM_OF_UNDYING) continue;

            int amount = stack.getAmount();
            int toRemove = Math.min(amount, excess);

            if (toRemove >= amount) {
                inv.setItem(slot, null);
            } else {
                // The trimmed amount reaches the inventory only through setItem.
                ItemStack reduced = stack.clone();
                reduced.setAmount(amount - toRemove);
                inv.setItem(slot, reduced);
            }


            // The surplus goes on the ground as a fresh stack without the original's metadata.
            ItemStack dropped = new ItemStack(Material.TOTEM_OF_UNDYING, toRemove);
            player.getWorld().dropItemNaturally(player.getLocation(), dropped);

            excess -= toRemove;
        }

        // Sent once per pass, and only when the limit was exceeded.
        player.sendActionBar(limitMessage);
    }

    private void purgeBundles(Player player) {
        PlayerInventory inv = player.getInventory();
        int removed = 0;

        // Bundle stacks in the array are edited in place by the helper, and the array is written
        // back only when at least one bundle changed.
        ItemStack[] storage = inv.getStorageContents();
        boolean storageChanged = false;
        for (int i = 0; i < storage.length; i++) {
            int r = purgeTotemsFromBundle(storage[i]);
            if (r > 0) {
                removed += r;
                storageChanged = true;
            }
        }
        if (storageChanged) inv.setStorageContents(storage);

        ItemStack[] armor = inv.getArmorContents();
        boolean armorChanged = false;
        for (int i = 0; i < armor.length; i++) {
            int r = purgeTotemsFromBundle(armor[i]);
            if (r > 0) {
                removed += r;
                armorChanged = true;
            }
        }
        if (armorChanged) inv.setArmorContents(armor);

        ItemStack offHand = inv.getItemInOffHand();
        if (purgeTotemsFromBundle(offHand) > 0) {
            // The counter is only tested for being positive, so adding one here is enough to
            // trigger the message.
            removed++;
            inv.setItemInOffHand(offHand);
        }

        if (removed > 0) {
            player.sendActionBar(bundleMessage);
        }
    }

    /**
     * Returns how many totems were taken out of the bundle, or 0 for null, air, non-bundle items,
     * empty bundles and bundles with no totems.
     */
    private int purgeTotemsFromBundle(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) return 0;
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof BundleMeta bundleMeta)) return 0;
        if (!bundleMeta.hasItems()) return 0;

        // Items that are not totems keep their original order in filtered.
        List<ItemStack> items = new ArrayList<>(bundleMeta.getItems());
        List<ItemStack> filtered = new ArrayList<>();
        int removed = 0;

        for (ItemStack item : items) {
            if (item != null && item.getType() == Material.TOTEM_OF_UNDYING) {
                removed += item.getAmount();
                continue;
            }
            filtered.add(item);
        }

        if (removed > 0) {
            bundleMeta.setItems(filtered);
            // getItemMeta hands back a copy, so the edited meta must be set back onto the stack to
            // take effect.
            stack.setItemMeta(bundleMeta);
        }
        return removed;
    }

    // === Обработка взаимодействий ===
    @EventHandler(ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Deferring by one tick lets the click's result land in the inventory before counting;
        // this also runs for cancelled events.
        getServer().getScheduler().runTask(this, () -> enforceAll(player));
    }

    @EventHandler(ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        getServer().getScheduler().runTask(this, () -> enforceAll(player));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only "reload" in any letter case is handled, and returning true on every path stops
        // Bukkit from printing its own usage text.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("totemlimit.reload")) {
                sender.sendMessage("§cУ вас нет прав на выполнение этой команды.");
                return true;
            }
            reloadConfig();
            loadSettings();
            // Restarting the timer applies a changed check-interval right away.
            startTask();
            sender.sendMessage("§aКонфиг TotemLimit перезагружен. Текущий лимит: §f" + maxTotems);
            return true;
        }
        sender.sendMessage("§eИспользование: /" + label + " reload");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Offers "reload" for the first argument whatever the player has typed so far.
        if (args.length == 1) return Collections.singletonList("reload");
        return Collections.emptyList();
    }
}
