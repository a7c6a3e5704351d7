/*
 * Checks BanDuration: normalized trims and lowercases a value and returns null when it breaks the
 * rules; parse turns a value into a Duration; allowed checks a value against the configured
 * presets; friendly spells a value in words.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Temporary ban lengths: one positive amount and one unit, at most 365 days. */
class BanDurationTest {
    @Test
    void acceptsOneAmountAndUnitUpTo365Days() {
        // Surrounding spaces and capital units are accepted by normalized.
        assertEquals("2w", BanDuration.normalized(" 2W "));
        assertEquals("52w", BanDuration.normalized("52w"));
        assertEquals(Duration.ofDays(365), BanDuration.parse("365d"));
        assertEquals(Duration.ofMinutes(9999), BanDuration.parse("9999m"));
        // Rejected: zero, a leading zero, over the limit (10000m, 53w, 366d), an unknown unit, a
        // decimal, an inner space, a missing amount and the empty string.
        for (String bad : new String[] {"0m", "05m", "10000m", "53w", "366d", "1y", "1.5h", "7 d", "d", ""})
            assertNull(BanDuration.normalized(bad), bad);
        // parse does not lowercase, unlike normalized.
        assertNull(BanDuration.parse("7D"));
    }

    @Test
    void presetMustStillBeConfiguredAndReadsAsWords() {
        // Presets are normalized and invalid ones skipped, so " 7D " still matches.
        assertTrue(BanDuration.allowed("7d", List.of("bad", " 7D ")));
        assertFalse(BanDuration.allowed("7d", List.of("1h", "30d")));
        // The requested value itself is not trimmed.
        assertFalse(BanDuration.allowed(" 7d", List.of("7d")));
        assertFalse(BanDuration.allowed("7d", List.of()));
        assertEquals("1 day", BanDuration.friendly("1d"));
        assertEquals("45 minutes", BanDuration.friendly("45m"));
        assertEquals("Invalid", BanDuration.friendly("0h"));
    }
}
