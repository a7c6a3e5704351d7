/*
 * Checks RewardPayoutPolicy's pure helpers: resolve picks a payout mode from a mode text or,
 * failing that, two legacy flags, the uses methods read that mode, and fullCreditFits tests an
 * amount against a rolling limit.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RewardPayoutPolicyTest {
    @Test
    void explicitModeWinsOtherwiseLegacyFlagsDecide() {
        // The mode text is trimmed and read case-insensitively, and it beats both flags even when
        // they are set.
        assertEquals("OFF", RewardPayoutPolicy.resolve(" off ", true, true));
        assertEquals("CREDITS", RewardPayoutPolicy.resolve("credits", false, true));
        // AUTO is not a mode of its own: it falls through to the flags, and two false flags give
        // OFF.
        assertEquals("OFF", RewardPayoutPolicy.resolve("AUTO", false, false));
        assertEquals("BOTH", RewardPayoutPolicy.resolve(null, true, true));
        // Unknown text counts as no mode, so the flags decide; here the second flag alone gives
        // COMMANDS.
        assertEquals("COMMANDS", RewardPayoutPolicy.resolve("typo", false, true));
        assertTrue(RewardPayoutPolicy.usesCredits("BOTH") && RewardPayoutPolicy.usesCommands("BOTH"));
        assertFalse(RewardPayoutPolicy.usesCredits("COMMANDS") || RewardPayoutPolicy.usesCommands("CREDITS"));
    }

    @Test
    void fullCreditMustFitTheRollingLimit() {
        // The limit is inclusive: 30 on top of 70 reaches exactly 100 and fits, while 71 goes one
        // over.
        assertTrue(RewardPayoutPolicy.fullCreditFits(30, 70, 100));
        assertFalse(RewardPayoutPolicy.fullCreditFits(30, 71, 100));
        assertFalse(RewardPayoutPolicy.fullCreditFits(101, 0, 100));
        // A used amount of Integer.MIN_VALUE is expected to be refused, not treated as plenty of
        // room.
        assertFalse(RewardPayoutPolicy.fullCreditFits(1, Integer.MIN_VALUE, 100));
        // A zero amount fits even when the used amount is already past the limit.
        assertTrue(RewardPayoutPolicy.fullCreditFits(0, 500, 100));
    }
}
