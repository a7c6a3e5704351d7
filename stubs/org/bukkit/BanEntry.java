/* Stand-in for the Bukkit API's BanEntry: one entry of the server's ban list. */
package org.bukkit;

import java.time.Instant;

public class BanEntry {
    private final String reason;
    private final Instant expiration;

    public BanEntry(String reason, Instant expiration) {
        this.reason = reason;
        this.expiration = expiration;
    }

    public String getReason() { return reason; }
    /** Null for a permanent ban. */
    public Instant getExpiration() { return expiration; }
}
