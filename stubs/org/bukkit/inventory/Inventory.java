/* Stand-in for the Bukkit API's Inventory: a fixed number of item slots, such as a chest menu. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, items.length); }

    /**
     * Tops up similar stacks first, then fills empty slots; what does not fit comes back keyed by
     * the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // A null argument throws NullPointerException here; Bukkit rejects null items with
            // IllegalArgumentException.
            int left = stacks[i].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < items.length && left > 0; slot++) {
                    ItemStack stored = items[slot];
                    boolean fits = pass == 0 ? stored != null && stored.isSimilar(stacks[i]) : stored == null;
                    if (!fits) continue;
                    if (stored == null) items[slot] = stored = stacks[i].withAmount(0);
                    int moved = Math.min(left, stacks[i].getMaxStackSize() - stored.getAmount());
                    stored.setAmount(stored.getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) leftover.put(i, stacks[i].withAmount(left));
        }
        return leftover;
    }
}
