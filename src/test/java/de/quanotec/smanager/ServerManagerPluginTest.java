/*
 * Runs the plug-in end to end: each test builds jars from compiled classes into ./plugins, runs
 * the stub server on scripted input, and checks what it prints and the files it leaves. setUp
 * deletes what earlier runs left, so each run starts with the same two plug-ins and no world
 * folders. In a script, "/" starts a player command, "console " starts a console command and
 * "click n" clicks menu slot n. Any other line is player chat, which also carries the answers to
 * the plug-in's prompts. World state reaches level.properties when the run saves every world at
 * its end.
 */
package de.quanotec.smanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerManagerPluginTest {
    /**
     * A second plug-in with no commands, used as the one to list, reload, toggle and delete.
     */
    public static class Other extends JavaPlugin {
    }

    /**
     * Each sub-menu script holds a line break, so one argument is two input lines: open the main
     * menu, then click slot 3 or slot 5.
     */
    private static final String ADMIN = "manager.admin", PLUGINS = "/smanager\nclick 3", WORLDS = "/smanager\nclick 5";

    @BeforeEach
    void setUp() throws Exception {
        for (String name : List.of("plugins", "world", "Welt1", "x.jar")) {
            // Reverse order puts children before their folders, so each folder is empty when it is
            // deleted. Leftovers would change later runs, because the server loads every jar in
            // plugins and a World reads an existing level.properties.
            if (Files.exists(Path.of(name))) try (Stream<Path> files = Files.walk(Path.of(name))) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Files.createDirectories(Path.of("plugins"));
        // No plugin.yml is added here, so this jar has one only if the compiled classes include
        // it.
        jar("ServerManager", ServerManagerPlugin.class, null);
        jar("Other", Other.class, "name: Other\nversion: 1\nmain: " + Other.class.getName());
    }

    private static void jar(String name, Class<?> main, String pluginYml) throws Exception {
        // Root the class was loaded from; each regular file beneath it becomes an entry named by
        // its path relative to this root.
        Path classes = Path.of(main.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(Path.of("plugins", name + ".jar")));
                Stream<Path> files = Files.walk(classes)) {
            // Casting the iterator method to Iterable permits a plain loop, in which Files.copy
            // may throw IOException.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Jar entry names need '/', not Windows separators.
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, jar);
            }
            if (pluginYml != null) {
                jar.putNextEntry(new JarEntry("plugin.yml"));
                jar.write(pluginYml.getBytes(UTF_8));
            }
        }
    }

    private static String run(String permission, String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call makes a new Server, which becomes Bukkit's server and reloads the jars; the
        // single permission given is all the player holds.
        new Server(new PrintStream(out, true, UTF_8), permission).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString(UTF_8);
    }

    private static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), text);
    }

    private static String level(String world) throws Exception {
        return Files.readString(Path.of(world, "level.properties"));
    }

    @Test
    void loadsWritesConfigAndStops() throws Exception {
        has(run(ADMIN), "ServerManager aktiviert!", "ServerManager deaktiviert!");
        has(Files.readString(Path.of("plugins/ServerManager/config.yml")), "plugin_toggle_item");
    }

    @Test
    void commandOpensMainMenuOnlyForPlayerWithPermission() throws Exception {
        String out = run(ADMIN, "console smanager", "/smanager") + run("other.permission", "/smanager");
        has(out, "Nur Spieler können diesen Befehl ausführen.", "Dazu hast du keine Berechtigung.",
                "[Menu] Server Manager\n[Menu] 3: ENDER_EYE Plugins\n[Menu] 5: GRASS_BLOCK Welten Manager\n");
        // Two parts mean exactly one main menu: the console and the player lacking manager.admin
        // are both refused.
        assertEquals(2, out.split("Menu] Server").length, out);
    }

    @Test
    void menuItemsComeFromConfigWithFallbackMaterial() throws Exception {
        Files.createDirectories(Path.of("plugins/ServerManager"));
        // saveDefaultConfig leaves an existing file alone, so these values apply: lower-case clock
        // still matches, the unknown material falls back to GRASS_BLOCK, '&e' drops out as a color
        // code, and the world item keeps its default name.
        Files.writeString(Path.of("plugins/ServerManager/config.yml"),
                "plugin_menu_item:\n  material: clock\n  name: '&eMeine Plugins'\nworld_menu_item:\n  material: NO_SUCH_THING\n");
        has(run(ADMIN, "/smanager"), "[Menu] 3: CLOCK Meine Plugins\n[Menu] 5: GRASS_BLOCK Welten Manager\n");
    }

    @Test
    void mainMenuOpensSubMenusAndKeepsItems() throws Exception {
        String out = run(ADMIN, PLUGINS, WORLDS);
        has(out, "[Menu] Plugin Verwaltung\n[Menu] 2: GRASS_BLOCK Plugin Löschen", "[Menu] Welten Manager\n[Menu] 10: CLOCK Tag");
        // Server prints 'took' for any click on a filled slot that is not cancelled, so no item
        // may leave a menu.
        assertFalse(out.contains("took"), out);
    }

    @Test
    void deletePluginDeletesOnlyJarsInPluginsAndStops() throws Exception {
        Files.createFile(Path.of("x.jar"));
        String out = run(ADMIN, PLUGINS, "click 2", "Nope", PLUGINS, "click 2", "../x", PLUGINS, "click 2", "Other", "/smanager", "/smanager");
        // Three parts mean two not-found replies ('Nope' and '../x'). Five parts mean four main
        // menus: three from PLUGINS and one from a final '/smanager'. So the stop after deleting
        // Other takes effect before the last line is read.
        assertEquals(3, out.split("Plugin nicht gefunden!").length, out);
        assertEquals(5, out.split("Menu] Server").length, out);
        has(out, "Plugin Other wurde gelöscht.");
        // x.jar sits beside plugins, where '../x' would point; it must survive.
        assertTrue(Files.exists(Path.of("x.jar")));
        assertFalse(Files.exists(Path.of("plugins/Other.jar")));
    }

    @Test
    void reloadDisablesAndEnablesEveryOtherPlugin() throws Exception {
        has(run(ADMIN, PLUGINS, "click 4"), "Disabling Other\n[Server] Enabling Other\n[Player] Alle Plugins wurden neu geladen!");
    }

    @Test
    void togglePluginByName() throws Exception {
        has(run(ADMIN, PLUGINS, "click 6", "Nope", PLUGINS, "click 6", "Other", PLUGINS, "click 6", "Other"), "Plugin nicht gefunden!",
                "[Server] Disabling Other\n[Player] Plugin Other deaktiviert.", "[Server] Enabling Other\n[Player] Plugin Other aktiviert.");
    }

    @Test
    void dayAndNightSetTheTime() throws Exception {
        run(ADMIN, WORLDS, "click 10");
        has(level("world"), "time=1000\n");
        run(ADMIN, WORLDS, "click 11");
        has(level("world"), "time=18000\n");
    }

    @Test
    void deleteWorldUnloadsItAndRemovesItsFolder() throws Exception {
        String out = run(ADMIN, WORLDS, "click 15", "Welt1 Normal", WORLDS, "click 13", "Nope", WORLDS, "click 13", "world", WORLDS, "click 13", "Welt1", WORLDS, "click 16");
        // world cannot be unloaded while the player stands in it; '- world' right before the next
        // server line shows that Welt1 is gone from the list.
        has(out, "Welt nicht gefunden!", "Welt konnte nicht entladen werden!", "Welt Welt1 gelöscht!", "- world\n[Server]");
        assertFalse(Files.exists(Path.of("Welt1")));
    }

    @Test
    void reloadWorldSavesIt() throws Exception {
        has(run(ADMIN, WORLDS, "click 14"), "Saving world world\n[Player] Die aktuelle Welt wurde neu geladen.");
    }

    @Test
    void createWorldWithDifficulty() throws Exception {
        has(run(ADMIN, WORLDS, "click 15", "Welt1", WORLDS, "click 15", "Welt1 Schwer"),
                "Benutze: <Weltname> <Einfach|Normal|Schwer>", "Welt Welt1 erstellt mit Schwierigkeit schwer.");
        has(level("Welt1"), "difficulty=HARD");
    }

    @Test
    void listWorldsShowsLoadedWorlds() throws Exception {
        has(run(ADMIN, WORLDS, "click 15", "Welt1 Normal", WORLDS, "click 16"), "Welten:\n[Player] - world\n[Player] - Welt1\n");
    }

    @Test
    void configWorldSetsDifficultyAndMobs() throws Exception {
        has(run(ADMIN, WORLDS, "click 17", "Nope", WORLDS, "click 17", "world", "Extrem", WORLDS, "click 17", "world", "Schwer", "nein"),
                "Welt nicht gefunden!", "Ungültige Schwierigkeit!", "Mob-Spawning für world: deaktiviert");
        has(level("world"), "difficulty=HARD", "doMobSpawning=false");
    }

    @Test
    void promptAnswerIsKeptOutOfPublicChat() throws Exception {
        // 'Hallo' is plain chat and gets printed; 'Nope' answers the delete prompt, so its chat
        // event must be cancelled.
        String out = run(ADMIN, "Hallo", WORLDS, "click 13", "Nope");
        has(out, "<Player> Hallo");
        assertFalse(out.contains("<Player> Nope"), out);
    }
}
