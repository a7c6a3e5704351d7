/*
 * Starts the StandIn server in a temporary folder, plays a join and the /care command, and
 * searches the printed text for the hub menu. The checks cover the menu's title, its 27 slots, and
 * each expected button's slot, item type and label.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleServerTest {
    @TempDir Path folder;

    @Test
    void careOpensTheHubMenuWithItsButtons() throws Exception {
        // Try-with-resources closes the server after the test. run takes script lines of the form
        // "name action" and returns what was printed meanwhile.
        try (StandIn server = new StandIn(folder)) {
            String out = server.run("join Alice", "Alice /care");
            assertTrue(out.contains("[Alice] menu: ✦ PlayerCare (27 slots)"), out);
            // Each entry is a slot number, an item type and a quoted label, as the menu listing
            // prints them.
            for (String button : new String[] {" 4 HEART_OF_THE_SEA \"Your PlayerCare Hub\"", "11 PLAYER_HEAD \"Report a Player\"",
                    "13 WRITABLE_BOOK \"Report a Bug\"", "15 HOPPER \"Server Suggestions\"", "22 BARRIER \"Close PlayerCare\"",
                    "24 BELL \"Case Notifications: ON\""})
                assertTrue(out.contains(button), button + " missing in\n" + out);
        }
    }
}
