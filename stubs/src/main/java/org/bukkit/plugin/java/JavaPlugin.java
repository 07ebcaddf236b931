// Stand-in for the Bukkit API: the base of a plug-in, set up by the stand-in PluginManager.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Map<String, Object> description;
    private URLClassLoader loader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the PluginManager with the plugin.yml and the class loader of the jar. */
    public void init(Map<String, Object> description, URLClassLoader loader) {
        this.description = description;
        this.loader = loader;
        dataFolder = new File("plugins", getName());
        logger = new Logger(getName(), null) {
            @Override
            public void log(LogRecord record) {
                Bukkit.getServer().print("[" + getName() + "] " + record.getMessage());
            }
        };
    }

    @Override
    public String getName() { return (String) description.get("name"); }

    @Override
    public boolean isEnabled() { return enabled; }

    /** The plug-in counts as enabled once onEnable has returned. */
    public void setEnabled(boolean enabled) {
        getServer().checkThread();
        if (enabled) onEnable();
        else onDisable();
        // Bukkit sets the flag before onEnable and skips both calls when it is unchanged.
        this.enabled = enabled;
    }

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Command getCommand(String name) {
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        return commands != null && commands.containsKey(name) ? new Command(name) : null;
    }

    public Server getServer() { return Bukkit.getServer(); }

    public Logger getLogger() { return logger; }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        URL resource = loader.findResource("config.yml");
        dataFolder.mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        // A missing file throws here and no defaults from the jar's config.yml apply; Bukkit
        // yields an empty configuration backed by those defaults.
        if (config == null) try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
            config = new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
