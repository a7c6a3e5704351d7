/*
 * Checks CareBackup.create through the plug-in: with backups.keep at 2, three archives are made in
 * turn, and only the newest two remain. The archives hold the data folder's files but none of the
 * backups folder itself.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CareBackupTest {
    @TempDir Path folder;

    @Test
    void keepsTheNewestArchivesAndNeverZipsEarlierOnes() throws Exception {
        Files.createDirectories(folder.resolve("plugins/PlayerCare"));
        Files.writeString(folder.resolve("plugins/PlayerCare/config.yml"), "backups: {keep: 2}\n");
        try (StandIn server = new StandIn(folder)) {
            List<String> made = new ArrayList<>();
            File backups = new File(server.data, "backups");
            for (int i = 0; i < 3; i++) {
                // A short pause gives each archive a different name.
                Thread.sleep(5);
                assertTrue(server.plugin().backups.create());
                // Records each round's new archive name, in order of creation.
                made.addAll(Arrays.stream(backups.list()).filter(name -> !made.contains(name)).toList());
            }
            String[] kept = backups.list();
            Arrays.sort(kept);
            // The first archive made was pruned; the second and third remain.
            assertArrayEquals(made.subList(1, 3).toArray(), kept);
            try (ZipFile zip = new ZipFile(new File(backups, kept[1]))) {
                assertTrue(zip.getEntry("config.yml") != null);
                // No archive contains earlier archives.
                assertFalse(zip.stream().anyMatch(entry -> entry.getName().startsWith("backups")));
            }
        }
    }
}
