/*
 * Exercises CreditLedger on the plugin of a StandIn server. It imports earned credits from cases,
 * makes purchases against balances and limits, and reads totals back through a second ledger built
 * on the same plugin, which shows the totals are stored rather than held only in memory.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreditLedgerTest {
    @TempDir Path folder;

    @Test
    void claimedCreditsImportOnceAndPurchasesKeepLimits() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            CreditLedger ledger = new CreditLedger(s.plugin());
            UUID alice = UUID.randomUUID();
            CaseFile claimed = new CaseFile(); claimed.id = 1; claimed.reporter = alice; claimed.rewardClaimed = true; claimed.earnedCarePoints = 150;
            CaseFile approved = new CaseFile(); approved.id = 2; approved.reporter = alice; approved.rewardApproved = true; approved.earnedCarePoints = 100;
            // Only the claimed case is imported, so the balance is 150. The approved but unclaimed
            // 100 is not counted.
            assertTrue(ledger.importEarned(List.of(claimed, approved)));
            // Importing case 1 a second time still reports success but adds nothing, so each case
            // counts once.
            assertTrue(ledger.importEarned(List.of(claimed)));
            assertEquals(150, ledger.earned(alice));
            // The fourth argument of 1 on the steak turns away a second steak even though 100
            // credits remain.
            assertTrue(ledger.purchase(alice, 50, "steak", 1, 0));
            assertFalse(ledger.purchase(alice, 50, "steak", 1, 0));
            // After 50 spent, 100 of the 150 remain, so a cost of 101 fails and a cost of exactly
            // 100 succeeds.
            assertFalse(ledger.purchase(alice, 101, "apple", 0, 0));
            assertTrue(ledger.purchase(alice, 100, "apple", 0, 1));
            // A player with no imported credits cannot buy even at a cost of 1.
            assertFalse(ledger.purchase(UUID.randomUUID(), 1, "apple", 0, 1));
            assertFalse(ledger.purchase(alice, 1, "bad id", 0, 0));
            // The 50 for the steak plus the 100 for the apple give 150 spent.
            assertEquals(150, ledger.spent(alice));
            // A fresh ledger still sees the one apple sold.
            assertEquals(1, new CreditLedger(s.plugin()).shopTotal("apple"));
        }
    }
}
