// Stand-in for the Bukkit API.
package org.bukkit;

public final class GameRule<T> {
    /**
     * The only rule in this stub; Bukkit defines many.
     */
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning");

    private final String name;

    private GameRule(String name) { this.name = name; }

    public String getName() { return name; }
}
