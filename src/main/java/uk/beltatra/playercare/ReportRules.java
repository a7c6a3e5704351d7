/*
 * Sorts report reasons into categories and limits repeat reports against the same target.
 */
package uk.beltatra.playercare;

import java.util.Collection;
import java.util.UUID;

public final class ReportRules {
    private ReportRules() {}

    /**
     * Keyword groups are checked in order and the first hit wins. "Hate speech / Discrimination"
     * is CHAT, but "Threats of real-world harm" is HARASSMENT. Any other text gives CUSTOM: plus
     * the stripped, lowercased reason.
     */
    public static String category(String reason) {
        String r = reason == null ? "" : reason.toLowerCase(java.util.Locale.ROOT);
        if (r.contains("cheat") || r.contains("killaura") || r.contains("pvp") || r.contains("hack") || r.contains("exploit") || r.contains("unfair")) return "CHEATING";
        if (r.contains("grief") || r.contains("steal") || r.contains("theft")) return "GRIEFING";
        if (r.contains("harass") || r.contains("bully") || r.contains("threat")) return "HARASSMENT";
        if (r.contains("spam") || r.contains("chat") || r.contains("hate")) return "CHAT";
        if (r.contains("inappropriat")) return "CONTENT";
        return "CUSTOM:" + r.strip();
    }

    /**
     * Counts PLAYER cases against target created from now minus windowMillis up to now, both ends
     * included. A maxReports below 1 counts as 1.
     */
    public static boolean limitReached(Collection<CaseFile> history, UUID target, long now, int maxReports, long windowMillis) {
        long count = history.stream()
                .filter(c -> c.kind == CaseFile.Kind.PLAYER)
                .filter(c -> target.equals(c.target))
                .filter(c -> c.createdAt >= now - windowMillis && c.createdAt <= now)
                .count();
        return count >= Math.max(1, maxReports);
    }

    /**
     * Uses the newest matching case. With last 1000, cooldown 500 and now 1200, the wait is 300.
     * The result is 0 when no case exists.
     */
    public static long waitMillis(Collection<CaseFile> history, UUID target, long now, long cooldownMillis) {
        long last = history.stream()
                .filter(c -> c.kind == CaseFile.Kind.PLAYER && target.equals(c.target))
                .mapToLong(c -> c.createdAt)
                .max()
                .orElse(0L);
        return last == 0 ? 0L : Math.max(0L, last + cooldownMillis - now);
    }
}
