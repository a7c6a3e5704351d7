/* Stand-in for the Bukkit API's SkullMeta: a player head's display data and owner. */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    public OfflinePlayer getOwningPlayer() { return owner; }
}
