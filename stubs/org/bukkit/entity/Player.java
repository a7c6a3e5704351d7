/* Stand-in for the Bukkit API's Player: an online player of the stand-in server. What the player
   would see (messages, titles, sounds, menus, kicks) is printed by the server as "[NAME] ...". */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Set<String> granted = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Location location;
    private boolean online = true;
    private InventoryView openView;

    public Player(String name, UUID uuid, boolean op, Set<String> granted, Location location) {
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        this.granted.addAll(granted);
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    /**
     * Always true here; in Bukkit it is false for a player on their first join.
     */
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    /** Granted nodes, then plugin.yml's default for the node (undeclared nodes go to operators). */
    public boolean hasPermission(String node) {
        if (granted.contains(node)) return true;
        return switch (Bukkit.getServer().permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message)); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print("[" + name + "] title: " + ChatColor.stripColor(title) + " | " + ChatColor.stripColor(subtitle));
    }

    /**
     * Location, volume and pitch are ignored here; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] sound: " + sound.name());
    }

    public void kickPlayer(String message) { Bukkit.getServer().kick(this, message); }

    /**
     * Always "vanilla" here; the server API reports the brand the client sent, which may be null.
     */
    public String getClientBrandName() { return "vanilla"; }

    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public PlayerInventory getInventory() { return inventory; }

    @Override public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        Bukkit.getServer().printMenu(this, top);
        return openView;
    }

    /**
     * Only forgets the window here; Bukkit also fires an InventoryCloseEvent and closes the window
     * on the client.
     */
    @Override public void closeInventory() { openView = null; }

    /** The window this player has open, or null. */
    public InventoryView getOpenInventory() { return openView; }
}
