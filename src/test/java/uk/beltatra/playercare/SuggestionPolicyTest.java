package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SuggestionPolicyTest {
    @Test
    void lengthCountsStrippedTextAndCooldownCountsFromLastSuggestion() {
        // Seven characters after stripping fail and eight pass; 320 is the longest accepted.
        assertFalse(SuggestionPolicy.valid("  1234567  "));
        assertTrue(SuggestionPolicy.valid("  12345678  "));
        assertTrue(SuggestionPolicy.valid("x".repeat(320)));
        assertFalse(SuggestionPolicy.valid("x".repeat(321)));
        assertFalse(SuggestionPolicy.valid(null));
        // A last time of 0 means no earlier suggestion, so there is no wait.
        assertEquals(0L, SuggestionPolicy.waitMillis(0L, 5_000L, 600_000L));
        // 200,000 ms have passed since 1,000, so 400,000 of the 600,000 cooldown remain.
        assertEquals(400_000L, SuggestionPolicy.waitMillis(1_000L, 201_000L, 600_000L));
        // Exactly a full cooldown later, the wait is 0.
        assertEquals(0L, SuggestionPolicy.waitMillis(1_000L, 601_000L, 600_000L));
        // A current time before the last one gives the full cooldown instead of a longer or
        // negative wait.
        assertEquals(600_000L, SuggestionPolicy.waitMillis(9_000L, 1_000L, 600_000L));
    }
}
