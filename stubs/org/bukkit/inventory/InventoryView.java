/* Stand-in for the Bukkit API's InventoryView: an open window, a top inventory above the player's
   own. */
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final PlayerInventory bottom;
    private final Player player;

    public InventoryView(Inventory top, PlayerInventory bottom, Player player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return bottom; }
    public Player getPlayer() { return player; }
}
