/* Stand-in for the Bukkit API's BanEntry: one entry of the server's ban list. */
package org.bukkit;

import java.time.Instant;

public class BanEntry {
    private final String target;
    private final String reason;
    private final Instant expiration;
    private final String source;

    public BanEntry(String target, String reason, Instant expiration, String source) {
        this.target = target;
        this.reason = reason;
        this.expiration = expiration;
        this.source = source;
    }

    public String getTarget() { return target; }
    public String getReason() { return reason; }
    /** Null for a permanent ban. */
    public Instant getExpiration() { return expiration; }
    public String getSource() { return source; }
}
