// Stand-in for the Bukkit API, not the real thing.
// Each player who sees the bar gets a console line when it is shown, changes or is removed.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A class here, whereas Bukkit's BossBar is an interface that also has colour, style, visibility
 * and flag setters.
 */
public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private final BarColor color;
    private final BarStyle style;
    private String title;
    private double progress = 1.0;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) {
            this.title = title;
            players.forEach(player -> player.show("bossbar title: " + title));
        }
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        if (progress != this.progress) {
            this.progress = progress;
            players.forEach(player -> player.show(String.format("bossbar progress: %.2f", progress)));
        }
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            player.show("bossbar shown: " + title + " (" + color + ", " + style + ")");
        }
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) {
            player.show("bossbar removed");
        }
    }

    public void removeAll() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }
}
