/*
 * Checks two parts of CaseStore. Cases linked to the same target form one group, which related
 * returns without the case asked about. PlayerCarePlugin.linkCase and unlinkCase reshape those
 * groups. find parses a field prefix and matches only that field's parts.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Linking groups (CaseStore.related with PlayerCarePlugin.linkCase/unlinkCase) and the search fields. */
class CaseStoreTest {
    @TempDir Path folder;

    /**
     * Persists a player case by Alice about Dave. linkedTo 0 means unlinked.
     */
    private static CaseFile add(CaseStore store, int id, UUID target, int linkedTo) {
        CaseFile c = new CaseFile(); c.id = id; c.target = target; c.targetName = "Dave"; c.reporterName = "Alice"; c.linkedCaseId = linkedTo;
        store.persist(c); return c;
    }

    private static Set<Integer> ids(List<CaseFile> cases) { return cases.stream().map(c -> c.id).collect(Collectors.toSet()); }

    @Test
    void linksFormOneGroupPerTargetUnderTheSmallestId() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Bob op");
            CaseStore store = s.plugin().cases;
            UUID dave = UUID.randomUUID();
            // Case 5 links to 3 and case 9 to 5, making a chain; case 4 stays alone.
            add(store, 3, dave, 0); add(store, 5, dave, 3); add(store, 9, dave, 5); add(store, 4, dave, 0);
            // Case 6 links to 3 but has another target, so it never joins Dave's group.
            add(store, 6, UUID.randomUUID(), 3);
            assertEquals(Set.of(5, 9), ids(store.related(store.get(3))));
            // The chain is followed both ways: from 9 it reaches 5 and then 3.
            assertEquals(Set.of(3, 5), ids(store.related(store.get(9))));
            assertEquals(Set.of(), ids(store.related(store.get(4))));
            add(store, 2, dave, 0); add(store, 7, dave, 2);
            // Linking 9 with 7 merges groups {3, 5, 9} and {2, 7}. Every member then points
            // directly at the smallest id, 2, and case 4 is left alone.
            s.plugin().linkCase(s.server.online("Bob"), store.get(9), store.get(7));
            for (int id : new int[] {3, 4, 5, 7, 9}) assertEquals(id == 4 ? 0 : 2, store.get(id).linkedCaseId, "case " + id);
            assertEquals(Set.of(3, 5, 7, 9), ids(store.related(store.get(2))));
            s.plugin().unlinkCase(s.server.online("Bob"), store.get(5));
            // Unlinking 5 removes only that case; 9 stays in the group because it now points at 2.
            assertEquals(Set.of(3, 7, 9), ids(store.related(store.get(2))));
            assertEquals(Set.of(), ids(store.related(store.get(5))));
        }
    }

    @Test
    void searchFieldsMatchTheirOwnPartsOnly() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            CaseStore store = s.plugin().cases;
            CaseFile one = add(store, 1, UUID.randomUUID(), 0);
            one.reason = "X-Ray / Wall hacks"; one.description = "mined diamonds"; one.handlerName = "Carol"; one.state = CaseFile.State.REVIEWING;
            CaseFile twelve = add(store, 12, UUID.randomUUID(), 0);
            twelve.reporterName = "Dave"; twelve.targetName = "Erin"; twelve.reason = "Spam"; twelve.description = "xray pack"; twelve.state = CaseFile.State.FALSE_REPORT;
            CaseFile bug = add(store, 21, null, 0);
            bug.kind = CaseFile.Kind.BUG; bug.reporterName = "Bob"; bug.targetName = ""; bug.reason = "Bug Report"; bug.description = "door 12 broken";
            assertEquals(Set.of(12), ids(store.find("id:12")));
            // The id field accepts a leading "#".
            assertEquals(Set.of(1), ids(store.find("id:#1")));
            // The field name and value ignore case, and Player matches either side: case 1's
            // target and case 12's reporter are both Dave.
            assertEquals(Set.of(1, 12), ids(store.find("Player: DAVE")));
            // Matches case 12 through its description "xray pack"; case 1's "X-Ray" does not
            // contain "xray".
            assertEquals(Set.of(12), ids(store.find("reason:xray")));
            assertEquals(Set.of(1), ids(store.find("reason:x-ray")));
            // A partial name matches the handler, so "car" finds Carol.
            assertEquals(Set.of(1), ids(store.find("handler:car")));
            assertEquals(Set.of(12), ids(store.find("status:false")));
            // Only bug 21, which has no state set, counts as open; REVIEWING and FALSE_REPORT do
            // not.
            assertEquals(Set.of(21), ids(store.find("status:open")));
            // A bare term matches id 12 and bug 21, whose description contains "12", but not case
            // 1.
            assertEquals(Set.of(12, 21), ids(store.find("12")));
        }
    }
}
