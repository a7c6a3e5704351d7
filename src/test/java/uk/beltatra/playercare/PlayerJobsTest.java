/*
 * Runs whole player and staff journeys through the StandIn server. Each step is a script line such
 * as a join, a slash command, a click on a menu slot or a chat line, and run returns every
 * message, menu title and slot listing printed meanwhile. Tests check that text and the YAML files
 * the plugin wrote to its data folder. The helpers report, confirmAndBan and creditsOn replay
 * fixed click sequences that other tests, ReportRulesTest included, reuse, so moving a menu's
 * controls changes what they do. Each test gets a new temporary folder, which is why case numbers
 * start at 1.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player jobs, run as a player runs them through the stand-in server. */
class PlayerJobsTest {
    /**
     * JUnit supplies a new empty folder for each test, so no case, draft or credit file carries
     * over between tests.
     */
    @TempDir Path folder;

    /**
     * The failure message includes the whole output, so a missing part shows what was printed
     * instead.
     */
    static void has(String out, String... parts) { for (String part : parts) assertTrue(out.contains(part), part + " missing in\n" + out); }

    /** Alice reports NAME for the first listed reason without details. */
    static String report(StandIn s, String name) { return s.run("Alice /report " + name, "Alice click 10", "Alice click 15"); }

    /** Mod confirms case ID and bans its target through the staff menus. */
    static String confirmAndBan(StandIn s, int id) {
        // Only the output of these seven steps comes back, so callers can check the messages of
        // the confirmation alone.
        return s.run("Mod /pcstaff case " + id, "Mod click 30", "Mod click 11", "Mod click 20", "Mod click 28", "Mod click 23", "Mod click 22");
    }

    /** Mod turns on Care Credits payouts and the shop in /pcadmin > Rewards. */
    static String creditsOn(StandIn s) { return s.run("Mod /pcadmin", "Mod click 12", "Mod click 11", "Mod click 13"); }

    /**
     * Plays the given join lines before handing the server over. The caller must close it, which
     * each test does with try-with-resources.
     */
    static StandIn server(Path folder, String... joins) throws Exception {
        StandIn s = new StandIn(folder);
        s.run(joins);
        return s;
    }

    @Test
    void hubOffersOnlyWhatIsThereAndOpensMyReports() throws Exception {
        try (StandIn s = server(folder, "join Alice")) {
            String out = s.run("Alice /care");
            // A new player with no draft and Care Credits off sees neither slot 20 nor slot 23.
            // Other tests show slot 23 as the resume button and slot 20 appearing once credits are
            // on.
            assertFalse(out.contains(" 20 ") || out.contains(" 23 "), out);
            has(s.run("Alice click 4"), "menu: ✦ My Reports (54 slots)", "You haven't submitted a report yet");
            // Slot 49 goes back to the hub and slot 22 closes it. A second click on 22 then fails
            // because no menu is open.
            has(s.run("Alice click 49", "Alice click 22", "Alice click 22"), "Alice] menu: ✦ PlayerCare", "Cannot do 'Alice click 22': Alice has no menu open");
        }
    }

