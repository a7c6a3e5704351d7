/* Stand-in for the Bukkit API's InventoryClickEvent: a click on one raw slot of an open window
   (the top inventory first, then the player's own). */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick, boolean shiftClick) {
        super(view);
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    public boolean isShiftClick() { return shiftClick; }
}
