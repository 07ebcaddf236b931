/*
 * Gives players with the manager.admin permission inventory menus for managing plugins and worlds,
 * opened by the smanager command. onInventoryClick identifies each menu by its title and each
 * button by its color-stripped display name, then either acts at once or records a pending action
 * key for the player in awaitingInput. The player's next chat message is taken by onChat, which
 * removes the key and carries out the action on the server thread. World configuration is a chain
 * of such answers: each step stores the next key with the world name appended.
 */
package de.quanotec.smanager;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerManagerPlugin extends JavaPlugin implements Listener {

    /**
     * Pending action per player UUID, such as "delete_plugin" or "config_world_mobs_Welt1". A
     * concurrent map is used because onChat reads and removes entries on the async chat thread,
     * while click handlers and scheduled tasks add them on the server thread. A player has at most
     * one entry, so a new put replaces any earlier prompt.
     */
    private final Map<UUID, String> awaitingInput = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder if none exists there, so
        // getItemFromConfig reads a file rather than only its fallbacks.
        saveDefaultConfig();
        // Without this registration neither onInventoryClick nor onChat would receive events.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("ServerManager aktiviert!");
    }

    @Override
    public void onDisable() {
        getLogger().info("ServerManager deaktiviert!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cNur Spieler können diesen Befehl ausführen.");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("manager.admin")) {
            player.sendMessage("§cDazu hast du keine Berechtigung.");
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("smanager")) {
            openMainGUI(player);
            return true;
        }

        return false;
    }

    private void openMainGUI(Player player) {
        // The title must match the string compared in onInventoryClick exactly. The item names
        // must strip to "Plugins" and "Welten Manager", so config names that strip to something
        // else leave the buttons without effect.
        Inventory inv = Bukkit.createInventory(null, 9, "§6Server Manager");
        ItemStack pluginItem = getItemFromConfig("plugin_menu_item", "ENDER_EYE", "§bPlugins");
        ItemStack worldItem = getItemFromConfig("world_menu_item", "GRASS_BLOCK", "§6Welten Manager");
        inv.setItem(3, pluginItem);
        inv.setItem(5, worldItem);
        player.openInventory(inv);
    }

    private void openPluginGUI(Player player) {
        // The click handler matches these three buttons by their stripped names, so config names
        // must keep those texts for the buttons to work.
        Inventory inv = Bukkit.createInventory(null, 9, "§bPlugin Verwaltung");
        ItemStack deleteItem = getItemFromConfig("plugin_delete_item", "GRASS_BLOCK", "§cPlugin Löschen");
        ItemStack reloadItem = getItemFromConfig("plugin_reload_item", "GRASS_BLOCK", "§aPlugins Reloaden");
        ItemStack toggleItem = getItemFromConfig("plugin_toggle_item", "NETHER_BRICKS", "§aPlugin Aktivieren/§4Deaktivieren");

        inv.setItem(2, deleteItem);
        inv.setItem(4, reloadItem);
        inv.setItem(6, toggleItem);
        player.openInventory(inv);
    }

    private void openWorldGUI(Player player) {
        // Buttons fill slots 10 to 17 of the middle row, except 12, which stays empty. The switch
        // in onInventoryClick matches their names in lower case.
        Inventory inv = Bukkit.createInventory(null, 27, "§6Welten Manager");
        inv.setItem(10, createItem(Material.CLOCK, "§eTag"));
        inv.setItem(11, createItem(Material.CLOCK, "§1Nacht"));
        inv.setItem(13, createItem(Material.LAVA_BUCKET, "§cWelt Löschen"));
        inv.setItem(14, createItem(Material.WATER_BUCKET, "§aWelt Reloaden"));
        inv.setItem(15, createItem(Material.GRASS_BLOCK, "§aWelt Erstellen"));
        inv.setItem(16, createItem(Material.GRASS_BLOCK, "§eWelten ansehen"));
        inv.setItem(17, createItem(Material.GRASS_BLOCK, "§dWelten Config"));
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();
        // Only block clicks inside this plugin's menus
        if (!title.equals("§6Server Manager") && !title.equals("§bPlugin Verwaltung") && !title.equals("§6Welten Manager")) return;
        // Cancelling keeps players from taking or moving the menu items.
        e.setCancelled(true);

        // MAIN GUI
        if (title.equals("§6Server Manager")) {
            // getCurrentItem is null for a click on an empty slot or outside the inventory.
            if (e.getCurrentItem() == null) return;
            String name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
            // For example, a configured name "&bPlugins" becomes "§bPlugins", is stripped to
            // "Plugins", and opens the plugin menu.
            if (name.equalsIgnoreCase("Plugins")) openPluginGUI(player);
            else if (name.equalsIgnoreCase("Welten Manager")) openWorldGUI(player);
        }

        // PLUGIN GUI
        else if (title.equals("§bPlugin Verwaltung")) {
            if (e.getCurrentItem() == null) return;
            String name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
            if (name.equalsIgnoreCase("Plugin Löschen")) {
                // The inventory is closed so the player can type the answer in chat, which onChat
                // then takes as the plugin name.
                player.closeInventory();
                awaitingInput.put(player.getUniqueId(), "delete_plugin");
                player.sendMessage("§7Gib den Namen des Plugins ein, das du löschen möchtest:");
            } else if (name.equalsIgnoreCase("Plugins Reloaden")) {
                // Each other plugin is disabled and re-enabled in turn. This plugin is skipped, so
                // the listener handling this click stays enabled.
                for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
                    if (p.equals(this)) continue;
                    Bukkit.getPluginManager().disablePlugin(p);
                    Bukkit.getPluginManager().enablePlugin(p);
                }
                player.sendMessage("§aAlle Plugins wurden neu geladen!");
            } else if (name.equalsIgnoreCase("Plugin Aktivieren/Deaktivieren")) {
                player.closeInventory();
                awaitingInput.put(player.getUniqueId(), "toggle_plugin");
                player.sendMessage("§7Gib den Namen des Plugins ein, das du aktivieren/deaktivieren möchtest:");
            }
        }

        // WORLD GUI
        else if (title.equals("§6Welten Manager")) {
            if (e.getCurrentItem() == null) return;
            String name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
            switch (name.toLowerCase()) {
                // The world time is set in ticks: 1000 is morning and 18000 is midnight.
                case "tag" -> { player.getWorld().setTime(1000); player.sendMessage("§eEs ist jetzt Tag in dieser Welt."); }
                case "nacht" -> { player.getWorld().setTime(18000); player.sendMessage("§1Es ist jetzt Nacht in dieser Welt."); }
                case "welt löschen" -> {
                    player.closeInventory();
                    awaitingInput.put(player.getUniqueId(), "delete_world");
                    player.sendMessage("§7Gib den Namen der Welt ein, die du löschen möchtest:");
                }
                // This only writes the player's current world to disk; the world is not unloaded.
                case "welt reloaden" -> { player.getWorld().save(); player.sendMessage("§aDie aktuelle Welt wurde neu geladen."); }
                case "welt erstellen" -> {
                    player.closeInventory();
                    awaitingInput.put(player.getUniqueId(), "create_world");
                    player.sendMessage("§7Gib den Namen und die Schwierigkeit der Welt ein (z. B. Welt1 Normal):");
                }
                case "welten ansehen" -> {
                    player.closeInventory();
                    player.sendMessage("§eWelten:");
                    // Only worlds loaded at this moment are listed.
                    for (World w : Bukkit.getWorlds()) player.sendMessage("§7- " + w.getName());
                }
                case "welten config" -> {
                    player.closeInventory();
                    awaitingInput.put(player.getUniqueId(), "config_world");
                    player.sendMessage("§7Gib den Namen der Welt ein, die du konfigurieren möchtest:");
                }
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        // Players without a pending action chat normally.
        if (!awaitingInput.containsKey(player.getUniqueId())) return;
        // The answer is hidden from other players. The entry is removed at once, so a later
        // message is processed only if a step stores a new key.
        e.setCancelled(true);
        String action = awaitingInput.remove(player.getUniqueId());
        String msg = e.getMessage();

        // The answer is handled on the server thread, where worlds and plugins may be changed.
        Bukkit.getScheduler().runTask(this, () -> { switch(action){
            case "delete_plugin" -> {
                File pluginsDir = new File("plugins");
                // The name typed in chat becomes the file name, for example "Foo" gives
                // plugins/Foo.jar, relative to the server's working directory.
                File pluginFile = new File(pluginsDir, msg + ".jar");
                // The shutdown is scheduled only if the path stays inside the plugins folder, the
                // file exists and the delete succeeds.
                if (isInsideFolder(pluginsDir, pluginFile) && pluginFile.exists() && pluginFile.delete()) {
                    player.sendMessage("§cPlugin " + msg + " wurde gelöscht. Server wird neu gestartet...");
                    // Shutdown is handed to the scheduler so that it runs after this answer.
                    Bukkit.getScheduler().runTask(this, Bukkit::shutdown);
                } else player.sendMessage("§cPlugin nicht gefunden!");
            }
            case "toggle_plugin" -> {
                // getPlugin finds a plugin by its registered name, not by its jar file name.
                Plugin target = Bukkit.getPluginManager().getPlugin(msg);
                if (target != null) {
                    if (target.isEnabled()) {
                        Bukkit.getPluginManager().disablePlugin(target);
                        player.sendMessage("§4Plugin " + msg + " deaktiviert.");
                    } else {
                        Bukkit.getPluginManager().enablePlugin(target);
                        player.sendMessage("§aPlugin " + msg + " aktiviert.");
                    }
                } else player.sendMessage("§cPlugin nicht gefunden!");
            }
            case "delete_world" -> {
                World world = Bukkit.getWorld(msg);
                if (world != null) {
                    // unloadWorld with save false discards unsaved changes. If unloading fails,
                    // the method returns before any files are deleted.
                    if (!Bukkit.unloadWorld(world, false)) { player.sendMessage("§cWelt konnte nicht entladen werden!"); return; }
                    deleteWorldFolder(world.getWorldFolder());
                    player.sendMessage("§cWelt " + msg + " gelöscht!");
                } else player.sendMessage("§cWelt nicht gefunden!");
            }
            case "create_world" -> {
                // Only a single space separates the words, so "Welt1 Normal" gives the name
                // "Welt1" and the difficulty "normal", and any further words are ignored.
                String[] parts = msg.split(" ");
                if(parts.length < 2){ player.sendMessage("§cBenutze: <Weltname> <Einfach|Normal|Schwer>"); return; }
                String name = parts[0]; String diff = parts[1].toLowerCase();
                WorldCreator wc = new WorldCreator(name);
                // WorldCreator.createWorld loads the world if a folder with this name already
                // exists, otherwise it generates a new one.
                World newWorld = wc.createWorld();
                // An unknown difficulty word leaves the world's default difficulty, yet the
                // message still repeats the word the player typed.
                switch(diff){
                    case "einfach": newWorld.setDifficulty(Difficulty.EASY); break;
                    case "normal": newWorld.setDifficulty(Difficulty.NORMAL); break;
                    case "schwer": newWorld.setDifficulty(Difficulty.HARD); break;
                }
                player.sendMessage("§aWelt " + name + " erstellt mit Schwierigkeit " + diff + ".");
            }
            case "config_world" -> {
                World world = Bukkit.getWorld(msg);
                if (world == null) { player.sendMessage("§cWelt nicht gefunden!"); return; }
                // The world name is stored inside the key, for example
                // "config_world_difficulty_Welt1", because the next answer carries only the
                // difficulty.
                awaitingInput.put(player.getUniqueId(), "config_world_difficulty_" + msg);
                player.sendMessage("§7Welche Schwierigkeit soll " + msg + " haben? (Einfach/Normal/Schwer)");
            }
            default -> {
                if(action.startsWith("config_world_difficulty_")){
                    // Removing the prefix recovers the world name, for example
                    // "config_world_difficulty_Welt1" gives "Welt1".
                    String worldName = action.replace("config_world_difficulty_", "");
                    World world = Bukkit.getWorld(worldName);
                    // If the world has been unloaded in the meantime, the chain ends without a
                    // message, since no new key is stored.
                    if(world == null) return;
                    Difficulty diff = switch(msg.toLowerCase()){
                        case "einfach" -> Difficulty.EASY;
                        case "normal" -> Difficulty.NORMAL;
                        case "schwer" -> Difficulty.HARD;
                        default -> null;
                    };
                    // An invalid word ends the chain, because the entry was already removed and is
                    // not stored again.
                    if(diff == null){ player.sendMessage("§cUngültige Schwierigkeit!"); return; }
                    world.setDifficulty(diff);
                    player.sendMessage("§aSchwierigkeit für " + worldName + " gesetzt auf " + diff.name());
                    awaitingInput.put(player.getUniqueId(), "config_world_mobs_" + worldName);
                    player.sendMessage("§7Sollen Mobs spawnen? (ja/nein)");
                } else if(action.startsWith("config_world_mobs_")){
                    String worldName = action.replace("config_world_mobs_", "");
                    World world = Bukkit.getWorld(worldName);
                    if(world == null) return;
                    // Any answer other than "ja", in any letter case, turns mob spawning off. This
                    // is the last step of the chain.
                    boolean mobs = msg.equalsIgnoreCase("ja");
                    world.setGameRule(GameRule.DO_MOB_SPAWNING, mobs);
                    player.sendMessage("§aMob-Spawning für " + worldName + ": " + (mobs ? "aktiviert" : "deaktiviert"));
                }
            }
        }});
    }

    /**
     * Both paths are made absolute and normalized, so ".." segments collapse. For example,
     * plugins/../server.jar becomes <cwd>/server.jar, which does not start with <cwd>/plugins, so
     * the result is false. The base folder itself is also rejected.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return filePath.startsWith(basePath) && !filePath.equals(basePath);
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Deletes depth-first: children are removed before their parent, because a directory can only
     * be deleted once it is empty. requireNonNull throws if listFiles returns null for a
     * directory.
     */
    private void deleteWorldFolder(File file) {
        if(file.isDirectory()){
            for(File f: Objects.requireNonNull(file.listFiles())) deleteWorldFolder(f);
        }
        file.delete();
    }

    private ItemStack createItem(Material mat, String name){
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta returns null for materials such as AIR, and then the item is returned
        // without a name.
        if(meta != null){ meta.setDisplayName(name); item.setItemMeta(meta); }
        return item;
    }

    private ItemStack getItemFromConfig(String path, String fallbackMaterial, String fallbackName){
        // Reads "<path>.material" and "<path>.name". '&' color codes are turned into '§' codes,
        // for example "&bPlugins" becomes "§bPlugins".
        String matName = getConfig().getString(path + ".material", fallbackMaterial);
        String display = ChatColor.translateAlternateColorCodes('&', getConfig().getString(path + ".name", fallbackName));
        // matchMaterial accepts upper-cased names such as "ender_eye". An unknown name falls back
        // to fallbackMaterial through valueOf, which throws unless that fallback is an exact
        // Material constant.
        Material mat = Material.matchMaterial(matName.toUpperCase(Locale.ROOT));
        if(mat == null) mat = Material.valueOf(fallbackMaterial);
        return createItem(mat, display);
    }
}
