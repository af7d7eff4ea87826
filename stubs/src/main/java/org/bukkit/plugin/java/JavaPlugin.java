// Stand-in for the Bukkit API, not the real thing.
// The stand-in server gives each plug-in it creates the data folder plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

public abstract class JavaPlugin {

    private final File dataFolder = StandInServer.current.getLoadingFolder();
    private final File configFile = new File(dataFolder, "config.yml");
    private final Logger logger = new Logger(dataFolder.getName(), null) {
        @Override
        public void log(LogRecord record) {
            String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
            StandInServer.current.print("[" + getName() + "] " + level + record.getMessage());
        }
    };
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Only the file is read; Bukkit's reloadConfig also sets the jar's config.yml as defaults, so
     * missing keys fall back there but not here.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies the resource out of the plug-in's own jar, keeping a file already there unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // An existing file with replace false is kept silently, where Bukkit logs a warning.
            if (replace || !file.exists()) {
                Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + file + ": " + e);
        }
    }
}
