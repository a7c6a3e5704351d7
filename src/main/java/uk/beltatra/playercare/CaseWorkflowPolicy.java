package uk.beltatra.playercare;

import java.util.Collection;
import java.util.UUID;

/** Shared rules for the case workflow. */
final class CaseWorkflowPolicy {
    private CaseWorkflowPolicy() {}

    /** A bug needs attention while active, confirmed, or carrying a reopen request. */
    static boolean needsBugAttention(CaseFile c) {
        // needsBugAttention and canResolveBug currently accept exactly the same cases.
        return c != null && c.kind == CaseFile.Kind.BUG
                && (c.active() || c.state == CaseFile.State.CONFIRMED || c.reopenRequested);
    }

    static boolean canResolveBug(CaseFile c) {
        return c != null && c.kind == CaseFile.Kind.BUG
                && (c.active() || c.state == CaseFile.State.CONFIRMED || c.reopenRequested);
    }

    /** Closed cases without a pending request may ask to reopen, except confirmed bugs. */
    static boolean canRequestReopen(CaseFile c) {
        // Only closed cases can ask to reopen, and only once at a time.
        return c != null && !c.active() && !c.reopenRequested
                && (c.kind != CaseFile.Kind.BUG || c.state != CaseFile.State.CONFIRMED);
    }

    static boolean assignedTo(CaseFile c, UUID staffId) {
        return c != null && staffId != null && staffId.equals(c.handler);
    }

    static long activeCount(Collection<CaseFile> visible) {
        return visible.stream().filter(CaseFile::active).count();
    }

    static long reopenRequestCount(Collection<CaseFile> visible) {
        // Counts only requests on closed cases, so reopened cases are not counted twice with the
        // active ones.
        return visible.stream().filter(c -> c.reopenRequested && !c.active()).count();
    }

    static long activeAssignedCount(Collection<CaseFile> visible, UUID staffId) {
        return visible.stream().filter(c -> assignedTo(c, staffId) && c.active()).count();
    }

    static long reopenAssignedCount(Collection<CaseFile> visible, UUID staffId) {
        return visible.stream().filter(c ->  assignedTo(c, staffId) && c.reopenRequested && !c.active()).count();
    }

    /** Sets a terminal state and clears any outstanding reopen request. Returns whether a request was cleared. */
    static boolean applyFinalDecision(CaseFile c, CaseFile.State decision) {
        if (c == null) throw new IllegalArgumentException("Expected final case decision");
        // Only terminal states are accepted; OPEN and REVIEWING throw.
        switch (decision) {
            case CONFIRMED, INSUFFICIENT, REJECTED, RESOLVED, FALSE_REPORT, DUPLICATE -> {
                boolean hadRequest = c.reopenRequested;
                c.state = decision; c.resolvedAt = System.currentTimeMillis();
                c.reopenRequested = false;
                return hadRequest;
            } default -> throw new IllegalArgumentException("Expected final case decision");
        }
    }

    /** Clamps a requested page to the pages available for the matched cases. */
    static int validPage(int requestedPage, int matchedCases, int pageSize) {
        if (pageSize < 1) throw new IllegalArgumentException("pageSize must be positive");
        // Clamps to 0..last page, e.g. 25 matches with page size 10 allows pages 0 to 2; zero
        // matches gives page 0.
        return Math.min(Math.max(0, requestedPage), Math.max(0, (matchedCases - 1) / pageSize));
    }
}
