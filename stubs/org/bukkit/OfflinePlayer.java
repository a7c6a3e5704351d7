/* Stand-in for the Bukkit API's OfflinePlayer: a player known by name and UUID, online or not. */
package org.bukkit;

import java.time.Duration;
import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();

    /** Adds a profile ban; a null duration bans for ever. */
    default BanEntry ban(String reason, Duration duration, String source) {
        return Bukkit.getServer().ban(this, reason, duration, source);
    }
}
