/*
 * Turns stored evidence and timeline strings into a display label, an item material name and the
 * detail text to show. Both methods lower-case the text and test keywords in a fixed order,
 * returning the first match. That order decides which label wins when a string contains several
 * keywords. A null input is treated as empty and gets the catch-all entry.
 */
package uk.beltatra.playercare;

import java.util.Locale;

/** Pure, presentation-only labels for stored evidence and timeline entries. */
final class CaseEntryPresentation {
    record Entry(String label, String material, String detail) {
    }

    static Entry evidence(String raw) {
        String text = raw == null ? "" : raw;
        String lower = text.toLowerCase(Locale.ROOT);
        // The substring checks are broad: broke and placed need a trailing space. A line starting
        // Reporter: that also mentions offline is still labelled Reporter Context, because that
        // test comes first.
        if (lower.contains("unverified player-supplied link")) return new Entry("Player Evidence Link", "SPYGLASS", text);
        if (lower.contains("public chat:")) return new Entry("Public Chat Snapshot", "BOOK", text);
        if (lower.contains("broke ")) return new Entry("Block Broken", "IRON_PICKAXE", text);
        if (lower.contains("placed ")) return new Entry("Block Placed", "GRASS_BLOCK", text);
        if (lower.contains("pvp attack") || lower.contains("received pvp")) {
            return new Entry("PvP Activity", "IRON_SWORD", text);
        }
        if (lower.startsWith("submitted at:")) return new Entry("Report Submitted", "CLOCK", text);
        if (lower.startsWith("reporter:")) return new Entry("Reporter Context", "PLAYER_HEAD", text);
        if (lower.contains("location at submission:")) return new Entry("Target Location", "COMPASS", text);
        if (lower.contains("minecraft version:") || lower.contains("client's minecraft")) {
            return new Entry("Client Information", "MAP", text);
        }
        if (lower.contains("offline")) return new Entry("Offline Target", "GRAY_DYE", text);
        return new Entry("Recorded Context", "PAPER", text);
    }

    static Entry timeline(String raw) {
        String text = raw == null ? "" : raw;
        String detail = text;
        // Splitting with limit 3 keeps any further ' | ' inside the detail. The prefix is dropped
        // only when the first part is 12 or more digits, so 123456789012 | x | Case reopened shows
        // Case reopened.
        String[] parts = text.split(" \\| ", 3);
        if (parts.length == 3 && parts[0].matches("[0-9]{12,}")) detail = parts[2];
        String lower = detail.toLowerCase(Locale.ROOT);
        if (lower.contains("creat") || lower.contains("submitted")) {
            return new Entry("Case Created", "WRITABLE_BOOK", detail);
        }
        // Order matters here: Evidence added by handler is labelled Staff Assignment, because
        // handler is tested before evidence.
        if (lower.contains("assign") || lower.contains("claim") || lower.contains("handler")) {
            return new Entry("Staff Assignment", "NAME_TAG", detail);
        }
        if (lower.contains("evidence") || lower.contains("link")) {
            return new Entry("Evidence Updated", "SPYGLASS", detail);
        }
        if (lower.contains("note") || lower.contains("reply") || lower.contains("information")) {
            return new Entry("Case Communication", "BOOK", detail);
        }
        // Reopen is tested before close, so Reopened after close reads as Case Reopened.
        if (lower.contains("reopen")) return new Entry("Case Reopened", "RECOVERY_COMPASS", detail);
        if (lower.contains("punish") || lower.contains("ban") || lower.contains("kick") || lower.contains("warning")) {
            return new Entry("Moderation Action", "IRON_SWORD", detail);
        }
        if (lower.contains("resolve") || lower.contains("fixed") || lower.contains("confirm")) {
            return new Entry("Decision Recorded", "LIME_WOOL", detail);
        }
        if (lower.contains("close") || lower.contains("reject") || lower.contains("insufficient")) {
            return new Entry("Case Closed", "GRAY_WOOL", detail);
        }
        if (lower.contains("reward") || lower.contains("credit")) {
            return new Entry("Reward Activity", "GOLD_NUGGET", detail);
        }
        return new Entry("Case Activity", "CLOCK", detail);
    }

    private CaseEntryPresentation() {
    }
}
