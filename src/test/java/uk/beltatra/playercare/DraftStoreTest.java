/*
 * Writes a report-drafts.yml by hand and reads it back through the plugin's DraftStore. The test
 * checks that a draft older than the given number of hours expires and is removed from the file,
 * that the hour limit never drops below one, and that a draft with a target that is not a UUID is
 * not returned.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DraftStoreTest {
    @TempDir Path folder;

    @Test
    void draftsExpireAfterTheConfiguredHoursAtLeastOne() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            UUID old = UUID.randomUUID(), recent = UUID.randomUUID(), broken = UUID.randomUUID(), bob = UUID.randomUUID();
            long now = System.currentTimeMillis();
            // Three drafts are written: one saved two hours ago, one saved 30 minutes ago, and one
            // saved now whose target "nope" is not a UUID.
            Files.writeString(s.data.toPath().resolve("report-drafts.yml"), "drafts:\n"
                + "  " + old + ": {saved: " + (now - 2 * 3_600_000L) + ", kind: PLAYER, target: '" + bob + "', reason: Spam}\n"
                + "  " + recent + ": {saved: " + (now - 1_800_000L) + ", kind: BUG, description: The door}\n"
                + "  " + broken + ": {saved: " + now + ", kind: PLAYER, target: nope}\n");
            DraftStore store = s.plugin().draftStore;
            // The second argument is the expiry in hours. At 3 hours the two-hour-old draft is
            // still returned with its reason and parsed target.
            assertEquals("Spam", store.read(old, 3).reason);
            assertEquals(bob, store.read(old, 3).target);
            // At 1 hour the same draft has expired, so the read returns null and also deletes it
            // from the file.
            assertNull(store.read(old, 1));
            assertFalse(s.file("report-drafts.yml").contains(old.toString()));
            // Hour limits of 0 and -5 still return the 30-minute-old draft, so the limit is raised
            // to at least one hour.
            assertNotNull(store.read(recent, 0));
            assertEquals("The door", store.read(recent, -5).description);
            // The bad target makes the draft unreadable even inside a 24-hour window.
            assertNull(store.read(broken, 24));
        }
    }
}
