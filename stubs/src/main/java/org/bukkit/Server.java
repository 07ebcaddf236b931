// Stand-in for a Minecraft server: loads ./plugins, makes the world "world" and one player in it,
// then reads console lines until end of input or shutdown.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final Map<String, World> worlds = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Thread thread = Thread.currentThread();
    boolean running = true;
    private final PluginManager pluginManager = new PluginManager();
    private final PrintStream out;
    final Player player;

    public Server(PrintStream out, String... permissions) {
        this.out = out;
        // Each new Server replaces the static one; Bukkit's setServer refuses a second server.
        Bukkit.server = this;
        player = new Player("Player", new WorldCreator("world").createWorld(), Set.of(permissions));
    }

    public static void main(String[] args) throws Exception {
        new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8), args)
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public void print(String line) { out.println(ChatColor.stripColor(line)); }

    public void checkThread() { if (Thread.currentThread() != thread) throw new IllegalStateException("Not on the server thread"); }

    public void run(BufferedReader in) throws Exception {
        pluginManager.loadPlugins(new File("plugins"));
        for (Plugin plugin : pluginManager.getPlugins()) pluginManager.enablePlugin(plugin);
        String line;
        while (running && (line = in.readLine()) != null) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                print("[Server] Error: " + e);
            }
            scheduler.runTasks();
        }
        for (Plugin plugin : pluginManager.getPlugins()) pluginManager.disablePlugin(plugin);
        for (World world : worlds.values()) world.save();
        print("[Server] Stopped");
    }

    private void handle(String line) {
        if (line.startsWith("/")) command(player, line.substring(1));
        else if (line.startsWith("console ")) command(message -> print("[Console] " + message), line.substring(8));
        else if (line.matches("click \\d+")) click(Integer.parseInt(line.substring(6)));
        else player.chat(line);
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split(" ");
        for (Plugin plugin : pluginManager.getPlugins()) {
            Command command = ((JavaPlugin) plugin).getCommand(words[0]);
            if (command != null && plugin.isEnabled()) {
                ((JavaPlugin) plugin).onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        print("[Server] Unknown command: " + words[0]);
    }

    private void click(int slot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, player, slot);
        ItemStack item = event.getCurrentItem();
        pluginManager.callEvent(event);
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(slot, null);
            print("[Server] Player took " + item.getType() + " out of the menu");
        }
    }
}
