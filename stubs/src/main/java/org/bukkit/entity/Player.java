// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final World world;
    private final Set<String> permissions;
    private InventoryView openInventory;

    public Player(String name, World world, Set<String> permissions) {
        this.name = name;
        this.world = world;
        this.permissions = permissions;
    }

    public UUID getUniqueId() { return uniqueId; }

    public World getWorld() { return world; }

    /**
     * Exact set membership only; Bukkit also counts operator status and permission defaults a
     * plug-in declares.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        // Chat reaches plug-ins on a thread of its own, as on a real server.
        CompletableFuture.runAsync(() -> Bukkit.getPluginManager().callEvent(event)).join();
        if (!event.isCancelled()) Bukkit.getServer().print("<" + name + "> " + message);
    }

    public InventoryView getOpenInventory() { return openInventory; }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        Bukkit.getServer().print("[Menu] " + openInventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) Bukkit.getServer().print("[Menu] " + slot + ": " + item.getType() + " " + item.getItemMeta().getDisplayName());
        }
        return openInventory;
    }

    public void closeInventory() { openInventory = null; }
}
