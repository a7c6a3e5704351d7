/* Stand-in for the Bukkit API's SkullMeta: a player head's display data and owner. */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    /** The head's skin would follow the owner; nothing here shows skins. */
    public boolean setOwningPlayer(OfflinePlayer owner) { return true; }
}
