// Stand-in for the Bukkit API: a world, saved to level.properties in its folder.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public class World {
    private final String name;
    private final Properties data = new Properties();

    World(String name) {
        this.name = name;
        setTime(0);
        setDifficulty(Difficulty.EASY);
        setGameRule(GameRule.DO_MOB_SPAWNING, true);
        File file = new File(getWorldFolder(), "level.properties");
        // Only level.properties is read here, and any value saved there replaces the defaults set
        // above.
        if (!file.exists()) getWorldFolder().mkdirs();
        else try (Reader reader = new FileReader(file)) {
            data.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() { return name; }

    public File getWorldFolder() { return new File(name); }

    public void setTime(long time) { data.setProperty("time", String.valueOf(time)); }

    public void setDifficulty(Difficulty difficulty) { data.setProperty("difficulty", difficulty.name()); }

    /**
     * Always returns true, unlike Bukkit, which returns false when the rule cannot be set.
     */
    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        data.setProperty(rule.getName(), String.valueOf(value));
        return true;
    }

    /**
     * Writes only level.properties, unlike Bukkit, which saves the whole world.
     */
    public void save() {
        Bukkit.getServer().print("[Server] Saving world " + name);
        try (Writer writer = new FileWriter(new File(getWorldFolder(), "level.properties"))) {
            data.store(writer, name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
