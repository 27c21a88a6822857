/*
 * Runs the plugin end to end through the stub Server and checks everything it prints. Before each
 * test a new server is built in a temporary plugins folder, and building it enables the plugin.
 * Printed lines show what a player would see: dropped stacks come from World, and action-bar and
 * chat text come from Player. The inventory and timers carry over between run calls within one
 * test, so later assertions start from the state that earlier ones left.
 */
package com.ralrenia.totemlimit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.*;
import java.nio.file.*;
import java.util.List;

import org.bukkit.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.BundleMeta;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class TotemLimitTest {

    /**
     * What one check prints when it drops a single surplus totem.
     */
    static final String DROP = "dropped TOTEM_OF_UNDYING x1\n[action bar] §cВы не можете держать больше тотемов!\n";

    @TempDir
    Path plugins;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins.toFile());
    }

    /**
     * Each call installs a fresh stream, so the result holds only what these lines printed.
     */
    String run(String... lines) throws Exception {
        var out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, UTF_8));
        for (String line : lines) server.console(line);
        return out.toString(UTF_8);
    }

    @Test
    void enableWritesTheDefaultConfigAndRunsWithIt() throws Exception {
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(plugins.resolve("TotemLimit/config.yml")));
        // Four totems with one dropped means the default file keeps three.
        assertEquals(DROP, run("give 4", "tick 10"));
    }

    @Test
    void excessTotemsAreDroppedOnTheTimerAndTheLimitItselfIsKept() throws Exception {
        assertEquals("", run("give 2", "give 2", "tick 9"));
        assertEquals(DROP, run("tick 1"));
        // Three totems left and nothing dropped, so holding exactly the limit is allowed.
        assertEquals("", run("tick 10"));
        assertEquals(DROP, run("give 1", "tick 10"));
    }

    @Test
    void totemsInBundlesAreDestroyedInStorageArmourAndOffHand() throws Exception {
        var inventory = server.getOnlinePlayers().get(0).getInventory();
        var stone = new ItemStack(Material.STONE, 1);
        // In the stub inventory these are one storage slot, one armour slot and the off hand.
        for (int slot : new int[] {0, 36, 40}) inventory.setItem(slot, new ItemStack(Material.BUNDLE, 1));
        var bundles = inventory.all(Material.BUNDLE).values();
        var items = List.of(new ItemStack(Material.TOTEM_OF_UNDYING, 2), stone);
        // This edits the live meta, which the stub's getItemMeta hands out, so no setItemMeta
        // follows.
        for (ItemStack bundle : bundles) ((BundleMeta) bundle.getItemMeta()).setItems(items);
        assertEquals("[action bar] §cТотемы нельзя хранить в мешках! Они уничтожены.\n", run("tick 10"));
        for (ItemStack bundle : bundles) assertEquals(List.of(stone), ((BundleMeta) bundle.getItemMeta()).getItems());
    }

    @Test
    void clicksAndDragsCheckOnTheNextTick() throws Exception {
        run("give 3");
        for (String action : List.of("click", "drag")) {
            // The event only schedules a check, so the fourth totem is dropped on the next tick
            // and not at once.
            assertEquals("", run("give 1", action));
            assertEquals(DROP, run("tick 1"));
        }
    }

    @Test
    void reloadNeedsThePermissionAndKeepsTheConfigInBounds() throws Exception {
        assertEquals("§cУ вас нет прав на выполнение этой команды.\n", run("/totemlimit reload"));
        // The reply shows a limit of 0, and with check-interval 0 a check still runs after every
        // single tick.
        Files.writeString(plugins.resolve("TotemLimit/config.yml"), "max-totems: -1\ncheck-interval: 0\nmessage: '&aFull'");
        // op turns on operator status, which this stub treats as holding every permission.
        assertEquals("§aКонфиг TotemLimit перезагружен. Текущий лимит: §f0\n", run("op", "/totemlimit reload"));
        assertEquals("dropped TOTEM_OF_UNDYING x1\n[action bar] §aFull\n".repeat(2), run("give 1", "tick 1", "give 1", "tick 1"));
        assertEquals("§eИспользование: /totemlimit reload\n", run("/totemlimit reload now"));
    }

    @Test
    void tabCompletesReloadForTheFirstArgumentOnly() throws Exception {
        // "tab" completes one empty first argument, and "tab reload " completes an empty second
        // one, which gets nothing.
        assertEquals("[reload]\n[]\n", run("tab", "tab reload "));
    }

    @Test
    void disableStopsTheTimer() throws Exception {
        // The timer must be cancelled by the plugin itself, because stop only calls onDisable.
        server.stop();
        assertEquals("", run("give 4", "tick 20"));
    }
}
