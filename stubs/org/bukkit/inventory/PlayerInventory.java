/* Stand-in for the Bukkit API's PlayerInventory: a player's 36 storage slots, slot 0 being the
   main hand. Items that land in it are printed, as the player would see them arrive. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private final Player owner;

    public PlayerInventory(Player owner) {
        super(null, 36, owner.getName());
        this.owner = owner;
    }

    public ItemStack getItemInMainHand() {
        ItemStack hand = getItem(0);
        return hand == null ? new ItemStack(Material.AIR) : hand;
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = super.addItem(stacks);
        for (int i = 0; i < stacks.length; i++) {
            int kept = stacks[i].getAmount() - (leftover.containsKey(i) ? leftover.get(i).getAmount() : 0);
            if (kept > 0) Bukkit.getServer().print("[" + owner.getName() + "] received " + Bukkit.getServer().describe(stacks[i].withAmount(kept)));
        }
        return leftover;
    }
}
