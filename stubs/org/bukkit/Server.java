// Paper server stand-in; main() is a console with one player.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private Map<String, Command> commands = new HashMap<>();
    private List<Listener> listeners = new ArrayList<>();
    private List<BukkitTask> tasks = new ArrayList<>();
    private Player player = new Player();
    private JavaPlugin plugin;

    public Server(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) commands.put((String) name, new Command());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) server.console(in.nextLine());
        server.stop();
    }

    public void console(String line) throws Exception {
        String[] words = line.split(" ");
        var inventory = player.getInventory();
        int empty = Arrays.asList(inventory.getStorageContents()).indexOf(null);
        switch (words[0]) {
            case "give" -> inventory.setItem(empty, new ItemStack(Material.TOTEM_OF_UNDYING, Integer.parseInt(words[1])));
            case "bundle" -> {
                ItemStack bundle = new ItemStack(Material.BUNDLE, 1);
                ((BundleMeta) bundle.getItemMeta()).setItems(List.of(new ItemStack(Material.TOTEM_OF_UNDYING, Integer.parseInt(words[1]))));
                inventory.setItem(empty, bundle);
            }
            case "click" -> callEvent(new InventoryClickEvent(player));
            case "drag" -> callEvent(new InventoryDragEvent(player));
            case "tick" -> {
                // Time passes only through tick commands, one tick per loop, with no scheduler
                // thread.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) tasks.removeIf(task -> !task.tick());
            }
            case "op" -> player.setOp(!player.isOp());
            // "tab" alone completes one empty argument.
            case "tab" -> System.out.println(commands.get("totemlimit")
                    .tabComplete(player, "totemlimit", line.substring(Math.min(4, line.length())).split(" ", -1)));
            default -> {
                String label = words[0].substring(1);
                commands.get(label).execute(player, label, Arrays.copyOfRange(words, 1, words.length));
            }
        }
    }

    private void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Every matching handler is called in reflection order, with no priority order and
                // no ignoreCancelled check.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    /**
     * Only calls onDisable, whereas Bukkit also cancels the plugin's tasks and unregisters its
     * listeners.
     */
    public void stop() { plugin.onDisable(); }
    public Command getCommand(String name) { return commands.get(name); }
    public List<Player> getOnlinePlayers() { return List.of(player); }
    public Server getPluginManager() { return this; }
    public Server getScheduler() { return this; }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1, 0); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }
}
