/*
 * Gives each eligible online player one weighted-random item every configured number of seconds,
 * with a per-player countdown boss bar. onEnable loads config.yml and data.yml before registering
 * the plugin as its own event listener. The /randomitem command starts or stops a one-second
 * repeating task, changes the interval, toggles a player's bar, or reloads settings. That task
 * counts down, calls distributeItems when the count reaches zero, and refreshes bars. It shares
 * playerBossBars, hiddenBossBars and receivedItems with the command and event handlers, and the
 * last two are written to data.yml on disable.
 */
package com.yourname.randomitems999;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RandomItems999 extends JavaPlugin implements Listener {

    /**
     * One generator shared by every weighted draw in distributeItems.
     */
    private final Random random = new Random();
    /**
     * Seconds between distributions; also the divisor for boss bar progress and the starting value
     * of each task's countdown.
     */
    private int intervalSeconds;
    /**
     * True from startDistribution until stopDistribution; read by commands, the join handler and
     * its delayed task.
     */
    private boolean isRunning = false;
    /**
     * The repeating countdown task while running, null after stopDistribution.
     */
    private BukkitRunnable distributionTask;
    /**
     * At most one bar per player UUID, created lazily by updateBossBar, dropped on quit and
     * cleared on stop.
     */
    private final Map<UUID, BossBar> playerBossBars = new HashMap<>();
    /**
     * Running count of items given per player UUID, persisted to data.yml.
     */
    private final Map<UUID, Integer> receivedItems = new HashMap<>();
    /**
     * Players who opted out of the bar; kept across stop/start and persisted to data.yml.
     */
    private final Set<UUID> hiddenBossBars = new HashSet<>();

    /**
     * Config-derived settings below are rebuilt from scratch by every loadConfigValues call.
     */
    private List<Material> excludedMaterials;
    private BarColor bossBarColor;
    private BarStyle bossBarStyle;
    private List<String> distributionWorlds;
    private Map<Material, Double> itemRarity;
    private Map<String, String> messages;
    private Map<String, Boolean> sounds;

    private File dataFile;
    private FileConfiguration dataConfig;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists; setupDataFile must run before
        // loadData, which reads dataConfig.
        saveDefaultConfig();
        setupDataFile();
        loadConfigValues();
        loadData();
        // Registered last so join and quit events only arrive once config and data are loaded.
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("RandomItems999 loaded! Use /randomitem start/stop to control distribution.");
    }

    @Override
    public void onDisable() {
        // Stopping first cancels the task and detaches all bars before the counters are written
        // out.
        stopDistribution();
        saveData();
        getLogger().info("RandomItems999 disabled.");
    }

    private void reloadPluginConfig() {
        reloadConfig();
        // Only dataConfig is re-read; receivedItems and hiddenBossBars keep their in-memory
        // contents because loadData is not called again.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile); // Also reload data
        loadConfigValues();
        // Restarting makes the new task take its countdown from the new interval and rebuilds bars
        // with the new color and style, since stopDistribution clears playerBossBars.
        if (isRunning) {
            stopDistribution();
            startDistribution();
        }
    }

    private void loadConfigValues() {
        FileConfiguration config = getConfig();
        intervalSeconds = config.getInt("interval", 20);

        // Unknown names are dropped because getMaterial returns null for them; names are looked up
        // as written, without the upper-casing applied to item-rarity keys.
        excludedMaterials = config.getStringList("excluded-materials").stream()
                .map(Material::getMaterial)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Lower-case names are accepted via toUpperCase, but a name that is not a BarColor or
        // BarStyle constant makes valueOf throw IllegalArgumentException.
        bossBarColor = BarColor.valueOf(config.getString("bossbar.color", "GREEN").toUpperCase());
        bossBarStyle = BarStyle.valueOf(config.getString("bossbar.style", "SOLID").toUpperCase());
        distributionWorlds = config.getStringList("distribution-worlds");

        // Weights per material; materials not listed here count as weight 1.0 in distributeItems.
        itemRarity = new HashMap<>();
        if (config.isConfigurationSection("item-rarity")) {
            for (String key : config.getConfigurationSection("item-rarity").getKeys(false)) {
                Material material = Material.getMaterial(key.toUpperCase());
                if (material != null) {
                    itemRarity.put(material, config.getDouble("item-rarity." + key));
                } else {
                    getLogger().warning("Invalid material name in item-rarity section: " + key);
                }
            }
        }

        // Any message key missing here falls back to the hard-coded text at each getOrDefault call
        // site.
        messages = new HashMap<>();
        if (config.isConfigurationSection("messages")) {
            for (String key : config.getConfigurationSection("messages").getKeys(false)) {
                messages.put(key, config.getString("messages." + key));
            }
        }

        // Sound switches; a missing key counts as enabled wherever it is read.
        sounds = new HashMap<>();
        if (config.isConfigurationSection("sounds")) {
            for (String key : config.getConfigurationSection("sounds").getKeys(false)) {
                sounds.put(key, config.getBoolean("sounds." + key));
            }
        }
    }

    private void setupDataFile() {
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            // Copies the data.yml bundled in the plugin jar into the data folder on first run.
            saveResource("data.yml", false);
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void loadData() {
        // Keys under receivedItems are UUID strings; a malformed one makes UUID.fromString throw.
        if (dataConfig.contains("receivedItems")) {
            for (String key : dataConfig.getConfigurationSection("receivedItems").getKeys(false)) {
                receivedItems.put(UUID.fromString(key), dataConfig.getInt("receivedItems." + key));
            }
        }
        if (dataConfig.contains("hiddenBossBars")) {
            for (String key : dataConfig.getStringList("hiddenBossBars")) {
                hiddenBossBars.add(UUID.fromString(key));
            }
        }
    }

    private void saveData() {
        // Entries are only ever set, never removed, so the players recorded in the file only
        // accumulate.
        for (Map.Entry<UUID, Integer> entry : receivedItems.entrySet()) {
            dataConfig.set("receivedItems." + entry.getKey().toString(), entry.getValue());
        }
        // The whole list is replaced each save, so un-hidden players disappear from the file.
        dataConfig.set("hiddenBossBars", hiddenBossBars.stream().map(UUID::toString).collect(Collectors.toList()));
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data to data.yml!");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("randomitem")) {
            return false;
        }

        if (args.length == 0) {
            sender.sendMessage(messages.getOrDefault("usage", "§6Usage: §f/randomitem §astart|stop|togglebossbar|setinterval <seconds>|reload"));
            return true;
        }

        // Lower-casing makes subcommands case-insensitive; togglebossbar is the only one without
        // the admin permission check.
        switch (args[0].toLowerCase()) {
            case "start":
                if (!sender.hasPermission("randomitems.admin")) {
                    sender.sendMessage(messages.getOrDefault("no-permission", "§cYou do not have permission to use this command."));
                    return true;
                }
                if (isRunning) {
                    sender.sendMessage(messages.getOrDefault("already-running", "§cItem distribution is already running!"));
                    return true;
                }
                startDistribution();
                // The %interval% placeholder is filled with the current interval in seconds.
                sender.sendMessage(messages.getOrDefault("started", "§aStarted giving random items every %interval% seconds!").replace("%interval%", String.valueOf(intervalSeconds)));
                break;
            case "stop":
                if (!sender.hasPermission("randomitems.admin")) {
                    sender.sendMessage(messages.getOrDefault("no-permission", "§cYou do not have permission to use this command."));
                    return true;
                }
                if (!isRunning) {
                    sender.sendMessage(messages.getOrDefault("not-running", "§cItem distribution is not currently running!"));
                    return true;
                }
                stopDistribution();
                sender.sendMessage(messages.getOrDefault("stopped", "§aStopped item distribution."));
                break;
            case "setinterval":
                if (!sender.hasPermission("randomitems.admin")) {
                    sender.sendMessage(messages.getOrDefault("no-permission", "§cYou do not have permission to use this command."));
                    return true;
                }
                if (args.length != 2) {
                    sender.sendMessage(messages.getOrDefault("invalid-interval", "§cInvalid interval! Usage: /randomitem setinterval <seconds>"));
                    return true;
                }
                try {
                    // Non-numeric text or a value outside int range throws NumberFormatException
                    // and lands in the invalid-interval reply.
                    int newInterval = Integer.parseInt(args[1]);
                    // For example "0" or "-5" parse fine but get the interval-too-low reply and
                    // change nothing.
                    if (newInterval >= 1) {
                        intervalSeconds = newInterval;
                        // Persisting to config.yml keeps the new interval across a later reload,
                        // which re-reads "interval".
                        getConfig().set("interval", newInterval);
                        saveConfig();
                        sender.sendMessage(messages.getOrDefault("interval-set", "§aItem distribution interval set to %interval% seconds!").replace("%interval%", String.valueOf(intervalSeconds)));
                        // Restarting resets the countdown so the new interval applies right away
                        // instead of after the current cycle.
                        if (isRunning) {
                            stopDistribution();
                            startDistribution();
                        }
                    } else {
                        sender.sendMessage(messages.getOrDefault("interval-too-low", "§cInterval must be at least 1 second!"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(messages.getOrDefault("invalid-interval", "§cInvalid interval! Usage: /randomitem setinterval <seconds>"));
                }
                break;
            case "togglebossbar":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(messages.getOrDefault("player-only-command", "§cThis command can only be used by players."));
                    return true;
                }
                Player player = (Player) sender;
                UUID playerUuid = player.getUniqueId();

                if (hiddenBossBars.contains(playerUuid)) {
                    hiddenBossBars.remove(playerUuid);
                    player.sendMessage(messages.getOrDefault("bossbar-enabled", "§aBoss bar enabled."));
                    if (sounds.getOrDefault("bossbar-toggle", true)) {
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                    }
                    if (isRunning) {
                        // Re-adds the player to their bar, creating one if they had none.
                        updateBossBar(player); // Add boss bar back if it should be visible
                    }
                } else {
                    hiddenBossBars.add(playerUuid);
                    player.sendMessage(messages.getOrDefault("bossbar-disabled", "§cBoss bar disabled."));
                    if (sounds.getOrDefault("bossbar-toggle", true)) {
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 0.5f);
                    }
                    // Only the player is detached; the bar stays in playerBossBars, and the task
                    // skips hidden players so it stops updating for them.
                    BossBar bossBar = playerBossBars.get(playerUuid);
                    if (bossBar != null) {
                        bossBar.removePlayer(player); // Remove boss bar if it should be hidden
                    }
                }
                break;
            case "reload":
                if (!sender.hasPermission("randomitems.admin")) {
                    sender.sendMessage(messages.getOrDefault("no-permission", "§cYou do not have permission to use this command."));
                    return true;
                }
                reloadPluginConfig();
                sender.sendMessage(messages.getOrDefault("reloaded", "§aRandomItems999 configuration reloaded!"));
                break;
            default:
                // Unknown subcommands get the built-in usage text directly.
                sender.sendMessage("§6Usage: §f/randomitem §astart|stop|togglebossbar|setinterval <seconds>|reload");
                break;
        }

        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Players who join while distribution is stopped get their bar from the next
        // startDistribution.
        if (isRunning) {
            Player player = event.getPlayer();
            // Shows the bar 20 ticks (one second) after join, and only if distribution is still
            // running and the player still online by then.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (isRunning && player.isOnline()) {
                        updateBossBar(player);
                    }
                }
            }.runTaskLater(this, 20L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Removing the map entry means a rejoining player gets a fresh bar through the join
        // handler.
        BossBar bossBar = playerBossBars.remove(player.getUniqueId());
        if (bossBar != null) {
            bossBar.removeAll();
        }
    }

    private void startDistribution() {
        isRunning = true;

        distributionTask = new BukkitRunnable() {
            // Each task instance keeps its own countdown, copied from intervalSeconds when the
            // task is created.
            int remainingSeconds = intervalSeconds;

            @Override
            public void run() {
                // Trace with interval 3: runs show 3, 2, 1, then the fourth run sees 0,
                // distributes, resets to 3 and shows 3, so items come every 3 seconds and the bar
                // never reads 0.
                if (remainingSeconds <= 0) {
                    distributeItems();
                    remainingSeconds = intervalSeconds;
                }

                // Update all boss bars, respecting the hidden setting
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (hiddenBossBars.contains(player.getUniqueId())) continue;

                    BossBar bossBar = playerBossBars.get(player.getUniqueId());
                    if (bossBar != null) {
                        bossBar.setTitle("Next item in " + remainingSeconds + "s");
                        // Progress stays in (0, 1] because remainingSeconds is between 1 and
                        // intervalSeconds here, e.g. 2/3 ≈ 0.67.
                        bossBar.setProgress((double) remainingSeconds / intervalSeconds);
                    }
                }

                remainingSeconds--;
            }
        };

        // No initial delay and a 20-tick period, one second at the normal 20 ticks per second.
        distributionTask.runTaskTimer(this, 0L, 20L);

        // Create/update boss bars for all online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateBossBar(player);
        }
    }

    private void distributeItems() {
        // The candidate list is rebuilt each round, so exclusions reloaded mid-run take effect at
        // the next distribution.
        List<Material> allItems = Arrays.stream(Material.values())
                .filter(Material::isItem)
                .filter(m -> m != Material.AIR && !excludedMaterials.contains(m))
                .collect(Collectors.toList());

        if (allItems.isEmpty()) {
            getLogger().warning(messages.getOrDefault("no-valid-items", "No valid items found for distribution!"));
            return;
        }

        // Calculate total weight for weighted random selection
        double totalWeight = 0.0;
        // Example: two candidates with weights 1 and 3 give a total of 4.
        for (Material item : allItems) {
            totalWeight += itemRarity.getOrDefault(item, 1.0);
        }

        Set<Material> distributedItems = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // World names must match exactly; an empty distribution-worlds list means nobody
            // receives items.
            if (!distributionWorlds.contains(player.getWorld().getName())) {
                continue; // Skip players in worlds not configured for distribution
            }

            // A player with no empty slot is skipped entirely, so their counter does not change.
            if (player.getInventory().firstEmpty() == -1) {
                continue;
            }

            Material randomItem = null;
            int attempts = 0;
            int maxAttempts = 100; // Prevent infinite loop

            do {
                // Walk-through with weights A=1, B=3 and draw 2.5: 2.5 > 1 so subtract to get 1.5,
                // then 1.5 <= 3 selects B; overall B wins three times in four.
                double randomValue = random.nextDouble() * totalWeight;
                for (Material item : allItems) {
                    double itemWeight = itemRarity.getOrDefault(item, 1.0);
                    if (randomValue <= itemWeight) {
                        randomItem = item;
                        break;
                    }
                    randomValue -= itemWeight;
                }
                attempts++;
            } while (distributedItems.contains(randomItem) && attempts < maxAttempts);

            // randomItem stays null only when a scan runs past every candidate without a match.
            if (randomItem == null) { // No item was selected
                 getLogger().warning("Could not find a unique random item for player " + player.getName() + " after " + maxAttempts + " attempts.");
                 continue;
            }

            if (player.isOnline()) {
                // Recording the item before later players draw is what makes the uniqueness check
                // see it.
                distributedItems.add(randomItem);
                player.getInventory().addItem(new ItemStack(randomItem, 1));
                int newCount = receivedItems.getOrDefault(player.getUniqueId(), 0) + 1;
                receivedItems.put(player.getUniqueId(), newCount);

                player.sendMessage(messages.getOrDefault("item-received", "§aYou received a random item: §6%item%").replace("%item%", formatItemName(randomItem.name())));
                if (sounds.getOrDefault("item-received", true)) {
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
                }
                // Ensures the player is attached to a bar after receiving an item.
                updateBossBar(player);
            }
        }
    }

    private void updateBossBar(Player player) {
        // Hidden players neither get a bar created nor are attached to one.
        if (hiddenBossBars.contains(player.getUniqueId())) {
            return; // Don't show or update boss bar if hidden
        }

        BossBar bossBar = playerBossBars.get(player.getUniqueId());

        if (bossBar == null) {
            // The title is a placeholder until the next task run overwrites it; color and style
            // are fixed at creation.
            bossBar = Bukkit.createBossBar("Next item in " + intervalSeconds + "s", bossBarColor, bossBarStyle);
            playerBossBars.put(player.getUniqueId(), bossBar);
        }

        bossBar.addPlayer(player);
    }

    private void stopDistribution() {
        // Clearing the flag first makes any pending join task skip its bar update.
        isRunning = false;

        if (distributionTask != null) {
            distributionTask.cancel();
            distributionTask = null;
        }

        for (BossBar bossBar : playerBossBars.values()) {
            // removeAll detaches every viewer; clearing the map afterwards forces fresh bars with
            // current settings on the next start.
            bossBar.removeAll();
        }

        playerBossBars.clear();
    }

    /**
     * Example: "DIAMOND_SWORD" becomes "diamond sword"; the two replace calls strip "item " and
     * "minecraft " wherever they appear.
     */
    private String formatItemName(String materialName) {
        return materialName.toLowerCase()
                .replace('_', ' ')
                .replace("item ", "")
                .replace("minecraft ", "");
    }
}
