/*
 * Runs staff workflows end to end through StandIn. Each test starts a fresh server in its own
 * temporary folder, joins players (with op or a permission after the name), and sends commands,
 * menu clicks and typed /pcinput answers as console lines. It then checks the output, where a
 * leading [Name] marks what that player received, and the YAML files in the data folder. Cases are
 * numbered from 1 in the order they are made, so later steps read cases/1.yml or cases/2.yml
 * directly. Slot numbers must match the menu layout the plug-in draws.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Staff jobs, each run as staff run it through the stand-in server. */
class StaffJobsTest {
    /**
     * JUnit gives each test its own empty folder, so no state carries over between tests except
     * the config that punishConfirmedTarget writes before starting.
     */
    @TempDir Path folder;

    /** The reporter reports the target for the reason in the given slot and submits. */
    private static String report(StandIn s, String reporter, String target, int reasonSlot) {
        // Opens the report menu for the target, picks the reason slot, then clicks 15 to submit;
        // the first report of a test becomes case 1.
        return s.run(reporter + " /report " + target, reporter + " click " + reasonSlot, reporter + " click 15");
    }

    private static void has(String out, String... parts) {
        // The message prints the whole output, so a failing check shows what the server actually
        // said.
        for (String part : parts) assertTrue(out.contains(part), part + " missing in\n" + out);
    }

