// Stand-in for a Minecraft server, not the real thing: it runs the plug-ins in ./plugins at 20 ticks a
// second and takes console lines from standard input (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    public static StandInServer current;

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    // Each task's next tick and its period (0 for a task that runs once).
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private long tick;
    private File loadingFolder;

    public StandInServer(PrintStream out) {
        this.out = out;
        current = this;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()), folder);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!server.handle(line)) {
                    return;
                }
            }
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
            server.tick();
        }
    }

    /** Reads plugin.yml through the loader, creates the main class with its data folder and enables it. */
    public void load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        loadingFolder = new File(pluginsFolder, (String) description.get("name"));
        JavaPlugin plugin = loader.loadClass((String) description.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        if (description.get("commands") instanceof Map) {
            for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
                commands.put(command.toString().toLowerCase(), plugin);
            }
        }
        print("Enabling " + loadingFolder.getName());
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            report(e);
        }
    }

    /** False once the server has stopped. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    print("Stopping the server");
                    for (JavaPlugin plugin : plugins) {
                        try {
                            plugin.onDisable();
                        } catch (Throwable e) {
                            report(e);
                        }
                    }
                    return false;
                case "join":
                    Player player = new Player(words[1], new World(words.length > 2 ? words[2] : "world"));
                    players.put(player.getName(), player);
                    print(player.getName() + " joined the game");
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                    break;
                case "quit":
                    if (players.containsKey(words[1])) {
                        pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1])));
                        players.remove(words[1]);
                        print(words[1] + " left the game");
                    }
                    break;
                case "op":
                    ops.add(words[1]);
                    print("Made " + words[1] + " a server operator");
                    break;
                case "as":
                    if (players.containsKey(words[1])) {
                        dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
                    } else {
                        print(words[1] + " is not online");
                    }
                    break;
                default:
                    dispatch(console, words);
            }
        } catch (Throwable e) {
            report(e);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "");
        JavaPlugin plugin = commands.get(label.toLowerCase());
        if (plugin == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** One server tick: runs each task that is due. */
    public void tick() {
        tick++;
        for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] when = task.getValue();
            // A task cancelled by an earlier one in this tick no longer runs.
            if (when[0] > tick || tasks.get(task.getKey()) != when) {
                continue;
            }
            if (when[1] > 0) {
                when[0] += when[1];
            } else {
                tasks.remove(task.getKey());
            }
            try {
                task.getKey().run();
            } catch (Throwable e) {
                report(e);
            }
        }
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        // Scheduling a runnable again only resets its timing here; Bukkit throws
        // IllegalStateException for a BukkitRunnable that is already scheduled.
        tasks.put(task, new long[] {tick + delay, period});
    }

    public void cancel(BukkitRunnable task) {
        // Cancelling a task that was never scheduled does nothing here; Bukkit's
        // BukkitRunnable.cancel throws IllegalStateException.
        tasks.remove(task);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        // This live view of the map allows removal, unlike Bukkit's collection of online players,
        // which is unmodifiable.
        return players.values();
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public File getLoadingFolder() {
        return loadingFolder;
    }

    public void print(String line) {
        out.println(line);
    }

    public void report(Throwable e) {
        e.printStackTrace(out);
    }

    /** The text without its colour codes. */
    public static String plain(String message) {
        return message.replaceAll("§.", "");
    }
}
