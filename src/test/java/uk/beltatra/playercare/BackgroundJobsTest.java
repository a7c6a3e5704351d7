/*
 * Drives the plug-in's timed jobs, Discord posts and placeholders through StandIn, checking chat
 * output, files on disk and received webhook messages. One static WebhookReceiver is started on
 * first use by discord(), emptied at the start of each test that calls it, and closed after all
 * tests; post() only works once discord() has run. start and writeCase write config and case files
 * before the server is built, so the plug-in loads them when it starts. Time passes through ticks,
 * 20 per second.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WebhookReceiver;

/** Background jobs, Discord alerts and placeholders, through the stand-in server. */
class BackgroundJobsTest {
    /**
     * Tests that post to this URL expect delivery, unlike the one with id 42, which gets a 404.
     */
    static final String WEBHOOK = "https://discord.com/api/webhooks/" + WebhookReceiver.DEFAULT_WEBHOOKS;
    static WebhookReceiver discord;
    @TempDir Path folder;

    /** The stand-in Discord receiver, started once for the tests that post, emptied for each. */
    static WebhookReceiver discord() {
        // A null result from start fails the assertion below with a hint instead of failing later.
        if (discord == null) discord = WebhookReceiver.start(System.out::println);
        assertNotNull(discord, "the stand-in Discord receiver needs port 443 (is a console server running?)");
        // Cleared so that a message left by an earlier test can't satisfy this test's post().
        discord.received.clear();
        return discord;
    }

    @AfterAll static void stopDiscord() { if (discord != null) discord.close(); }

    /** The next message the receiver accepted, waiting up to 10 seconds; null if none came. */
    static String post() throws InterruptedException { return discord.received.poll(10, TimeUnit.SECONDS); }

    /** Starts the server with this config.yml (the plug-in's defaults fill the rest). */
    StandIn start(String config) throws Exception {
        // The cases folder is created as well, so the store finds it.
        Files.createDirectories(folder.resolve("plugins/PlayerCare/cases"));
        Files.writeString(folder.resolve("plugins/PlayerCare/config.yml"), config);
        return new StandIn(folder);
    }

    /** Writes case id on disk, reported by reporter about target (a bug when null), created minutesAgo. */
    void writeCase(int id, String reporter, String target, long minutesAgo, String more) throws Exception {
        Files.createDirectories(folder.resolve("plugins/PlayerCare/cases"));
        // The extra text is appended as is, so it must end with a newline. created-at is
        // back-dated by minutesAgo × 60,000 ms; e.g. 20 minutes gives now − 1,200,000.
        Files.writeString(folder.resolve("plugins/PlayerCare/cases/" + id + ".yml"), "id: " + id + "\nreporter: " + uuid(reporter)
            + "\nreporter-name: " + reporter + "\n" + (target == null ? "kind: BUG\n" : "target: " + uuid(target) + "\ntarget-name: " + target + "\n")
            + "created-at: " + (System.currentTimeMillis() - minutesAgo * 60_000L) + "\n" + more);
    }