    @Test
    void landingFollowsStartScreenAndJoinSummary() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Bob op");
            report(s, "Alice", "Dave", 10);
            // Bob leaves and rejoins while case 1 is open, so the join summary is produced for an
            // op.
            s.run("quit Bob", "join Bob op");
            // The summary shows up within 30 ticks, that is 1.5 seconds of game time at 20 ticks
            // to a second.
            has(s.ticks(30), "[Bob] PlayerCare 1 case(s) need attention. /pcstaff");
            has(s.run("Bob /pcstaff"), "menu: ✦ Staff Dashboard (45 slots)");
            // Clicking slot 24 on the home screen chooses the incoming start screen, and the
            // choice is saved in preferences.yml.
            has(s.run("Bob /pcstaff home", "Bob click 24"), "start screen: incoming", "24 CLOCK \"Start Screen: incoming\"");
            assertTrue(s.file("preferences.yml").contains("staff-home: incoming"));
            // With that preference a bare /pcstaff opens the open-cases list instead of the
            // dashboard, while /pcstaff inbox opens it either way.
            has(s.run("Bob /pcstaff"), "menu: ✦ Cases: open (54 slots)", "#1 Dave");
            has(s.run("Bob /pcstaff inbox"), "menu: ✦ Cases: open (54 slots)");
        }
    }

    @Test
    void queuesFilterPageAndSearch() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Bob op", "join Carol playercare.staff");
            // Makes 30 test cases through the admin menu.
            for (int i = 0; i < 30; i++) s.run("Bob /pcadmin", "Bob click 16", "Bob click 15");
            // Claims the case left open, then decides it INSUFFICIENT and confirms, leaving 29
            // open; the counts below rely on this.
            s.run("Bob click 22", "Bob click 30", "Bob click 13", "Bob click 20");
            has(s.run("Bob /pcstaff inbox"), " 4 PAPER \"29 matching case(s)\"", "53 ARROW \"Next Page\"");
            // Slot 53 goes to page 2, and on that page slot 45 holds the way back.
            has(s.run("Bob click 53"), "Page 2", "45 ARROW");
            // Slots 46 to 52 of the bottom row switch the queue filter: mine, bugs, unassigned,
            // escalated, closed, search.
            has(s.run("Bob click 46", "Bob click 46"), "Cases: mine", "\"1 matching case(s)\"");
            has(s.run("Bob click 47"), "Cases: bugs", "\"0 matching case(s)\"");
            has(s.run("Bob click 48"), "Cases: unassigned", "\"29 matching case(s)\"");
            has(s.run("Bob click 52"), "Cases: escalated");
            // Carol, plain staff, sees the one closed case Bob decided.
            has(s.run("Carol /pcstaff inbox", "Carol click 52"), "Cases: closed", "\"1 matching case(s)\"", "INSUFFICIENT");
            // A search takes field:value input typed after the search button.
            has(s.run("Carol click 50", "Carol /pcinput status:insufficient"), "Cases: search", "\"1 matching case(s)\"");
            has(s.run("Carol /pcstaff search handler:bob"), "\"1 matching case(s)\"");
            has(s.run("Carol /pcstaff case 12"), "menu: Case #12 | OPEN");
            // A case number that is not a number gets the usage text.
            has(s.run("Carol /pcstaff case twelve"), "Use /pcstaff case <number>.");
        }
    }

    @Test
    void claimAndSeniorReassign() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Bob op", "join Carol playercare.staff", "join Erin playercare.staff");
            report(s, "Alice", "Dave", 10);
            // Claiming moves the case to REVIEWING and marks the button as claimed by the viewer.
            has(s.run("Carol /pcstaff case 1", "Carol click 22"), "22 LIME_WOOL \"CLAIMED BY YOU\"");
            assertTrue(s.file("cases/1.yml").contains("state: REVIEWING"));
            // Plain staff cannot take over a case another handler has claimed.
            has(s.run("Erin /pcstaff case 1", "Erin click 22"), "claimed by Carol. Ask senior staff for reassignment.");
            // An op can take it over, and the case file records the new handler and the
            // reassignment.
            has(s.run("Bob /pcstaff case 1", "Bob click 22"), "22 LIME_WOOL \"CLAIMED BY YOU\"");
            has(s.file("cases/1.yml"), "handler-name: Bob", "Bob | Senior staff reassigned case to self");
            // Right-clicking the claim button opens the handler's staff profile.
            has(s.run("Erin click 22 right"), "menu: ✦ Staff: Bob");
        }
    }

    @Test
    void investigateEntriesProfileAndRelated() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Erin", "join Dave", "join Carol playercare.staff");
            report(s, "Alice", "Dave", 10);
            // Slot 10 of the case opens its evidence list.
            has(s.run("Carol /pcstaff case 1", "Carol click 10"), "menu: ✦ evidence #1 (54 slots)", "13 COMPASS \"Target Location #4\"");
            // Clicking an evidence entry prints it into the viewer's chat.
            has(s.run("Carol click 11", "Carol click 15"), "[Carol] PlayerCare Evidence / Case #1 - Entry 2:", "Reporter: Alice | world: world");
            // Slot 49 returns to the case each time before the next tool is opened.
            has(s.run("Carol click 22", "Carol click 49", "Carol click 12"), "menu: ✦ timeline #1", "Created player case");
            has(s.run("Carol click 49", "Carol click 19"), "menu: ✦ Profile: Dave", "Total allegations: 1");
            has(s.run("Carol click 49", "Carol click 21"), "menu: ✦ Related Reports #1", "0 linked / 0 suggested");
            s.run("Erin /reportbug", "Erin /pcinput The door at spawn does not open", "Erin click 15");
            // On a bug case, slot 19 shows the bug description instead of a player profile.
            has(s.run("Carol /pcstaff case 2", "Carol click 19"), "Bug description: The door at spawn does not open");
            // On a bug case, slot 21 leads to the bugs queue instead of related reports.
            has(s.run("Carol click 21"), "menu: ✦ Cases: bugs");
        }
    }

    @Test
    void notesRepliesInfoRequestsAndAttachedNotepadNotes() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Carol playercare.staff");
            report(s, "Alice", "Dave", 10);
            // Right-clicking 14 adds a staff note from the typed text.
            s.run("Carol /pcstaff case 1", "Carol click 14 right", "Carol /pcinput Seen flying near spawn");
            // Right-clicking 16 sends a reply, and the reporter is told of it.
            String out = s.run("Carol click 16 right", "Carol /pcinput Thanks, we are looking into it");
            has(out, "[Alice] PlayerCare New staff reply on case #1.");
            // Slot 25 asks the reporter for details and sets awaiting-info on the case.
            out = s.run("Carol click 25", "Carol /pcinput Do you have a video?");
            has(out, "[Alice] PlayerCare Staff need more details for case #1.", "25 WRITABLE_BOOK \"Waiting for Reporter\"");
            // A new notepad note takes two inputs: title first, then body.
            s.run("Carol /pcnotepad new", "Carol /pcinput Dave at spawn", "Carol /pcinput Saw Dave fly over the wall");
            // Shift-right-click on 14 lists the notepad, and slot 10 attaches its first note to
            // the case.
            has(s.run("Carol /pcstaff case 1", "Carol click 14 right shift", "Carol click 10"), "Note attached to this case");
            // The attached note is note 2, since the note from 154 came first.
            has(s.run("Carol click 14"), "menu: ✦ notes #1", "11 PAPER \"Staff Note #2\"");
            has(s.run("Carol click 49", "Carol click 16"), "menu: ✦ replies #1", "11 PAPER \"Conversation Entry #2\"");
            has(s.file("cases/1.yml"), "Carol: Seen flying near spawn", "Staff Carol: Thanks, we are looking into it",
                    "Staff request: Do you have a video?", "awaiting-info: true", "Staff observation by Carol - Dave at spawn: Saw Dave fly");
        }
    }

    @Test
    void linkFromSuggestionsByIdAndUnlink() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Erin", "join Dave", "join Carol playercare.staff");
            report(s, "Alice", "Dave", 10);
            report(s, "Erin", "Dave", 11);
            // Case 2 reports the same target as case 1, so case 1 is offered as a suggestion.
            has(s.run("Carol /pcstaff case 2", "Carol click 21"), "28 PAPER \"Suggested #1\"");
            // Picking the suggestion and confirming with 15 links the cases and adds an unlink
            // button at 48.
            has(s.run("Carol click 28", "Carol click 15"), "Cases linked for review.", "10 CHAIN \"Linked #1\"", "48 RED_DYE \"Unlink This Case\"");
            assertTrue(s.file("cases/2.yml").contains("linked-case: 1"));
            s.run("Carol click 48");
            // Unlinking stores 0 rather than removing the key.
            assertTrue(s.file("cases/2.yml").contains("linked-case: 0"));
            // Right-clicking 21 links by a typed case id instead.
            has(s.run("Carol click 21 right", "Carol /pcinput #1"), "Cases linked for review.");
            // Back to the case, then decide DUPLICATE (20) and confirm (20); this succeeds only
            // because of the link above, unlike the refusal checked in
            // decideThroughConfirmAndReopen.
            s.run("Carol click 49", "Carol click 30", "Carol click 20", "Carol click 20");
            has(s.file("cases/2.yml"), "linked-case: 1", "state: DUPLICATE");
        }
    }

    @Test
    void priorityAndEscalation() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Bob op", "join Carol playercare.staff");
            report(s, "Alice", "Dave", 10);
            // Changing priority is refused for plain staff.
            has(s.run("Carol /pcstaff case 1", "Carol click 23"), "[Carol] PlayerCare No permission.");
            // One op click moves a new case's priority to URGENT.
            has(s.run("Bob /pcstaff case 1", "Bob click 23"), "23 REDSTONE_TORCH \"Priority: URGENT\"");
            // Escalating notifies senior staff and sends Carol back to the dashboard.
            String out = s.run("Carol click 32");
            has(out, "[Bob] PlayerCare Senior-only case #1 needs attention.", "Escalated case #1 to senior staff.", "[Carol] menu: ✦ Staff Dashboard");
            // Once escalated, plain staff are kept out of the case.
            has(s.run("Carol /pcstaff case 1"), "This case has been escalated to senior staff.");
            // The op returns it to the normal queue, and Carol is told.
            has(s.run("Bob /pcstaff case 1", "Bob click 32"), "[Carol] PlayerCare Case #1 returned to the normal staff queue.");
            has(s.file("cases/1.yml"), "priority: URGENT", "senior-only: false", "Returned to normal staff queue");
        }
    }

    @Test
    void decideThroughConfirmAndReopen() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Erin", "join Dave", "join Bob op");
            report(s, "Alice", "Dave", 10);
            s.run("Bob /pcstaff case 1");
            // Back / Close (22) and NO (24) on the confirm screen both return to the case unchanged.
            for (String back : new String[] {"22", "24"})
                has(s.run("Bob click 30", "Bob click 11", "Bob click " + back), "[Bob] menu: Case #1 | OPEN");
            // DUPLICATE is refused while the report has no linked case.
            has(s.run("Bob click 30", "Bob click 20", "Bob click 20"), "Link this report to the relevant case before marking it duplicate.");
            // A decision that fails to save is neither announced nor kept in memory.
            Path blocked = Files.createDirectory(s.data.toPath().resolve("cases/1.yml.tmp"));
            String failed = s.run("Bob /pcstaff case 1", "Bob click 30", "Bob click 11", "Bob click 20");
            has(failed, "[Bob] PlayerCare Saving failed");
            // No line for Alice means the reporter was not told of the failed decision.
            assertFalse(failed.contains("[Alice]"), failed);
            Files.delete(blocked);
            // After the blocker is removed the case is still OPEN, so the failed decision was not
            // kept.
            has(s.run("Bob /pcstaff case 1"), "[Bob] menu: Case #1 | OPEN");
            String[][] outcomes = {{"11", "CONFIRMED"}, {"13", "INSUFFICIENT"}, {"15", "FALSE_REPORT"}};
            for (String[] o : outcomes) {
                // Slot 30 decides, the outcome slot picks, 20 confirms, and the reporter is told.
                has(s.run("Bob click 30", "Bob click " + o[0], "Bob click 20"), "[Alice] PlayerCare Case #1 has been updated.");
                assertTrue(s.file("cases/1.yml").contains("state: " + o[1]), o[1]);
                // Slot 34 reopens the case as REVIEWING so the next outcome can be tried.
                has(s.run("Bob click 34"), "menu: Case #1 | REVIEWING");
            }
            s.run("Erin /reportbug", "Erin /pcinput The door at spawn does not open", "Erin click 15", "Bob /pcstaff case 2");
            // Bug outcomes use the same slots but store bug states and show their own labels.
            String[][] bugOutcomes = {{"11", "RESOLVED", "FIXED"}, {"13", "INSUFFICIENT", "UNVERIFIED"}, {"15", "REJECTED", "NOT A BUG"}};
            for (String[] o : bugOutcomes) {
                has(s.run("Bob click 30", "Bob click " + o[0], "Bob click 20"), "menu: Case #2 | " + o[2]);
                assertTrue(s.file("cases/2.yml").contains("state: " + o[1]), o[1]);
                s.run("Bob click 34");
            }
        }
    }

    @Test
    void punishConfirmedTarget() throws Exception {
        // The config is written before the server starts, so the plug-in reads it on startup.
        Path config = Files.createDirectories(folder.resolve("plugins/PlayerCare")).resolve("config.yml");
        try (var defaults = StaffJobsTest.class.getResourceAsStream("/config.yml")) {
            // Copies the bundled config.yml and adds a mute command under punishments; %player%
            // stands for the target.
            Files.writeString(config, new String(defaults.readAllBytes()).replace("punishments:\n", "punishments:\n  mute-command: mute %player%\n"));
        }
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Bob op");
            report(s, "Alice", "Dave", 10);
            // Punishing is refused until the report is confirmed.
            has(s.run("Bob /pcstaff case 1", "Bob click 28", "Bob click 19", "Bob click 22"), "Confirm the player report before issuing a punishment.");
            s.run("Bob /pcstaff case 1", "Bob click 30", "Bob click 11", "Bob click 20");
            has(s.run("Bob click 28", "Bob click 19", "Bob click 22"), "[Dave] Official warning.");
            has(s.run("Bob click 28", "Bob click 21", "Bob click 22"), "[Dave] kicked: Moderation action.");
            // Dave rejoins, since the kick took him off the server.
            s.run("join Dave");
            // Slot 12 picks a seven-day length, shown as PT168H (168 hours).
            has(s.run("Bob click 28", "Bob click 25", "Bob click 12", "Bob click 22"), "[Dave] kicked: Banned", "Dave banned for PT168H",
                    "Timed ban issued via Paper.");
            has(s.run("Bob click 28", "Bob click 23", "Bob click 22"), "Dave banned permanently", "Permanent ban issued via Paper.");
            // The external mute runs as a console command with the player name filled in.
            has(s.run("Bob click 28", "Bob click 30", "Bob click 22"), "[console] runs /mute Dave", "Server accepted the command.", "[Bob] menu: Case #1 | CONFIRMED");
            // Slot 32 records a punishment given elsewhere from the typed note.
            s.run("Bob /pcstaff case 1", "Bob click 28", "Bob click 32", "Bob /pcinput Muted for a day elsewhere, ref 42");
            has(s.file("cases/1.yml"), "Recorded punishment: WARNING", "Recorded punishment: KICK", "Recorded punishment: TEMPBAN - Paper ban length: 7d",
                    "Recorded punishment: BAN", "Requested external MUTE", "punishment-type: EXTERNAL");
            // A test case made through the admin menu becomes case 2 and is confirmed the same
            // way.
            s.run("Bob /pcadmin", "Bob click 16", "Bob click 15", "Bob click 30", "Bob click 11", "Bob click 20");
            has(s.run("Bob click 28", "Bob click 19", "Bob click 22"), "Test cases cannot issue punishments.");
            assertTrue(s.file("cases/2.yml").contains("punishment-recorded: false"));
        }
    }

    @Test
    void approveRewardByHandInManualMode() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            // These admin-menu clicks switch reward payout to manual approval before any report
            // exists.
            s.run("join Alice", "join Bob op", "Bob /pcadmin", "Bob click 12", "Bob click 11", "Bob click 16");
            s.run("Alice /reportbug", "Alice /pcinput The door at spawn does not open", "Alice click 15");
            s.run("Bob /pcstaff case 1", "Bob click 30", "Bob click 11", "Bob click 20");
            // After confirming a bug, the decide menu offers reward approval at 24.
            has(s.run("Bob click 30"), "24 EMERALD \"Approve Verified Reward\"");
            has(s.run("Bob click 24", "Bob click 20"), "[Alice] PlayerCare ✦ Your helpful report earned a reward!");
            has(s.file("cases/1.yml"), "reward-approved: true", "Bob | Approved reporter reward");
        }
    }

    @Test
    void suggestionInboxArchiveRestoreDelete() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Carol playercare.staff", "Alice /care", "Alice click 15", "Alice /pcinput Add a weekly build contest");
            // Slot 31 opens the suggestion inbox, 10 opens the first idea and 11 archives it.
            has(s.run("Carol /pcstaff", "Carol click 31", "Carol click 10", "Carol click 11"), "Suggestion archived.", "Pending ideas: 0");
            assertTrue(s.file("suggestions.yml").contains("archived: true"));
            // Slot 48 shows archived ideas, where the same slots restore one.
            has(s.run("Carol click 48", "Carol click 10", "Carol click 11"), "Suggestion restored.", "Pending ideas: 1");
            has(s.run("Carol click 10", "Carol click 15", "Carol click 22"), "menu: ✦ Suggestion #1");
            // Deleting takes two clicks on 15, the second confirming, and removes the text from
            // the file.
            has(s.run("Carol click 15", "Carol click 15"), "Suggestion #1 deleted.");
            assertFalse(s.file("suggestions.yml").contains("weekly build contest"));
        }
    }

    @Test
    void staffToolsToggleChatMuteAlertsGuideAndProfile() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Carol playercare.staff");
            has(s.run("Carol /pcstaff home", "Carol click 10"), "Staff Chat ON.", "10 LIME_DYE \"Staff Chat: ON\"");
            // Turning alerts off is saved as mute-staff in preferences.yml.
            has(s.run("Carol click 20"), "20 GRAY_DYE \"Staff Alerts: OFF\"");
            assertTrue(s.file("preferences.yml").contains("mute-staff: true"));
            // With alerts off, Carol gets no notice of a new case.
            assertFalse(report(s, "Alice", "Dave", 10).contains("[Carol] PlayerCare New PLAYER case #1"));
            has(s.run("Carol /pcstaff home", "Carol click 14"), "menu: ✦ PlayerCare Staff Guide (54 slots)");
            has(s.run("Carol click 40", "Carol click 12"), "menu: ✦ Staff: Carol", "Assigned Cases: 0");
            has(s.run("Carol click 22", "Carol click 22"), "menu: ✦ Staff Dashboard");
        }
    }

    @Test
    void staffChatReachesOnlyStaffAndIsNotRecordedAsPublicChat() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Bob op", "join Carol playercare.staff", "join Frank playercare.staffchat");
            // The playercare.staffchat permission alone is enough to receive staff chat, and the
            // console logs it too.
            String out = s.run("Bob /sc hello team");
            has(out, "[Carol] [Staff] Bob: hello team", "[Frank] [Staff] Bob: hello team", "[PlayerCare] [Staff Chat] Bob: hello team");
            assertFalse(out.contains("[Alice] [Staff]"), out);
            has(s.run("Alice /sc hi"), "No staff-chat permission.");
            // After this admin-menu step, a bare /sc switches Bob's plain chat to staff chat and
            // the next bare /sc switches it back.
            s.run("Bob /pcadmin", "Bob click 16", "Bob click 10", "Bob close");
            out = s.run("Bob /sc", "Bob chat secret plan");
            has(out, "[Carol] [Staff] Bob: secret plan");
            assertFalse(out.contains("<Bob> secret plan"), out);
            has(s.run("Bob /sc", "Bob chat hello all"), "[Alice] <Bob> hello all");
            report(s, "Alice", "Bob", 10);
            String file = s.file("cases/1.yml");
            // A report takes in the target's public chat but never staff chat.
            assertTrue(file.contains("Public chat: hello all") && !file.contains("secret plan"), file);
        }
    }

    @Test
    void personalNotepadKeepsAtMost21Notes() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Carol playercare.staff");
            has(s.run("Carol /pc help"), "/pc notepad (open notes), /pc notepad new (create note)");
            // Slot 4 starts a new note, shown as step 1 of 2.
            has(s.run("Carol /pcnotepad", "Carol click 4"), "NOTEPAD (1/2)");
            has(s.run("Carol /pcinput Note 1", "Carol /pcinput Body 1"), "Note saved to your staff notepad.", "10 PAPER \"Note 1\"");
            // Adds notes 2 to 22 with both command forms, 22 in all.
            for (int i = 2; i <= 22; i++)
                s.run((i % 2 == 0 ? "Carol /pcnotepad new" : "Carol /pc notepad new"), "Carol /pcinput Note " + i, "Carol /pcinput Body " + i);
            String notes = s.file("staff-notes/" + s.server.online("Carol").getUniqueId() + ".yml");
            // Counts title: keys; 22 notes in, 21 kept, with Note 1 the one dropped.
            assertEquals(21, notes.split("title:").length - 1, notes);
            assertFalse(notes.contains("title: Note 1\n"), notes);
            // Notes are listed oldest first, so after Note 2 is deleted at slot 10, Note 3 moves
            // there.
            has(s.run("Carol /pc notepad", "Carol click 10 right shift"), "Note deleted.", "10 PAPER \"Note 3\"");
        }
    }

    @Test
    void staffProfileOfAHandler() throws Exception {
        try (StandIn s = new StandIn(folder)) {
            s.run("join Alice", "join Dave", "join Bob op", "join Carol playercare.staff");
            report(s, "Alice", "Dave", 10);
            // Carol claims and confirms case 1, making her its handler with one completed,
            // confirmed case.
            s.run("Carol /pcstaff case 1", "Carol click 22", "Carol click 30", "Carol click 11", "Carol click 20");
            // Slot 7 on the case opens the handler's profile.
            has(s.run("Bob /pcstaff case 1", "Bob click 7"), "menu: ✦ Staff: Carol (27 slots)", "Assigned Cases: 1", "Completed: 1",
                    "Confirmed findings: 1", "19 PAPER \"Recent Case #1\"", "22 BARRIER \"Back to Case\"");
            // A recent case in the profile opens that case again.
            has(s.run("Bob click 19"), "menu: Case #1 | CONFIRMED");
        }
    }
}
