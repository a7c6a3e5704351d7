/*
 * Checks ReasonPriority: how a configured priority name and the built-in priority of a reason
 * decide a case's priority, and how a saved reason list is topped up with the default reasons it
 * lacks.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReasonPriorityTest {
    @Test
    void configuredNameWinsInAnyCaseElseTheBuiltInPriority() {
        // The configured name is trimmed and matched in any case.
        assertEquals(CaseFile.Priority.LOW, ReasonPriority.resolve("Child safety concern", " low "));
        // SEVERE is not recognised, so the built-in URGENT for this reason applies. An empty name
        // gives the built-in NORMAL.
        assertEquals(CaseFile.Priority.URGENT, ReasonPriority.resolve("Child safety concern", "SEVERE"));
        assertEquals(CaseFile.Priority.NORMAL, ReasonPriority.resolve("griefing / destruction", ""));
    }

    @Test
    void importKeepsCustomReasonsAndMatchesDefaultsLoosely() {
        // The custom reason stays, the loosely matching default stays as written, and the missing
        // defaults follow in their own order.
        List<String> merged = ReasonPriority.withMissingDefaults(List.of("Lag machine", " cheating / hacked CLIENT "));
        assertEquals(List.of("Lag machine", " cheating / hacked CLIENT ", "KillAura / Combat hacks"), merged.subList(0, 3));
        // The size is one more than the default list: the custom reason is extra, and the cheating
        // entry stands in for its default.
        assertEquals(ReasonPriority.DEFAULT_REASONS.size() + 1, merged.size());
    }
}