    /**
     * The offline-mode UUID for that name, so case files refer to the same players the server
     * joins by name.
     */
    static UUID uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    /** Ticks at 20 a second of real time until the output holds text, for at most 10 seconds. */
    static String until(StandIn server, String text) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // At most 200 rounds of 50 ms sleep plus one tick, so about 10 seconds; it stops as soon
        // as the text appears.
        for (int i = 0; i < 200 && !out.toString().contains(text); i++) {
            Thread.sleep(50);
            out.append(server.ticks(1));
        }
        return out.toString();
    }

    @Test
    void reportOnAnOnlinePlayerCarriesTheirRecentBlockPvpAndPublicChatButNoStaffChatOrHeldBackText() throws Exception {
        // Public chat is recorded, and at most 2 captured events are kept.
        try (StandIn server = start("evidence: {record-public-chat: true, capture-event-limit: 2}\n")) {
            // Carl's actions, oldest first: break, place, hit, chat. /sc toggles staff chat around
            // the secret line. /reportbug then /pccancel abandons a bug report so its text is held
            // back. Alice then reports Carl.
            server.run("join Alice", "join Carl playercare.staff", "Carl break STONE 1 2 3", "Carl place DIRT 4 5 6", "Carl hit Alice 3",
                "Carl chat hello all", "Carl /sc", "Carl chat secret staff line", "Carl /sc", "Carl /reportbug", "Carl chat held back text",
                "Carl /pccancel", "Alice /report Carl", "Alice click 16", "Alice click 15");
            String report = server.file("cases/1.yml");
            for (String line : new String[] {"Placed DIRT at 4, 5, 6", "PvP attack on Alice (3.0 damage)", "Public chat: hello all"})
                assertTrue(report.contains(line), line + " missing in\n" + report);
            // Breaking STONE is the oldest action, so it is the one dropped past the limit.
            assertFalse(report.contains("Broke STONE"), "past the event limit of 2:\n" + report);
            assertFalse(report.contains("secret") || report.contains("held back"), report);
        }
    }

    @Test
    void unclaimedUrgentCaseAlertsStaffInGameAndOnDiscordOncePerRepeatPeriod() throws Exception {
        discord();
        writeCase(1, "Alice", "Carl", 20, "priority: URGENT\n");
        try (StandIn server = start("discord: {enabled: true, webhook-url: '" + WEBHOOK + "'}\n")) {
            server.run("join Bob op");
            // 1200 ticks is 60 seconds. The URGENT case made 20 minutes ago is still unclaimed, so
            // the operator is alerted in game.
            assertTrue(server.ticks(1200).contains("[Bob] PlayerCare Urgent report #1 is awaiting a moderator! /pcstaff case 1"));
            assertEquals("**URGENT CASE #1** remains unclaimed. Check /pcstaff.", post());
            // A second minute brings no repeat, in game or on Discord, because the repeat period
            // has not passed.
            assertFalse(server.ticks(1200).contains("awaiting a moderator"));
            assertNull(discord.received.poll(1, TimeUnit.SECONDS));
        }
    }

    @Test
    void approvedRewardIsPaidOnJoinAndOneHeldByTheDailyLimitIsRetriedEveryMinute() throws Exception {
        // Two approved bug rewards for Alice. The daily limit of 100 lets only one pay at join.
        writeCase(1, "Alice", null, 4, "state: RESOLVED\ndescription: Door at spawn is stuck\nreward-approved: true\n");
        writeCase(2, "Alice", null, 5, "state: RESOLVED\ndescription: Lava leaks at the farm\nreward-approved: true\n");
        try (StandIn server = start("rewards: {payout-mode: CREDITS, care-credits: {enabled: true, daily-limit: 100}}\n")) {
            server.run("join Alice", "join Bob op");
            // 40 ticks, two seconds, is enough for the join payout.
            String joined = server.ticks(40);
            assertTrue(joined.contains("[Alice] PlayerCare ✦ Case #1 rewarded: 100 Care Credits."), joined);
            assertFalse(joined.contains("Case #2 rewarded"), joined);
            // Slot 12 opens the rewards page, and slot 14 changes the 24h credit limit, so the
            // next minute's retry can pay case 2.
            server.run("Bob /pcadmin", "Bob click 12", "Bob click 14");
            assertTrue(server.ticks(1200).contains("[Alice] PlayerCare ✦ Case #2 rewarded: 100 Care Credits."));
            assertTrue(server.file("cases/2.yml").contains("reward-claimed: true"));
        }
    }

    @Test
    void expiredClosedCaseIsRemovedAfterItsCreditsAreImportedAndBackupsAreMadeOnSchedule() throws Exception {
        // 100 × 1440 minutes makes cases 1 and 2 a hundred days old. Case 1 is closed and has
        // credits to import, case 2 is still open, and case 3 is closed but only ten days old.
        writeCase(1, "Alice", null, 100 * 1440, "state: RESOLVED\nreward-approved: true\nreward-claimed: true\nearned-care-points: 100\n");
        writeCase(2, "Alice", null, 100 * 1440, "state: OPEN\n");
        writeCase(3, "Alice", null, 10 * 1440, "state: RESOLVED\n");
        try (StandIn server = start("backups: {every-hours: 3}\n")) {
            // 20 × 60 × 180 ticks is three hours, one full backup interval at every-hours 3.
            String out = server.ticks(20 * 60 * 180);
            assertTrue(out.contains("[PlayerCare] Expired 1 resolved cases."), out);
            // The file helper returns an empty string for a deleted case file.
            assertEquals("", server.file("cases/1.yml"));
            assertFalse(server.file("cases/2.yml").isEmpty() || server.file("cases/3.yml").isEmpty());
            // Case 1's earned points reached care-credits.yml before its file was deleted.
            assertTrue(server.file("care-credits.yml").contains("earned: 100"), server.file("care-credits.yml"));
            assertTrue(out.contains("[PlayerCare] Saved PlayerCare backup playercare-"), out);
            // Exactly one archive in three hours.
            assertEquals(1, new File(server.data, "backups").list().length);
        }
    }

    @Test
    void testDiscordReportsConnectedAndSavesThePastedUrlCleaned() throws Exception {
        discord();
        // The URL is saved with spaces before and after it.
        try (StandIn server = start("discord: {webhook-url: '  " + WEBHOOK + " '}\n")) {
            // Slot 15 opens notifications, and slot 14 switches Discord on.
            server.run("join Bob op", "Bob /pcadmin", "Bob click 15", "Bob click 14");
            // Slot 15 sends the test. The reply comes later, so until() keeps ticking until it
            // appears.
            String out = server.run("Bob click 15") + until(server, "Connected!");
            assertTrue(out.contains("[Bob] PlayerCare Found hidden spaces/formatting in the saved URL. Testing a cleaned copy."), out);
            assertTrue(out.contains("[Bob] PlayerCare Cleaned webhook saved to config.yml automatically."), out);
            assertTrue(out.contains("[Bob] PlayerCare Connected! Test message delivered to Discord."), out);
            assertEquals("PlayerCare connection test: webhook notifications are working.", post());
            // Saved unquoted, with the spaces removed.
            assertTrue(server.file("config.yml").contains("webhook-url: " + WEBHOOK + "\n"), server.file("config.yml"));
            assertTrue(server.run("Bob click 16").contains("16 COMPASS \"Webhook: Connected (last request)\""));
        }
    }

    @Test
    void testDiscordGivesTheCodesMessageForAnUnknownWebhookAndRefusesAMalformedUrl() throws Exception {
        discord();
        // The receiver has no webhook with id 42, so it answers 404.
        try (StandIn server = start("discord: {enabled: true, webhook-url: 'https://discord.com/api/webhooks/42/standin-token'}\n")) {
            server.run("join Bob op", "Bob /pcadmin", "Bob click 15");
            String out = server.run("Bob click 15") + until(server, "HTTP");
            assertTrue(out.contains("[Bob] PlayerCare HTTP 404: Webhook deleted or not found. See docs/DISCORD-SETUP.md"), out);
            // Replaces config.yml with a URL whose id contains letters. The reload below makes the
            // plug-in read it.
            Files.writeString(server.data.toPath().resolve("config.yml"), "discord: {enabled: true, webhook-url: 'https://discord.com/api/webhooks/12ab/standin-token'}\n");
            server.run("Bob /pcadmin", "Bob click 16", "Bob click 14", "Bob /pcadmin", "Bob click 15");
            // One second of ticks; no "Sending" line shows that the URL was refused before any
            // request.
            out = server.run("Bob click 15") + server.ticks(20);
            assertTrue(out.contains("[Bob] PlayerCare Invalid or missing webhook URL. See docs/DISCORD-SETUP.md."), out);
            assertFalse(out.contains("Sending"), out);
        }
    }

    @Test
    void newClaimedEscalatedAndClosedCasesArePostedToDiscordSeniorOnlyOnesWithoutNames() throws Exception {
        discord();
        // Both cooldowns are 0 so Alice can report Carl three times in a row.
        try (StandIn server = start("discord: {enabled: true, notify-on-claim: true, webhook-url: '" + WEBHOOK + "'}\n"
                + "reporting: {cooldown-seconds: 0, same-target-cooldown-minutes: 0}\n")) {
            // The reason in slot 16 gives URGENT priority.
            server.run("join Bob op", "join Alice", "join Carl", "Alice /report Carl", "Alice click 16", "Alice click 15");
            assertEquals("**NEW CASE #1** • PLAYER • Priority **URGENT**\nReporter: `Alice` | Target: `Carl`\nReason: Crashing / Server-breaking exploit"
                + "\nOpen using `/pcstaff case 1`", post());
            // Slot 22 claims the case.
            server.run("Bob /pcstaff case 1", "Bob click 22");
            assertEquals("**CASE #1 CLAIMED** by `Bob`", post());
            // Closes the case as INSUFFICIENT.
            server.run("Bob click 30", "Bob click 13", "Bob click 20");
            assertEquals("**CASE #1 UPDATED** • INSUFFICIENT\nHandler: `Bob`", post());
            server.run("Alice /report Carl", "Alice click 19", "Alice click 15");
            assertTrue(post().startsWith("**NEW CASE #2** • PLAYER • Priority **HIGH**\nReporter: `Alice`"));
            // Slot 32 marks case 2 senior-only, and from then on its posts leave out names.
            server.run("Bob /pcstaff case 2", "Bob click 32");
            assertEquals("**SENIOR-ONLY CASE #2** requires senior review. Open in-game with /pcstaff case 2", post());
            server.run("Bob click 22");
            assertEquals("**SENIOR-ONLY CASE #2 CLAIMED**. Review in-game.", post());
            server.run("Bob click 30", "Bob click 13", "Bob click 20");
            assertEquals("**SENIOR-ONLY CASE #2 UPDATED**. Review in-game.", post());
            // The reason in slot 28 makes case 3 senior-only from the moment it is filed.
            server.run("Alice /report Carl", "Alice click 28", "Alice click 15");
            assertEquals("**SENIOR-ONLY CASE #3** needs review. Open in-game with senior permission.", post());
        }
    }

    @Test
    void placeholdersCountTheCasesOnDiskAndAnUnknownOneStaysUnresolved() throws Exception {
        // Alice files player cases 1 to 3 and bug 4. Carl is the target of cases 1, 2 and 6.
        writeCase(1, "Alice", "Carl", 9, "state: CONFIRMED\n");
        writeCase(2, "Alice", "Carl", 8, "");
        writeCase(3, "Alice", "Dan", 7, "state: REJECTED\n");
        writeCase(4, "Alice", null, 6, "");
        writeCase(5, "Bob", null, 5, "");
        writeCase(6, "Dan", "Carl", 4, "");
        try (StandIn server = new StandIn(folder)) {
            String out = server.run("papi Alice %playercare_reports_made% %playercare_bugs_reported% %playercare_reports_open% %playercare_open_cases% %playercare_nothing%",
                "papi Carl %playercare_reports_received% %playercare_reports_confirmed% %playercare_reports_made%");
            // Alice, traced: 3 player reports (1, 2, 3), 1 bug (4), 2 of her own still open (2 and
            // 4, with no state set), and 4 open in total (2, 4, 5, 6). The unknown placeholder is
            // printed unchanged.
            assertTrue(out.contains("[papi] 3 1 2 4 %playercare_nothing%"), out);
            // Carl: targeted by 3 (1, 2, 6), 1 of them confirmed (1), and none filed.
            assertTrue(out.contains("[papi] 3 1 0"), out);
        }
    }
}
