/*
 * Exercises the /pcadmin menu end to end on a StandIn server. Each test joins an operator, clicks
 * through one settings page by slot number and checks the rendered menu text in the run output. It
 * then loads config.yml or menus.yml from the data folder to prove the change was written to disk.
 * Every click acts on whatever screen the previous command left open, so adding or removing a
 * click shifts the meaning of every later slot. Each test gets its own temporary folder and
 * server, so none sees another's saved settings.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Admin jobs: an operator (playercare.admin) works through /pcadmin. */
class AdminJobsTest {
    /**
     * A fresh empty folder per test, so every server starts from the plug-in's defaults.
     */
    @TempDir Path folder;

    /**
     * Substring checks, not whole-line checks; a failure prints the full output so the missing
     * line can be found in context.
     */
    private static void has(String out, String... lines) { for (String line : lines) assertTrue(out.contains(line), line + " missing in\n" + out); }
    /**
     * Reads the file from disk at call time, so it must be called after the clicks that save, or
     * it shows the older values.
     */
    private static YamlConfiguration yaml(StandIn server, String name) { return YamlConfiguration.loadConfiguration(new File(server.data, name)); }

    @Test
    void reportingCyclesAndReasonEditorSaveToConfig() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // From the admin home, slot 10 opens the reporting page. Clicks 11 to 15 each step one
            // setting once, and the expected texts are the values after that single step.
            has(server.run("join Bob op", "Bob /pcadmin", "Bob click 10", "Bob click 11", "Bob click 12", "Bob click 13", "Bob click 14", "Bob click 15"),
                    "Global Cooldown: 90s", "Reports/Target: 5", "Target Cooldown: 10m", "Rolling Window: 48h", "Evidence Attachments: OFF");
            // Slot 10 on the reporting page opens the reason editor. "0 missing" means every
            // recommended reason is already listed, and the arrow in slot 26 shows the list runs
            // past one page.
            has(server.run("Bob click 10"), "Import Recommended (0 missing)", "26 ARROW \"Next Page\"");
            // 27 shipped reasons + 1 make three pages; page 3 holds reasons 27 and 28.
            String out = server.run("Bob click 2", "Bob /pcinput Lag machine", "Bob click 26", "Bob click 26", "Bob click 11 right");
            // Slot 2 adds the reason typed with /pcinput, and two presses of slot 26 reach page 3.
            // A right click on slot 11, where Lag machine is shown, cycles its priority to HIGH.
            has(out, "11 PAPER \"Lag machine\" | Priority: HIGH", "18 ARROW \"Previous Page\"");
            // A shift right-click on slot 10 removes the shipped reason shown there. Lag machine
            // moves up from slot 11 to slot 10, and the removed reason now counts as 1 missing.
            has(server.run("Bob click 10 right shift"), "Removed report reason: Other / Custom reason", "10 PAPER \"Lag machine\"", "Import Recommended (1 missing)");
            // Slot 6 re-imports the missing recommended reason and appends it after the existing
            // entries.
            has(server.run("Bob click 6"), "Added 1 recommended reasons");
            server.run("Bob click 2", "Bob /pcinput Lag machine"); // already listed: stays HIGH below
            YamlConfiguration config = yaml(server, "config.yml");
            // The evidence flag is mapped to 1 or 0 so that all five saved settings compare as one
            // list.
            assertEquals(List.of(90, 5, 10, 48, 0), List.of(config.getInt("reporting.cooldown-seconds"), config.getInt("reporting.same-target-max-reports"),
                    config.getInt("reporting.same-target-cooldown-minutes"), config.getInt("reporting.same-target-window-hours"), config.getBoolean("evidence-links.enabled") ? 1 : 0));
            List<String> reasons = config.getStringList("report-reasons");
            // Traced: 27 shipped reasons plus Lag machine give 28, with Other at index 26 and Lag
            // machine at index 27. The removal moves Lag machine to index 26, and the import
            // appends Other at index 27.
            assertEquals(List.of("Lag machine", "Other / Custom reason"), reasons.subList(26, 28));
            // Adding Lag machine a second time did not reset its priority.
            assertEquals("HIGH", config.getString("report-priorities.Lag machine"));
        }
    }

    @Test
    void moderationSettingsAndBanPresetsSaveToConfig() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Slot 11 opens the moderation page. Clicks 10 to 13 and 15 each step one setting
            // once.
            has(server.run("join Bob op", "Bob /pcadmin", "Bob click 11", "Bob click 10", "Bob click 11", "Bob click 12", "Bob click 13", "Bob click 15"),
                    "Punishment Actions: OFF", "Suggest Related Reports: OFF", "Senior Escalation: OFF", "Urgent Reminder: 15m", "Overdue Reminders: OFF");
            // Slot 14 opens the ban presets. After these clicks, presets fill slots 10 to 12 and
            // slot 13 reads "Unused Preset".
            has(server.run("Bob click 14", "Bob click 10", "Bob click 13 right"), "10 CLOCK \"3 hours\"", "12 CLOCK \"7 days\"", "13 CLOCK \"Unused Preset\"");
            YamlConfiguration config = yaml(server, "config.yml");
            // Presets are saved in the short amount-plus-unit form and shown as words in the menu,
            // e.g. "3h" appears as "3 hours".
            assertEquals(List.of("3h", "1d", "7d"), config.getStringList("punishments.tempban-durations"));
            // The "15m" reminder is stored as the bare number 15 under after-minutes.
            assertEquals(15, config.getInt("overdue-alerts.after-minutes"));
            // The default of true means a missing key fails as well, so each key must have been
            // written as false.
            for (String key : List.of("punishments.enabled", "investigations.suggest-links", "escalation.enabled", "overdue-alerts.enabled"))
                assertFalse(config.getBoolean(key, true), key);
        }
    }

    @Test
    void rewardSettingsSaveToConfigAndReachPlayers() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Slot 12 opens the rewards page. Slot 13, the shop, is refused while the
            // prerequisites the message names are off.
            has(server.run("join Bob op", "join Alice", "Bob /pcadmin", "Bob click 12", "Bob click 13"), "Enable Master Rewards and Care Credits before the shop.");
            // Once the payout is set to CREDITS by slot 11, the same shop click at 13 succeeds;
            // the remaining clicks each step one reward setting.
            has(server.run("Bob click 11", "Bob click 13", "Bob click 12", "Bob click 14", "Bob click 16"),
                    "Payout Type: CREDITS", "Care Credits Shop: ON", "Credits per Case: 250", "24h Credit Limit: 500", "Automatic Verified Rewards: OFF");
            // Alice holds no permissions, and a fresh /care shows her the rewards entry in slot 20
            // once the shop is on.
            has(server.run("Alice /care"), "20 CHEST_MINECART \"My Rewards\"");
            // Slot 10 is the master switch; turning it off hides the rewards entry for players on
            // their next /care.
            has(server.run("Bob click 10"), "Master Reward System: OFF");
            assertFalse(server.run("Alice /care").contains("My Rewards"));
            YamlConfiguration config = yaml(server, "config.yml");
            assertEquals("CREDITS", config.getString("rewards.payout-mode"));
            assertEquals(List.of(250, 500), List.of(config.getInt("rewards.care-credits.credits-per-report"), config.getInt("rewards.care-credits.daily-limit")));
            assertTrue(config.getBoolean("rewards.care-credits.reward-shop"));
            // Both reads default to true, so the assertion fails if either key is missing or true.
            assertFalse(config.getBoolean("rewards.automatic-on-verified", true) || config.getBoolean("rewards.enabled", true));
        }
    }

    @Test
    void shopManagerEditsOffersAndRefusesAStaleQuote() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Bob holds a diamond, so the new offer takes DIAMOND as its material. Slot 13 opens
            // the Shop Manager, and slot 46 creates an offer named by the /pcinput that follows.
            has(server.run("join Bob op", "join Alice", "Bob hold DIAMOND", "Bob /pcadmin", "Bob click 13", "Bob click 46", "Bob /pcinput Shiny Gem!"),
                    "Created 'Shiny Gem!'", "12 DIAMOND \"Material: DIAMOND\"");
            // Edits the open offer field by field. The material is first typed as emerald with a
            // right click, then taken from the held ender pearl with a plain click, and the later
            // choice is what gets saved. The command's leading slash is typed here.
            server.run("Bob click 10", "Bob /pcinput Shiny Gem Deluxe", "Bob click 11", "Bob /pcinput 75", "Bob click 12 right", "Bob /pcinput emerald",
                    "Bob hold ENDER_PEARL", "Bob click 12", "Bob click 13", "Bob click 14", "Bob /pcinput Sparkles", "Bob click 15", "Bob click 16",
                    "Bob click 19", "Bob /pcinput 5", "Bob click 20", "Bob /pcinput 2", "Bob click 24", "Bob /pcinput /give %player% diamond");
            // Each edited field appears on its own button, among them the stock of 5 and the
            // per-player limit of 2.
            has(server.run("Bob click 21"), "10 NAME_TAG \"Name: Shiny Gem Deluxe\"", "11 GOLD_NUGGET \"Price: 75\"", "12 ENDER_PEARL", "13 CHEST \"Amount: x2\"",
                    "| Sparkles |", "15 RED_WOOL \"Available: NO\"", "16 COMMAND_BLOCK \"Delivery: Console Command\"", "Stock: 5", "Per-Player Limit: 2");
            YamlConfiguration config = yaml(server, "config.yml");
            // The config key comes from the first name, "Shiny Gem!", and stays shiny_gem after
            // the rename to Shiny Gem Deluxe.
            assertEquals("ENDER_PEARL", config.getString("rewards.care-credits.shop-items.shiny_gem.material"));
            // The slash typed before "give" is dropped from the saved command.
            assertEquals(List.of("give %player% diamond"), config.getStringList("rewards.care-credits.shop-items.shiny_gem.commands"));
            assertEquals(List.of("golden_apple", "shiny_gem", "steak"), config.getStringList("rewards.care-credits.shop-order"));
            // After the removal the manager counts two offers again.
            has(server.run("Bob click 25", "Bob click 22", "Bob click 25", "Bob click 15"), "Product removed from the shop.", "Shop Manager (2 offers)");
            has(server.run("Bob click 47"), "Starter features enabled. 0 example gifts imported.");
            // The removed offer's key is recorded under deleted-shop-items.
            assertEquals(List.of("shiny_gem"), yaml(server, "config.yml").getStringList("rewards.care-credits.deleted-shop-items"));
            // The starter pack switched the shop on; an offer repriced while Alice looks at it is refused.
            has(server.run("Alice /care", "Alice click 20", "Alice click 15", "Alice click 12"), "Confirm Purchase (27 slots)");
            // Bob, still in the Shop Manager, opens the first offer and sets its price to 120
            // while Alice's confirm screen is open.
            server.run("Bob click 10", "Bob click 11", "Bob /pcinput 120");
            // Alice's confirm press finds that the offer differs from the one she was quoted. The
            // purchase is refused and the new price is shown.
            has(server.run("Alice click 15"), "This offer changed.", "Price: 120 Care Credits");
            // Builds 27 more offers, pressing slot 22 after each to return to the manager, so the
            // count goes from 2 to 29.
            List<String> lines = new ArrayList<>(List.of("Bob click 22"));
            for (int i = 1; i <= 27; i++) lines.addAll(List.of("Bob click 46", "Bob /pcinput Gift " + i, "Bob click 22"));
            // With 29 offers a Next Page arrow appears in slot 53, so this manager screen has 54
            // slots.
            has(server.run(lines.toArray(String[]::new)), "Shop Manager (29 offers)", "53 ARROW \"Next Page\"");
            // Gift 27 is the first offer on page 2. It shows ENDER_PEARL because Bob still holds
            // one when each gift is created.
            has(server.run("Bob click 53"), "10 ENDER_PEARL \"Gift 27\"", "45 ARROW \"Previous Page\"");
        }
    }

    @Test
    void appearanceSoundsAndMovedButtonWorkOnTheRealScreen() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Slot 14 opens the appearance page, and slot 10 turns GUI sounds off.
            String out = server.run("join Bob op", "join Alice", "Bob /pcadmin", "Bob click 14", "Bob click 10");
            has(out, "GUI Sounds: OFF");
            // Only text after the last "GUI Sounds" render is checked, so sounds played by earlier
            // clicks don't count.
            assertFalse(out.substring(out.lastIndexOf("GUI Sounds")).contains("sound:"), out);
            // Slot 12 opens the layout editor, and slot 10 picks the Player Home layout, where the
            // Updates button sits in slot 24.
            has(server.run("Bob click 12", "Bob click 10"), "Layout: Player Home", "24 NAME_TAG \"Updates\"");
            // Move the notification bell to a free slot, then swap Report Player with Report Bug.
            has(server.run("Bob click 24", "Bob click 21", "Bob click 11", "Bob click 13"), "Moved button.", "Original slot: 11 | Current: 13");
            YamlConfiguration menus = yaml(server, "menus.yml");
            // Keyed by original slot with the current slot as the value: 24 to 21, 11 to 13 and 13
            // to 11.
            assertEquals(List.of(21, 13, 11), List.of(menus.getInt("layout.player.27.24"), menus.getInt("layout.player.27.11"), menus.getInt("layout.player.27.13")));
            has(server.run("Alice /care"), "21 BELL \"Case Notifications: ON\"", "13 PLAYER_HEAD \"Report a Player\"");
            // Pressing the bell in its new slot still toggles it, and it redraws as a note block.
            has(server.run("Alice click 21"), "21 NOTE_BLOCK \"Case Notifications: OFF\"");
            // Slot 13 now opens the player-report flow that used to sit in slot 11.
            has(server.run("Alice click 13"), "Choose a Player");
            // Slot 8 then shift slot 8 resets the layout. The bell returns to slot 24, and Alice's
            // OFF choice is kept.
            has(server.run("Bob click 8", "Bob click 8 shift", "Alice /care"), "Menu reset to defaults.", "24 NOTE_BLOCK \"Case Notifications: OFF\"");
            // A reset removes the whole layout section instead of writing default slots.
            assertFalse(yaml(server, "menus.yml").isSet("layout.player.27"));
            assertFalse(yaml(server, "config.yml").getBoolean("visuals.use-sounds", true));
        }
    }

    @Test
    void notificationTogglesAndDiscordStatus() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Slot 15 opens the notifications page, and clicks 10 to 14 each toggle one setting.
            // Discord is switched on while the URL is still empty, so it reports the URL as
            // invalid.
            has(server.run("join Bob op", "Bob /pcadmin", "Bob click 15", "Bob click 10", "Bob click 11", "Bob click 12", "Bob click 13", "Bob click 14"),
                    "Staff In-Game Alerts: OFF", "Player Status Alerts: OFF", "Staff Join Summary: OFF", "Quiet Mode: ON",
                    "Discord Webhook Alerts: ON", "Webhook: Invalid or missing URL");
            YamlConfiguration config = yaml(server, "config.yml");
            for (String key : List.of("staff-in-game", "player-status-updates", "staff-join-summary")) assertFalse(config.getBoolean("notifications." + key, true), key);
            assertTrue(config.getBoolean("notifications.quiet-mode") && config.getBoolean("discord.enabled"));
            Path file = server.data.toPath().resolve("config.yml");
            // Hand-edits config.yml to set a URL padded with spaces, which the menu only picks up
            // after a reload.
            Files.writeString(file, Files.readString(file).replace("webhook-url: ''", "webhook-url: ' https://discord.com/api/webhooks/123/abc '"));
            // Slot 22 goes back, slots 16 and 14 reload from the advanced page, and slots 22 and
            // 15 return to notifications, which now flags the padding.
            has(server.run("Bob click 22", "Bob click 16", "Bob click 14", "Bob click 22", "Bob click 15"),
                    "Webhook: Configured - not tested", "Copy/paste whitespace detected");
            // With Discord off, the status line no longer judges the URL.
            has(server.run("Bob click 14"), "Discord Webhook Alerts: OFF", "Webhook: Disabled (optional)");
        }
    }

    @Test
    void advancedTogglesReloadTestCaseAndBackup() throws Exception {
        try (StandIn server = new StandIn(folder)) {
            // Slot 16 opens the advanced page, and clicks 10 to 13 each step one setting once.
            has(server.run("join Bob op", "Bob /pcadmin", "Bob click 16", "Bob click 10", "Bob click 11", "Bob click 12", "Bob click 13"),
                    "Public Chat Evidence: ON", "Block Activity Evidence: OFF", "PvP Activity Evidence: OFF", "Closed-Case Cleanup: 180d");
            // Slot 15 creates a test case; it is #1 because no other case exists in this folder.
            has(server.run("Bob click 15"), "Test case #1 created", "TEST CASE: no actual rewards or sanctions");
            // Opens the test case, walks it to CONFIRMED and tries to record a punishment, which
            // is refused for test cases.
            has(server.run("Bob click 22", "Bob click 30", "Bob click 11", "Bob click 20", "Bob click 28", "Bob click 19", "Bob click 22"),
                    "Status: CONFIRMED", "Test cases cannot issue punishments.");
            // The refusal is also on disk: the case file records no punishment.
            assertTrue(server.file("cases/1.yml").contains("punishment-recorded: false"));
            // Hand edits, applied by Reload: a button name in menus.yml and the number of backups kept.
            Files.writeString(server.data.toPath().resolve("menus.yml"), "items:\n  admin-advanced:\n    '14':\n      name: '&aReload Now'\n", StandardOpenOption.APPEND);
            // Sets the number of backups kept to 2, which applies only after the reload below.
            Files.writeString(server.data.toPath().resolve("config.yml"), "backups:\n  keep: 2\n", StandardOpenOption.APPEND);
            Path backups = Files.createDirectories(server.data.toPath().resolve("backups"));
            // Two empty archives whose names sort before any new one, so the pruning has old files
            // to remove.
            for (String old : List.of("000", "001")) Files.writeString(backups.resolve("playercare-20000101-000000-" + old + ".zip"), "");
            // Reopens the advanced page and reloads with slot 14. The button now carries the name
            // from menus.yml, and the cleanup setting made earlier survives the reload.
            has(server.run("Bob /pcadmin", "Bob click 16", "Bob click 14"), "Config and menus reloaded.", "14 CLOCK \"Reload Now\"", "Closed-Case Cleanup: 180d");
            has(server.run("Bob click 16"), "Backup saved in plugins/PlayerCare/backups/");
            try (var archives = Files.list(backups)) {
                List<String> names = archives.map(p -> p.getFileName().toString()).sorted().toList();
                // With keep at 2, the new archive and "-001" remain, and "-000", the oldest by
                // name, is deleted.
                assertEquals(2, names.size(), names.toString());
                // Sorted by name, "-001" comes first, so index 1 is the archive just made.
                assertEquals("playercare-20000101-000000-001.zip", names.get(0));
                try (ZipFile zip = new ZipFile(backups.resolve(names.get(1)).toFile())) {
                    // The case file is stored under its path relative to the data folder.
                    for (String entry : List.of("config.yml", "menus.yml", "cases/1.yml")) assertTrue(zip.getEntry(entry) != null, entry);
                }
            }
            YamlConfiguration config = yaml(server, "config.yml");
            // The evidence and cleanup settings chosen before the reload are still saved.
            assertEquals(List.of(true, false, false, 180), List.of(config.getBoolean("evidence.record-public-chat"), config.getBoolean("evidence.record-block-actions"),
                    config.getBoolean("evidence.record-pvp-actions"), config.getInt("retention.closed-case-days")));
        }
    }
}
