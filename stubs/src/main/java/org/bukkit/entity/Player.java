// Stand-in for the Bukkit API, not the real thing.
// What a player would see prints as a console line that starts with the player's name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

public class Player extends CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory(this);

    public Player(String name, World world) {
        this.name = name;
        // As on an offline-mode server, the same name always gives the same UUID.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isOnline() {
        return StandInServer.current.getOnlinePlayers().contains(this);
    }

    @Override
    public boolean hasPermission(String permission) {
        return StandInServer.current.isOp(name);
    }

    @Override
    public void sendMessage(String message) {
        show("message: " + StandInServer.plain(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound + " " + volume + " " + pitch);
    }

    public void show(String what) {
        StandInServer.current.print("[" + name + "] " + what);
    }
}