    @Test
    void reportOnlinePlayerWithDetailsAndLink() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod playercare.staff", "join Alice")) {
            // Online players are listed as heads from slot 10.
            has(s.run("Alice /care", "Alice click 11"), "menu: ✦ Choose a Player (27 slots)", "10 PLAYER_HEAD \"Bob\"", "11 PLAYER_HEAD \"Mod\"");
            // Bob's block break is logged before the report is sent, so it shows up in the case's
            // activity lines. The /pcinput line answers the text prompt opened by the click on
            // slot 13.
            s.run("Bob break STONE 5 60 7", "Alice click 10", "Alice click 10", "Alice click 13", "Alice /pcinput He flew over the spawn wall", "Alice click 20");
            // The link goes into the prompt opened by slot 20, and the review screen counts it
            // alongside the details.
            has(s.run("Alice /pcinput https://i.imgur.com/abc.png"), "1 link(s) attached", "He flew over the spawn wall");
            String out = s.run("Alice click 15");
            // The staff member is told because they joined with playercare.staff.
            has(out, "[Alice] PlayerCare Report received! Thank you. Case #1", "[Mod] PlayerCare New PLAYER case #1", "menu: ✦ Report Submitted");
            has(s.run("Alice click 15"), "menu: ✦ My Case #1");
            // The case file keeps a live snapshot of the target: the location at submission, the
            // recent block break, and available: true because Bob was online.
            has(s.file("cases/1.yml"), "reporter-name: Alice", "target-name: Bob", "reason: Cheating / Hacked client", "description: He flew over the spawn wall",
                "- https://i.imgur.com/abc.png", "Reporter: Alice | world: world", "location at submission: world 0, 64, 0",
                "| Broke STONE at 5, 60, 7", "available: true");
            // next-id.txt holds the next number to use, so it reads 2 after case 1.
            assertEquals("2", s.file("next-id.txt").trim());
            // Submitting empties the draft store.
            has(s.file("report-drafts.yml"), "drafts: {}");
        }
    }

    @Test
    void reportByNameOrOfflinePromptRefusesUnknownNames() throws Exception {
        try (StandIn s = server(folder, "join Bob", "quit Bob", "join Alice")) {
            // A name passed to /report that was never seen is refused outright. The prompt route
            // below gives a different message.
            has(s.run("Alice /report Ghosty"), "That player hasn't joined this server. Try /report without a name.");
            has(s.run("Alice /care", "Alice click 11", "Alice click 20", "Alice /pcinput Ghosty"), "That player has not joined this server before.");
            // Bob joined and quit earlier, so his name is known while he is offline and the flow
            // moves on to the reasons.
            has(s.run("Alice /report", "Alice click 20", "Alice /pcinput Bob"), "menu: ✦ Choose a Reason");
            s.run("Alice click 10", "Alice click 15");
            // With the target offline there is no snapshot, and the case records available: false.
            has(s.file("cases/1.yml"), "target-name: Bob", "Reported player was offline when ticket submitted (no live snapshot).", "available: false");
        }
    }

    @Test
    void customReasonIsCappedAndKeptInTheDraft() throws Exception {
        try (StandIn s = server(folder, "join Alice", "join Bob")) {
            // The cap is read from the config when the prompt is answered. "Built a rude sign" is
            // cut to its first 12 characters, "Built a rude".
            s.plugin().getConfig().set("reporting.custom-reason-max-length", 12);
            s.run("Alice /report Bob", "Alice click 50");
            has(s.run("Alice /pcinput Built a rude sign"), "menu: ✦ Review Your Report", "Reason: Built a rude");
            // The trailing line break shows the draft stores exactly the cut text.
            has(s.file("report-drafts.yml"), "reason: Built a rude\n");
        }
    }

    @Test
    void bugReportAsksAgainWhenTooShort() throws Exception {
        try (StandIn s = server(folder, "join Mod playercare.staff", "join Alice")) {
            // "door" has 4 characters, below the minimum of 6, so the prompt repeats.
            has(s.run("Alice /care", "Alice click 13", "Alice /pcinput door"), "Give at least 6 characters describing the bug:");
            has(s.run("Alice /pcinput The spawn door does not open"), "11 WRITABLE_BOOK \"Bug Report\"");
            has(s.run("Alice click 15"), "Thank you. Case #1", "[Mod] PlayerCare New BUG case #1", "menu: ✦ Report Submitted");
            has(s.file("cases/1.yml"), "kind: BUG", "description: The spawn door does not open");
        }
    }

    @Test
    void draftSurvivesRejoinAndCanBeDiscarded() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Alice")) {
            // Picking a reason saves a draft, and the quit and rejoin show it lives on disk rather
            // than in the session.
            s.run("Alice /report Bob", "Alice click 10", "quit Alice", "join Alice");
            has(s.run("Alice /care"), "23 MAP \"Resume Unfinished Report\"");
            has(s.run("Alice click 23"), "menu: ✦ Review Your Report", "Report: Bob", "Reason: Cheating / Hacked client");
            // Right and shift together on slot 23 discard the draft. Only the text after the last
            // "menu:" is checked, because the earlier hub listing still showed Resume.
            String out = s.run("Alice /care", "Alice click 23 right shift");
            assertFalse(out.substring(out.lastIndexOf("menu:")).contains("Resume"), out);
            assertFalse(s.file("report-drafts.yml").contains("Bob"));
        }
    }

    @Test
    void textFieldHoldsChatUntilAnsweredOrCancelled() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Alice")) {
            // /pcinput is refused when no prompt is open.
            has(s.run("Alice /pcinput hello"), "No PlayerCare text field is open.");
            s.run("Alice /reportbug");
            // While the bug prompt is open, chat is held back: no "<Alice>" line reaches anyone.
            String out = s.run("Alice chat my secret bug");
            has(out, "Nothing sent. Use /pcinput");
            assertFalse(out.contains("<Alice>"), out);
            // 321 characters is one over the cap of 320.
            has(s.run("Alice /pcinput " + "x".repeat(321)), "Maximum 320 characters.");
            has(s.run("Alice /pccancel"), "Input cancelled; nothing was sent.");
            // After cancelling, chat reaches Bob again.
            has(s.run("Alice chat hi all"), "[Bob] <Alice> hi all");
            // A second cancel finds nothing to cancel.
            has(s.run("Alice /pccancel"), "There is no active PlayerCare text input.");
        }
    }

    @Test
    void suggestionHasLengthRuleAndCooldown() throws Exception {
        try (StandIn s = server(folder, "join Alice")) {
            // "short" has 5 characters, below the 8 minimum.
            has(s.run("Alice /care", "Alice click 15", "Alice /pcinput short"), "Please write an idea between 8 and 320 characters:");
            has(s.run("Alice /pcinput Add a minigame arena"), "Thanks! Suggestion #1 was sent privately to staff.", "menu: ✦ PlayerCare");
            // With no cooldown set by the test, a further suggestion is refused with a 10-minute
            // wait.
            has(s.run("Alice click 15"), "You can suggest again in 10 minute(s).");
            has(s.file("suggestions.yml"), "message: Add a minigame arena", "name: Alice");
        }
    }

    @Test
    void staffReplyIsFlaggedUntilRead() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            report(s, "Bob");
            // The right click on slot 16 opens the staff reply prompt, and the reporter, being
            // online, is told at once.
            has(s.run("Mod /pcstaff case 1", "Mod click 16 right", "Mod /pcinput We are on it"), "[Alice] PlayerCare New staff reply on case #1.");
            // Slot 4 of the hub turns into a bell counting unread replies.
            has(s.run("Alice /care"), "4 BELL \"✦ 1 Unread Staff Reply\"");
            has(s.run("Alice click 4"), "10 BELL \"✦ STAFF REPLIED | #1 Bob\"");
            has(s.run("Alice click 10", "Alice click 22"), "Staff Mod: We are");
            // Reading the conversation raises the seen sequence to match the reply sequence. Equal
            // numbers mean nothing is unread.
            has(s.file("cases/1.yml"), "staff-reply-sequence: 1", "reporter-seen-staff-reply-sequence: 1");
            // Back in the case view, slot 22 shows a plain Conversation book.
            has(s.run("Alice click 49"), "22 BOOK \"Conversation\"");
        }
    }

    @Test
    void followUpAndEvidenceLinkOnSubmittedReport() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            report(s, "Bob");
            // Slot 25 is the staff request for more details, answered through the prompt.
            s.run("Mod /pcstaff case 1", "Mod click 25", "Mod /pcinput Which server?");
            // The reporter's case view flags the request in slot 4.
            has(s.run("Alice /care", "Alice click 4", "Alice click 10"), "4 YELLOW_WOOL \"Staff Need More Details!\"");
            has(s.run("Alice click 30", "Alice /pcinput Survival, near spawn"), "[Mod] PlayerCare Player replied to case #1.", "Your reply was sent to staff.");
            // An unknown host is refused. gyazo.com below is accepted with no config change by the
            // test.
            has(s.run("Alice click 24", "Alice /pcinput https://evil.example.com/x.png"), "Only approved HTTPS screenshot/video links are accepted.");
            has(s.run("Alice click 24", "Alice /pcinput https://gyazo.com/abc"), "[Mod] PlayerCare New evidence link on case #1.", "Links attached: 1");
            // The reporter's answer clears awaiting-info and is written into the case history.
            has(s.file("cases/1.yml"), "awaiting-info: false", "Player Alice: Survival, near spawn", "evidence-links:\n- https://gyazo.com/abc\n");
        }
    }

    @Test
    void reopenRequestOnClosedReport() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            report(s, "Bob");
            // Three staff clicks close the case, after which the reporter's case view offers a
            // reopen request.
            s.run("Mod /pcstaff case 1", "Mod click 30", "Mod click 13", "Mod click 20");
            has(s.run("Alice /care", "Alice click 4", "Alice click 10"), "32 CLOCK \"Request Case Reopen\"");
            // Once requested, the button turns to purple wool, and the staff member hears of it.
            has(s.run("Alice click 32"), "Staff have received your request to reopen case #1", "[Mod] PlayerCare Reopen requested for case #1", "32 PURPLE_WOOL \"Reopen Requested\"");
            has(s.file("cases/1.yml"), "reopen-requested: true", "Reporter requested reopen");
        }
    }

    @Test
    void notificationsOffSilencesStaffReplies() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            report(s, "Bob");
            // Slot 24 toggles the reporter's alerts and stores the choice in preferences.yml.
            has(s.run("Alice /care", "Alice click 24"), "24 NOTE_BLOCK \"Case Notifications: OFF\"");
            has(s.file("preferences.yml"), "alerts: false");
            // With alerts off, a staff reply prints nothing addressed to the reporter.
            assertFalse(s.run("Mod /pcstaff case 1", "Mod click 16 right", "Mod /pcinput Hello").contains("[Alice]"));
            // Clicking again sets alerts back to true.
            s.run("Alice click 24");
            has(s.file("preferences.yml"), "alerts: true");
        }
    }

    @Test
    void verifiedOutcomePaysWithinTheRollingDailyLimit() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Carl", "join Mod op", "join Alice")) {
            // Credits are turned on, the global cooldown is removed so two reports can go in back
            // to back, and the daily limit is set to 100.
            creditsOn(s);
            s.plugin().getConfig().set("reporting.cooldown-seconds", 0);
            s.plugin().getConfig().set("rewards.care-credits.daily-limit", 100);
            report(s, "Bob");
            report(s, "Carl");
            // The first confirmed case pays 100 at once, which uses up the 100 allowed in the
            // rolling 24 hours.
            has(confirmAndBan(s, 1), "[Alice] PlayerCare ✦ Case #1 rewarded: 100 Care Credits.", "title: ✦ REPORT REWARDED ✦");
            // The second reward of 100 would make 200 against a limit of 100, so it is approved
            // but held.
            has(confirmAndBan(s, 2), "Case #2 reward approved, but waiting for the rolling 24h credit limit.");
            has(s.run("Alice /care", "Alice click 20"), "11 GOLD_NUGGET \"Care Credits: 100\"", "20 CLOCK \"1 Reward(s) Awaiting Delivery\"");
            has(s.run("Alice click 13"), "10 GOLD_NUGGET \"Case #1 - Reward Earned\" | +100 Care Credits");
            s.run("Mod /pcadmin", "Mod click 12", "Mod click 14");
            // After the admin click on slot 14, 1200 ticks (one minute at 20 ticks per second) let
            // the held reward of case #2 through.
            has(s.ticks(20 * 60), "Case #2 rewarded: 100 Care Credits.");
            // The delivered reward is recorded in the case file, and the balance rises to 200.
            has(s.file("cases/2.yml"), "reward-claimed: true", "earned-care-points: 100");
            has(s.run("Alice /care", "Alice click 20"), "11 GOLD_NUGGET \"Care Credits: 200\"");
        }
    }

    @Test
    void manualClaimRunsPrizeCommands() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            s.plugin().getConfig().set("rewards.commands", java.util.List.of("give %player% diamond 1"));
            // The clicks on slots 11 and 16 in Rewards give payout type BOTH with automatic
            // rewards off, so the reward waits for staff approval.
            has(s.run("Mod /pcadmin", "Mod click 12", "Mod click 11", "Mod click 16"), "Payout Type: BOTH", "Automatic Verified Rewards: OFF");
            report(s, "Bob");
            confirmAndBan(s, 1);
            // Three more staff clicks approve the reward, and the reporter is told one is waiting.
            has(s.run("Mod click 30", "Mod click 24", "Mod click 20"), "[Alice] PlayerCare ✦ Your helpful report earned a reward! 1 waiting.");
            has(s.run("Alice /care", "Alice click 4", "Alice click 10"), "31 EMERALD \"✦ Reward Approved!\"");
            has(s.run("Alice click 31"), "20 CLOCK \"1 Approved Reward(s)\"");
            // Claiming runs the configured command from the console with %player% replaced by the
            // reporter's name, and pays the credits as well.
            has(s.run("Alice click 20"), "[console] runs /give Alice diamond 1", "Case #1 rewarded: 100 Care Credits and 1 command prize(s).");
            has(s.file("cases/1.yml"), "reward-claimed: true", "reward-command-count: 1");
        }
    }

    @Test
    void shopQuotesSellsItemsAndKeepsLimits() throws Exception {
        try (StandIn s = server(folder, "join Bob", "join Mod op", "join Alice")) {
            creditsOn(s);
            // Each reward pays 250, the golden apple has 1 in stock, and each player may buy 1
            // steak.
            s.plugin().getConfig().set("rewards.care-credits.credits-per-report", 250);
            s.plugin().getConfig().set("rewards.care-credits.shop-items.golden_apple.stock", 1);
            s.plugin().getConfig().set("rewards.care-credits.shop-items.steak.limit-per-player", 1);
            String refused = "Not enough credits, sold out, or your purchase limit was reached.";
            // Before any reward, the shop shows the stock but marks the item as unaffordable.
            // Buying the steak at slot 13 is refused.
            has(s.run("Alice /care", "Alice click 20", "Alice click 15"), "12 GOLDEN_APPLE \"Golden Apple\"", "Stock remaining: 1", "Not enough credits yet");
            has(s.run("Alice click 13", "Alice click 15"), refused);
            report(s, "Bob");
            confirmAndBan(s, 1);
            s.run("Alice /care", "Alice click 20", "Alice click 15", "Alice click 12");
            // The price changes after the quote at slot 12, so the confirmation is refused until
            // the item is quoted again.
            s.plugin().getConfig().set("rewards.care-credits.shop-items.golden_apple.cost", 90);
            has(s.run("Alice click 15"), "This offer changed. Please review the new price before buying.");
            // At the new price, 250 - 90 leaves 160.
            has(s.run("Alice click 12", "Alice click 15"), "[Alice] received GOLDEN_APPLE \"Golden Apple\"", "Reward redeemed! -90 Care Credits.", "Your Credits: 160");
            // The single golden apple has been sold, so a second one is refused.
            has(s.run("Alice click 12", "Alice click 15"), refused);
            // The steak costs 50, which leaves 110. The next steak breaks the per-player limit of
            // 1.
            has(s.run("Alice click 13", "Alice click 15"), "[Alice] received 16 x COOKED_BEEF \"Steak Dinner\"", "Your Credits: 110");
            has(s.run("Alice click 13", "Alice click 15"), refused);
            // Spent is 90 + 50 = 140, and one of each item is recorded as sold.
            has(s.file("care-credits.yml"), "spent: 140", "golden_apple: 1", "steak: 1");
        }
    }
}
