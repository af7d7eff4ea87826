// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.StandInServer;

public final class Bukkit {

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return StandInServer.current.getPluginManager();
    }

    public static Collection<Player> getOnlinePlayers() {
        return StandInServer.current.getOnlinePlayers();
    }

    /**
     * No bar flags are taken here, unlike Bukkit's createBossBar, which also accepts BarFlag
     * varargs.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }
}
