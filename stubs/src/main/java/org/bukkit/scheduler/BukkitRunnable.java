// Stand-in for the Bukkit API, not the real thing.
// Delays and periods are in ticks, 20 to a second, run by the stand-in server's tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        StandInServer.current.schedule(this, delay, period);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        StandInServer.current.schedule(this, delay, 0);
    }

    public void cancel() {
        StandInServer.current.cancel(this);
    }
}
