/*
 * Holds the length rule for suggestion text and the cooldown arithmetic that SuggestionStore uses.
 */
package uk.beltatra.playercare;

final class SuggestionPolicy {
    private SuggestionPolicy() {}
    static final int MIN_LENGTH = 8, MAX_LENGTH = 320;
    static boolean valid(String value) {
        // Length is measured after strip, so "  hi  " counts as 2 and fails.
        return value != null && value.strip().length() >= MIN_LENGTH && value.strip().length() <= MAX_LENGTH;
    }
    static long waitMillis(long lastMillis, long nowMillis, long cooldownMillis) {
        if (lastMillis <= 0L) return 0L;
        long elapsed = Math.max(0L, nowMillis - lastMillis);
        // Example: last 1000, now 31000 and cooldown 60000 give 30000. A now before last counts as
        // zero elapsed, which gives the full cooldown.
        return Math.max(0L, cooldownMillis - elapsed);
    }
}
