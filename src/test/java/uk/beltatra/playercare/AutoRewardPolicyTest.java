/*
 * Checks AutoRewardPolicy.eligible, which decides whether a finished case earns its reporter an
 * automatic reward. It takes the case, a list of cases to compare against (including the case
 * itself), a list of linked cases, and a flag that allows EXTERNAL punishments. Only bans,
 * EXTERNAL with the flag, and resolved bug reports pass. An earlier reward on a matching or linked
 * case blocks another.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AutoRewardPolicyTest {
    static final UUID ALICE = UUID.randomUUID(), BOB = UUID.randomUUID();

    /**
     * A confirmed player case by ALICE about BOB for Spam, with a recorded punishment of the given
     * type.
     */
    static CaseFile confirmed(int id, String punishment) {
        CaseFile c = new CaseFile(); c.id = id; c.reporter = ALICE; c.target = BOB; c.reason = "Spam";
        c.state = CaseFile.State.CONFIRMED; c.punishmentRecorded = true; c.punishmentType = punishment; return c;
    }

    @Test
    void onlyARealSanctionOrFixedBugEarnsOneReward() {
        CaseFile ban = confirmed(1, "BAN");
        assertTrue(AutoRewardPolicy.eligible(ban, List.of(ban), List.of(), false));
        // A warning or a kick never qualifies, even with the flag on.
        assertFalse(AutoRewardPolicy.eligible(confirmed(2, "WARNING"), List.of(), List.of(), true));
        assertFalse(AutoRewardPolicy.eligible(confirmed(2, "KICK"), List.of(), List.of(), true));
        assertFalse(AutoRewardPolicy.eligible(confirmed(2, "EXTERNAL"), List.of(), List.of(), false));
        assertTrue(AutoRewardPolicy.eligible(confirmed(2, "EXTERNAL"), List.of(), List.of(), true));
        CaseFile unpunished = confirmed(2, ""); unpunished.punishmentRecorded = false;
        assertFalse(AutoRewardPolicy.eligible(unpunished, List.of(), List.of(), false));
        CaseFile rewarded = confirmed(3, "BAN"); rewarded.rewardClaimed = true;
        CaseFile again = confirmed(4, "BAN"), later = confirmed(5, "BAN"), linked = confirmed(6, "BAN");
        // "later" is created 86,400,000 ms, one day, after the rewarded case; "linked" gets a
        // different reason.
        later.createdAt = rewarded.createdAt + 86_400_000L; linked.reason = "Griefing";
        // A claimed reward on a case with the same reporter, target and time blocks the new case.
        assertFalse(AutoRewardPolicy.eligible(again, List.of(rewarded, again), List.of(), false));
        assertTrue(AutoRewardPolicy.eligible(later, List.of(rewarded, later), List.of(), false));
        // A rewarded case in the linked list blocks the reward even though the reason differs.
        assertFalse(AutoRewardPolicy.eligible(linked, List.of(linked), List.of(rewarded), false));
        CaseFile bug = new CaseFile(); bug.id = 7; bug.kind = CaseFile.Kind.BUG; bug.reporter = ALICE; bug.state = CaseFile.State.RESOLVED; bug.description = "Door stuck ";
        CaseFile oldBug = new CaseFile(); oldBug.id = 8; oldBug.kind = CaseFile.Kind.BUG; oldBug.reporter = ALICE; oldBug.rewardApproved = true; oldBug.description = "door STUCK";
        assertTrue(AutoRewardPolicy.eligible(bug, List.of(bug), List.of(), false));
        // The earlier approved bug's description matches apart from letter case and the trailing
        // space, so the new bug gets nothing.
        assertFalse(AutoRewardPolicy.eligible(bug, List.of(bug, oldBug), List.of(), false));
    }
}
