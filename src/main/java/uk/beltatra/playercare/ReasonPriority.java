/*
 * Holds the built-in report reason labels and maps a reason to a case priority.
 * withMissingDefaults tops up a configured list with DEFAULT_REASONS. resolve prefers an explicit
 * priority name over the fixed reason-to-priority sets.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ReasonPriority {
    private ReasonPriority() {}

    /**
     * Alternative label sets. Only DEFAULT_REASONS is read within this class.
     */
    static final List<String> LEGACY_REASONS = List.of("Cheating / Unfair advantage", "Harassment / Bullying", "Chat abuse / Hate speech",
            "Griefing / Stealing", "Exploiting a bug", "Inappropriate content", "Other");

    static final List<String> PREVIOUS_REASONS = List.of(
            "Cheating / Hacked client", "KillAura / Combat hacks", "Fly / Speed hacks", "Exploiting / Duplication",
            "Griefing", "Stealing / Scamming", "Harassment / Bullying", "Hate speech / Discrimination",
            "Threats of real-world harm", "Doxxing / Private information", "Sexual harassment", "Chat spam / Flooding",
            "Advertising", "Staff impersonation", "Inappropriate builds / Skins", "Critical server-breaking exploit",
            "Other / Custom reason");

    static final List<String> DEFAULT_REASONS = List.of(
            "Cheating / Hacked client", "KillAura / Combat hacks", "X-Ray / Wall hacks", "Fly / Speed / Movement hacks",
            "Auto-clicker / Macros", "Exploits / Duplication", "Crashing / Server-breaking exploit",
            "Griefing / Destruction", "Stealing / Scamming", "Harassment / Bullying", "Hate speech / Discrimination",
            "Threats of real-world harm", "Doxxing / Private information", "Sexual harassment", "Child safety concern",
            "Spam / Chat flooding", "Advertising / Solicitation", "Malicious links / Phishing",
            "Impersonating staff", "Ban / Mute evasion", "Inappropriate username / Skin",
            "Inappropriate builds / Signs", "Trolling / Disruption", "Abusing bugs / Glitches",
            "Abusing server economy", "Inappropriate sexual content", "Other / Custom reason");

    /**
     * Keeps current as given, duplicates included, and appends each default not already present,
     * comparing stripped, lowercased text. If current holds only "cheating / hacked client ", that
     * entry matches the first default, so the other 26 defaults are appended for 27 entries. An
     * empty list gets all 27 defaults in order.
     */
    static List<String> withMissingDefaults(List<String> current) {
        List<String> merged = new ArrayList<>(current); Set<String> seen = new HashSet<>();
        for (String reason : current) seen.add(reason.strip().toLowerCase(java.util.Locale.ROOT));
        for (String reason : DEFAULT_REASONS) if (seen.add(reason.toLowerCase(java.util.Locale.ROOT))) merged.add(reason);
        return merged;
    }

    private static final Set<String> URGENT = Set.of(
            "Threats of real-world harm", "Doxxing / Private information", "Crashing / Server-breaking exploit", "Child safety concern");

    private static final Set<String> HIGH = Set.of(
            "Cheating / Hacked client", "KillAura / Combat hacks", "X-Ray / Wall hacks", "Fly / Speed / Movement hacks",
            "Exploits / Duplication", "Griefing / Destruction", "Hate speech / Discrimination", "Sexual harassment",
            "Malicious links / Phishing", "Impersonating staff", "Ban / Mute evasion", "Abusing bugs / Glitches",
            "Abusing server economy");

    /**
     * Matches the exact, case-sensitive label. "Griefing" or "Harassment / Bullying" gets NORMAL,
     * while "Griefing / Destruction" gets HIGH.
     */
    static CaseFile.Priority defaultFor(String reason) {
        if (URGENT.contains(reason)) return CaseFile.Priority.URGENT;
        if (HIGH.contains(reason)) return CaseFile.Priority.HIGH;
        return CaseFile.Priority.NORMAL;
    }

    /**
     * The configured name is trimmed and upper-cased before it is matched to a Priority constant,
     * so " high " gives HIGH. A blank or unknown name falls back to defaultFor.
     */
    static CaseFile.Priority resolve(String reason, String configured) {
        if (configured != null && !configured.isBlank()) {
            try { return CaseFile.Priority.valueOf(configured.trim().toUpperCase(java.util.Locale.ROOT)); }
            catch (IllegalArgumentException ignored) { }
        }
        return defaultFor(reason);
    }
}
