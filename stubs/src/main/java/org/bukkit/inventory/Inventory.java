// Stand-in for the Bukkit API.
package org.bukkit.inventory;

public class Inventory {
    final String title;
    private final ItemStack[] items;

    /**
     * No holder is kept, unlike Bukkit's getHolder.
     */
    public Inventory(int size, String title) {
        this.title = title;
        items = new ItemStack[size];
    }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
