// Stand-in for the Bukkit API.
package org.bukkit;

/**
 * Takes only a name; Bukkit's also sets seed and generator.
 */
public class WorldCreator {
    private final String name;

    public WorldCreator(String name) { this.name = name; }

    public World createWorld() { Bukkit.server.checkThread(); return Bukkit.server.worlds.computeIfAbsent(name, World::new); }
}
