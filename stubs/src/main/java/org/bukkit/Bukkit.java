// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }

    public static List<World> getWorlds() { return new ArrayList<>(server.worlds.values()); }

    public static World getWorld(String name) { return server.worlds.get(name); }

    public static boolean unloadWorld(World world, boolean save) {
        server.checkThread();
        // Only the player's world is refused here; Bukkit also refuses the main world and any
        // occupied world.
        if (server.player.getWorld() == world) return false;
        if (save) world.save();
        return server.worlds.remove(world.getName()) != null;
    }

    public static void shutdown() { server.running = false; }
}
