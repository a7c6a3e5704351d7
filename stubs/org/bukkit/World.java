/* Stand-in for the Bukkit API's World: a named world; items dropped in it are printed. */
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] dropped " + Bukkit.getServer().describe(item) + " at "
            + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ());
        return new Item();
    }
}
