/*
 * Tests the report limits two ways. ReportRules is called directly on built cases to count reports
 * on one target inside a time window and to work out the remaining cooldown. PlayerCarePlugin's
 * submit path is then driven through the StandIn server to see each refusal message and the case
 * numbers that do get issued.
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

class ReportRulesTest {
    @TempDir Path folder;

    /**
     * Sets only kind, target and creation time, which are the fields these checks read.
     */
    static CaseFile report(CaseFile.Kind kind, UUID target, long createdAt) {
        CaseFile c = new CaseFile(); c.kind = kind; c.target = target; c.createdAt = createdAt; return c;
    }

    @Test
    void sameTargetCountsOnlyPlayerReportsInsideTheWindow() {
        UUID bob = UUID.randomUUID(), carl = UUID.randomUUID();
        long now = 10_000_000L, hour = 3_600_000L;
        // For Bob there are player reports 1 hour and 3 hours old and a bug report made now. Carl
        // has one player report made now.
        List<CaseFile> history = List.of(report(CaseFile.Kind.PLAYER, bob, now - hour), report(CaseFile.Kind.PLAYER, bob, now - 3 * hour),
            report(CaseFile.Kind.BUG, bob, now), report(CaseFile.Kind.PLAYER, carl, now));
        // Arguments read as history, target, now, maximum and window. A 3-hour window holds both
        // of Bob's player reports, so 2 reaches the maximum of 2. A window 1 ms shorter drops the
        // older report, and a maximum of 3 is not reached. The bug report never counts.
        assertTrue(ReportRules.limitReached(history, bob, now, 2, 3 * hour));
        assertFalse(ReportRules.limitReached(history, bob, now, 2, 3 * hour - 1));
        assertFalse(ReportRules.limitReached(history, bob, now, 3, 3 * hour));
        // A maximum of 0 counts as reached when Carl has one report, but not with an empty
        // history.
        assertTrue(ReportRules.limitReached(history, carl, now, 0, hour));
        assertFalse(ReportRules.limitReached(List.of(), carl, now, 0, hour));
        // Checked 30 minutes before now, Bob's newest player report is exactly 1 hour older than
        // that, so 30 minutes of the 1-hour cooldown remain. The later bug report is ignored.
        assertEquals(30 * 60_000L, ReportRules.waitMillis(history, bob, now - 30 * 60_000L, hour));
        // At now that report is a full hour old, so no wait remains. A target with no reports also
        // waits 0.
        assertEquals(0L, ReportRules.waitMillis(history, bob, now, hour));
        assertEquals(0L, ReportRules.waitMillis(history, UUID.randomUUID(), now, hour));
    }

    /** PlayerCarePlugin.submit: global cooldown, same-target cooldown and window, then the open-report cap. */
    @Test
    void submitRefusesWithTheCodesMessages() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Bob", "join Carl", "join Dan", "join Alice");
            PlayerJobsTest.report(s, "Bob");
            // A second report right after the first is stopped by the global cooldown.
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Carl"), "Please wait before submitting another report.");
            s.plugin().getConfig().set("reporting.cooldown-seconds", 0);
            // With the global cooldown removed, the same-target cooldown of 5 minutes applies.
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Bob"), "Please wait 5 more minute(s) before reporting that player again.");
            s.plugin().getConfig().set("reporting.same-target-cooldown-minutes", 0);
            s.plugin().getConfig().set("reporting.same-target-max-reports", 2);
            // With that cooldown off and a maximum of 2, the second report on Bob becomes case #2.
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Bob"), "Case #2");
            // A third report on Bob inside 24 hours is refused.
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Bob"), "You have reached 2 reports about this player within the current 24-hour window.");
            s.plugin().getConfig().set("reporting.max-open-per-player", 3);
            // With at most 3 open reports, Carl's report becomes case #3, and Dan's would be the
            // fourth, so it is refused.
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Carl"), "Case #3");
            PlayerJobsTest.has(PlayerJobsTest.report(s, "Dan"), "You already have too many open reports.");
            // The empty text for cases/4.yml shows the refused report wrote no case.
            assertEquals("", s.file("cases/4.yml"));
        }
    }
}
