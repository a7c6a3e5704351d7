/*
 * Checks the pure rules of CaseWorkflowPolicy on hand-built CaseFile values. The rules covered are
 * which states a final decision accepts, when a reporter may ask for a reopen, which bug cases
 * need attention, the dashboard counters over a case list, and how a requested list page is
 * clamped. No server or files are involved, so each assertion reads the policy's result directly.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import uk.beltatra.playercare.CaseFile.Kind;
import uk.beltatra.playercare.CaseFile.State;

/** The case workflow rules behind deciding, reopening, the dashboard counts and list paging. */
class CaseWorkflowPolicyTest {
    /**
     * Sets only kind, state and the reopen flag. Every other field keeps its default, so handler
     * stays unset unless a test assigns it.
     */
    private static CaseFile of(Kind kind, State state, boolean reopenRequested) {
        CaseFile c = new CaseFile(); c.kind = kind; c.state = state; c.reopenRequested = reopenRequested; return c;
    }

    @Test
    void finalDecisionTakesOnlyTerminalStatesAndClearsAReopenRequest() {
        CaseFile c = of(Kind.PLAYER, State.INSUFFICIENT, true);
        // True here marks a first final decision on a case that was not yet decided. The decision
        // also stamps resolvedAt and drops the pending reopen request.
        assertTrue(CaseWorkflowPolicy.applyFinalDecision(c, State.CONFIRMED));
        assertEquals(State.CONFIRMED, c.state);
        assertTrue(c.resolvedAt > 0 && !c.reopenRequested);
        // A second decision on an already decided case returns false. The assertion after the loop
        // shows the state still became DUPLICATE.
        assertFalse(CaseWorkflowPolicy.applyFinalDecision(c, State.DUPLICATE));
        // Non-final states are refused with an exception, and the refused calls leave DUPLICATE in
        // place.
        for (State open : new State[] {State.OPEN, State.REVIEWING})
            assertThrows(IllegalArgumentException.class, () -> CaseWorkflowPolicy.applyFinalDecision(c, open));
        assertEquals(State.DUPLICATE, c.state);
    }

    @Test
    void reopenRequestsBugAttentionAndCounts() {
        assertTrue(CaseWorkflowPolicy.canRequestReopen(of(Kind.PLAYER, State.FALSE_REPORT, false)));
        assertTrue(CaseWorkflowPolicy.canRequestReopen(of(Kind.BUG, State.RESOLVED, false)));
        assertFalse(CaseWorkflowPolicy.canRequestReopen(of(Kind.PLAYER, State.REVIEWING, false)));
        assertFalse(CaseWorkflowPolicy.canRequestReopen(of(Kind.PLAYER, State.CONFIRMED, true)));
        assertFalse(CaseWorkflowPolicy.canRequestReopen(of(Kind.BUG, State.CONFIRMED, false)));
        assertTrue(CaseWorkflowPolicy.needsBugAttention(of(Kind.BUG, State.REJECTED, true)));
        assertFalse(CaseWorkflowPolicy.needsBugAttention(of(Kind.BUG, State.REJECTED, false)));
        assertFalse(CaseWorkflowPolicy.canResolveBug(of(Kind.PLAYER, State.OPEN, false)));
        UUID staff = UUID.randomUUID();
        CaseFile mineClosed = of(Kind.PLAYER, State.INSUFFICIENT, true), mineOpen = of(Kind.BUG, State.OPEN, true);
        mineClosed.handler = staff; mineOpen.handler = staff;
        List<CaseFile> all = List.of(mineClosed, mineOpen, of(Kind.PLAYER, State.REVIEWING, false));
        // Of the three cases, the INSUFFICIENT one is closed, so only the open bug and the
        // reviewing case are active, giving 2.
        assertEquals(2, CaseWorkflowPolicy.activeCount(all));
        // Both staff-held cases carry the reopen flag, yet the count is 1, so only the closed
        // case's request counts.
        assertEquals(1, CaseWorkflowPolicy.reopenRequestCount(all));
        // The staff member holds one closed and one open case, so 1 is active and assigned.
        assertEquals(1, CaseWorkflowPolicy.activeAssignedCount(all, staff));
        assertEquals(1, CaseWorkflowPolicy.reopenAssignedCount(all, staff));
    }

    @Test
    void pageIsClampedToTheMatchedCases() {
        // Arguments read as requested page, matched cases and page size, with pages counted from
        // 0. For example, 25 matches at 10 per page give pages 0 to 2, so a request for 5 becomes
        // 2.
        assertEquals(2, CaseWorkflowPolicy.validPage(5, 25, 10));
        // 29 matches at 28 per page give pages 0 and 1, so page 1 stands. Exactly 28 matches leave
        // only page 0.
        assertEquals(1, CaseWorkflowPolicy.validPage(1, 29, 28));
        assertEquals(0, CaseWorkflowPolicy.validPage(1, 28, 28));
        // With no matches, even a negative request lands on page 0.
        assertEquals(0, CaseWorkflowPolicy.validPage(-3, 0, 28));
        // A page size of 0 is rejected rather than divided by.
        assertThrows(IllegalArgumentException.class, () -> CaseWorkflowPolicy.validPage(0, 5, 0));
    }
}
