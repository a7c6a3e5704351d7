/*
 * Builds the chest-style menus that PlayerCare shows to staff and admins, and carries out the
 * punishment a staff member confirms. Each menu is created with make, filled slot by slot with put
 * and opened with show, and every entry point first checks a permission and silently returns if it
 * is missing. Punishments pass through punishMenu, then chooseBanDuration for timed bans, then
 * confirmPunishment, and finally applyPunishment. Menus that need per-slot data store it on the
 * inventory's Page holder, such as note indexes or ban durations. Config, case storage, notepad,
 * suggestions and permission helpers all come from the shared plugin instance.
 */
package uk.beltatra.playercare;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

/**
 * Holds no per-player state of its own; anything a menu needs to remember travels on the Page
 * holder of the inventory it creates.
 */
final class CareMenus implements Listener {
    /**
     * Source of config values, the case store, the notepad and suggestion stores, and the
     * permission and messaging helpers used by every menu.
     */
    private final PlayerCarePlugin plugin;

    /**
     * Twenty-eight slots forming the inner 7-by-4 block of a chest grid: columns 2 to 8 of rows 2
     * to 5, which skips the border columns.
     */
    private static final int[] ADMIN_SHOP_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    /**
     * Fills a fixed help layout with static text and reads no case data; slots are given
     * explicitly, so the order of the put calls does not change the result.
     */
    void staffGuide(Player p) {
        if (!p.hasPermission("playercare.staff")) return;
        Inventory inv = make(p, "&8✦ &bPlayerCare Staff Guide", "staff-guide", "", 0, 0);
        put(inv, 10, Material.COMPASS, "&bYour Inbox", "&7/pcstaff opens the Staff Dashboard.", "&7Incoming: unresolved reports.", "&7Urgent: priority cases. Mine: yours.", "&7Bugs: unresolved bug tickets.", "&7Unassigned: needs a handler.");
        put(inv, 11, Material.NAME_TAG, "&bOpening and Claiming", "&7Click a report to view the case.", "&7Claim it to become its handler.", "&7Claiming does not establish guilt.");
        put(inv, 12, Material.SPYGLASS, "&bEvidence and Timeline", "&7Evidence shows limited available context.", "&7Timeline records case actions.", "&7Neither is automatic proof of cheating.", "&7Staff Notes are part of the case file.");
        put(inv, 13, Material.CHAIN, "&bRelated Reports", "&7Suggested links aren't automatic.", "&7Check same player, incident and timing.", "&7Staff choose whether to link reports.", "&7Each original report stays intact.");
        put(inv, 14, Material.WRITABLE_BOOK, "&bMessages and Replies", "&7Case > Reply sends a private message.", "&7Replies persist for offline players.", "&7Enter text using /pcinput <text>.", "&7/pccancel abandons the text field.");
        put(inv, 15, Material.REDSTONE_TORCH, "&bReport Priorities", "&7Low / Normal / High / Urgent are", "&7queue priorities, not proof.", "&7An admin configures default reason", "&7priorities; staff can change a case.");
        put(inv, 16, Material.LIME_WOOL, "&bReport Outcomes", "&7Confirmed = substantiated by staff.", "&7Insufficient = cannot establish facts.", "&7False = knowingly misleading.", "&7Duplicate = linked existing incident.", "&7Bug outcome: Fixed, Unverified or Not a Bug.");
        put(inv, 19, Material.IRON_SWORD, "&cPunishment Actions", "&7Only after evidence and confirmation.", "&7Warnings/kicks available if permitted.", "&7Ban and mute need configured commands.", "&7All actions require confirmation.");
        put(inv, 20, Material.EMERALD, "&aReporter Rewards", "&7Only approved, useful reports qualify.", "&7A confirmed substantive punishment", "&7and staff approval are required.", "&7Care Credits may be disabled.");
        put(inv, 21, Material.WRITABLE_BOOK, "&aYour Staff Notepad", "&7Staff Tools > your private notepad.", "&7Title first, then note through /pcinput.", "&7Shift + right-click a note to delete.", "&7Notepad entries aren't case evidence.");
        put(inv, 22, Material.CLOCK, "&bShortcuts", "&f/pcstaff &7- open moderation dashboard", "&f/pcstaff case 42 &7- open #42", "&f/pcstaff search Steve &7- search", "&f/pcinput <text> &7- private text", "&f/pccancel &7- cancel text field", "&f/sc &7- toggle private staff chat");
        put(inv, 25, Material.SPYGLASS, "&bExtra Evidence / Info", "&7Players can attach an optional HTTPS", "&7screenshot/video link to a report.", "&7Links are unverified; review cautiously.", "&7Use Request More Info in a case.", "&7Senior escalation hides sensitive cases.");
        put(inv, 23, Material.HOPPER, "&bStaff Preferences", "&7Staff Tools can mute your alerts and", "&7change the starting page for /pcstaff.", "&7Staff Chat /sc is private to moderators.", "&7Staff Profile shows YOUR case totals.");
        put(inv, 24, Material.KNOWLEDGE_BOOK, "&bCases and Privacy", "&7Reports are allegations until checked.", "&7Only authorised staff see evidence.", "&7Keep sensitive notes in cases.", "&7Report concerns to server owners.");
        put(inv, 40, Material.CRAFTING_TABLE, "&aBack to Staff Tools", "&eClick to return.");
        show(p, inv);
    }


    /**
     * Lists the viewer's own notes, read by their UUID, so one staff member never sees another's
     * notepad here.
     */
    void staffNotepad(Player p) {
        if (!p.hasPermission("playercare.staff")) return;
        Inventory inv = make(p, "&8✦ &b" + p.getName() + "'s Notepad", "staff-notepad", "", 0, 0);
        // The holder is cast to Page so that note positions can be recorded on it below.
        Page st = (Page) inv.getHolder();
        List<StaffNotepad.Note> notes = plugin.staffNotepad.read(p.getUniqueId());
        put(inv, 4, Material.WRITABLE_BOOK, "&aCreate Named Note", "&eStep 1: enter a short TITLE", "&eStep 2: enter note DETAILS", "&7Private staff text; never public chat.");
        // Shows at most 21 notes, three rows of seven; any notes beyond index 20 are not displayed
        // on this page.
        for (int j = 0; j < notes.size() && j < 21; j++) {
            // Maps index j into rows of seven starting at slot 10 and skips the border columns:
            // j=0 gives 10, j=6 gives 16, j=7 gives 19, and j=20 gives 10+18+6=34.
            int slot = 10 + j / 7 * 9 + j % 7;
            // Records which note index sits in each slot, reusing the Page's suggestionSlots map.
            st.suggestionSlots.put(slot, j);
            StaffNotepad.Note note = notes.get(j);
            List<String> lines = new ArrayList<>();
            String body = note.body();
            // Splits the body into 42-character lore lines; a 100-character body gives chunks
            // 0-42, 42-84 and 84-100, and an empty body adds no lines at all.
            for (int at = 0; at < body.length(); at += 42)
                lines.add("&7" + body.substring(at, Math.min(body.length(), at + 42)));
            lines.add("&8Private staff notepad");
            lines.add("&cShift + right-click to delete.");
            // The title is passed through shrink with a limit of 32 before display.
            put(inv, slot, Material.PAPER, "&e" + shrink(note.title(), 32), lines.toArray(String[]::new));
        }
        // Slot 22 only ever holds a note when notes exist, so this placeholder can never overwrite
        // one.
        if (notes.isEmpty())
            put(inv, 22, Material.KNOWLEDGE_BOOK, "&bYour personal notepad is empty", "&7Use Create Named Note above to begin.", "&7Notes are private and separate from case evidence.");
        put(inv, 49, Material.BARRIER, "&cBack to Staff Tools");
        show(p, inv);
    }

    /**
     * Every count is taken from the cases this staff member is allowed to see, so two staff
     * members can be shown different totals.
     */
    void staffDashboard(Player p) {
        if (!p.hasPermission("playercare.staff")) return;
        Inventory inv = make(p, "&8✦ &dStaff Dashboard", "dashboard", "", 0, 0);
        List<CaseFile> all = plugin.cases.all().stream().filter(c -> plugin.visibleToStaff(p, c)).toList();
        long open = CaseWorkflowPolicy.activeCount(all);
        long reopen = CaseWorkflowPolicy.reopenRequestCount(all);
        // Unassigned counts only active cases that have no handler; closed cases without a handler
        // are ignored.
        long unassigned = all.stream().filter(c -> c.active() && c.handler == null).count();
        long urgent = all.stream().filter(c -> c.active() && c.priority == CaseFile.Priority.URGENT).count();
        // Unlike the other counts, this one comes from getFiltered rather than from the visible
        // list, and the lore notes that it includes completed cases.
        long mine = getFiltered(p, "mine").size();
        long mineActive = CaseWorkflowPolicy.activeAssignedCount(all, p.getUniqueId());
        long mineReopen = CaseWorkflowPolicy.reopenAssignedCount(all, p.getUniqueId());
        long bugs = all.stream().filter(CaseWorkflowPolicy::needsBugAttention).count();
        put(inv, 11, Material.YELLOW_WOOL, "&eActive Cases: &f" + open, "&7Currently OPEN or REVIEWING.", "&7Reopen requests are counted separately.", "&eClick to view active cases.");
        put(inv, 13, Material.RED_WOOL, "&cUrgent: &f" + urgent, "&eClick to prioritise reports.");
        put(inv, 15, Material.NAME_TAG, "&bMy Cases: &f" + mine, "&7Includes completed cases assigned to you.", "&e" + mineActive + " active &7| &d" + mineReopen + " reopen request(s)", "&eClick to review all your cases.");
        put(inv, 20, Material.HOPPER, "&eUnassigned: &f" + unassigned, "&7Not yet claimed by staff.");
        // The icon and suffix switch on whether any bug case needs attention: zero shows a plain
        // book and CLEAR, and one or more shows a writable book and UNRESOLVED.
        put(inv, 22, bugs > 0 ? Material.WRITABLE_BOOK : Material.BOOK, "&dBug Reports: &f" + bugs + (bugs > 0 ? " &eUNRESOLVED" : " &aCLEAR"), "&7Open bug cases waiting for review.", "&eClick to view the bug queue.");
        put(inv, 30, reopen > 0 ? Material.PURPLE_WOOL : Material.GRAY_WOOL, "&dReopen Requests: &f" + reopen, "&7Players asking staff to reconsider closed cases.", "&7These are not active until staff reopen them.", "&eClick to review pending requests.");
        // Slot 32 appears only for senior staff. Its count has no active filter, so closed
        // senior-only cases are included.
        if (p.hasPermission("playercare.senior")) {
            long escalated = all.stream().filter(c -> c.seniorOnly).count();
            put(inv, 32, escalated > 0 ? Material.PURPLE_BANNER : Material.GRAY_BANNER, "&dEscalated Cases: &f" + escalated, "&7Senior-only cases, including closed cases.", "&7Review, claim, resolve or return to staff.", "&eClick to open the escalation queue.");
        }
        put(inv, 31, Material.HOPPER, "&aServer Suggestions &7(" + plugin.suggestions.unreadCount() + ")", "&7Read ideas shared by the community.", "&7Archive or delete without replying.", "&eClick to open the suggestion inbox.");
        put(inv, 24, Material.CRAFTING_TABLE, "&6✦ STAFF WORKSPACE", "&7Search, notepad, guide and preferences.", "&7Find cases, view history and get help.", "&7Manage alerts and your start screen.", "&eClick to open Staff Tools.");
        put(inv, 40, Material.BARRIER, "&cClose Dashboard", "&7Return to the game.");
        show(p, inv);
    }

    /**
     * Only PLAYER cases can be punished; other kinds and unknown ids return without opening
     * anything. The case id is passed into make so later screens can use it.
     */
    void punishMenu(Player p, int id) {
        if (!plugin.permitted(p, "playercare.punish")) return;
        CaseFile c = plugin.cases.get(id);
        if (c == null || c.kind != CaseFile.Kind.PLAYER) return;
        Inventory inv = make(p, "&8✦ &cPunish: " + c.targetName, "punishments", "", 0, id);
        put(inv, 13, Material.PLAYER_HEAD, "&f" + c.targetName + " &7| Case #" + id, "&7Report must be CONFIRMED.", "&7Every action requires confirmation.");
        put(inv, 19, Material.PAPER, "&eOfficial Warning", "&7Warn an online player.");
        put(inv, 21, Material.BARRIER, "&eKick Player", "&7Disconnect an online player.");
        put(inv, 23, Material.IRON_SWORD, "&cPermanent Ban", "&7Uses Paper's built-in ban system", "&7unless a custom command is configured.", "&eClick to confirm.");
        put(inv, 25, Material.CLOCK, "&cTemporary Ban", "&7Choose a length yourself.", "&7Uses Paper or owner's punishment plugin.", "&eClick to choose duration.");
        // Shows only whether a mute command is set, never the command text itself.
        put(inv, 30, Material.MAP, "&eMute", "&7Requires an external mute plugin command.", "&7Configured: " + readyCommand("mute-command"));
        put(inv, 32, Material.WRITABLE_BOOK, "&bRecord External Punishment", "&7Only record something already issued.", "&7Must describe the action and reference.");
        put(inv, 49, Material.BARRIER, "&cBack to Case");
        show(p, inv);
    }

    /**
     * A missing key defaults to an empty string, so both an absent and a whitespace-only setting
     * report as not configured.
     */
    private String readyCommand(String type) {
        return plugin.getConfig().getString("punishments." + type, "").isBlank() ? "&cNot configured" : "&aConfigured";
    }

    /**
     * Offers the configured ban lengths as buttons; the id is carried into make so the chosen
     * length stays tied to this case.
     */
    void chooseBanDuration(Player p, int id) {
        if (!plugin.permitted(p, "playercare.punish")) return;
        Inventory inv = make(p, "&8✦ &cSelect Ban Length", "punish-durations", "", 0, id);
        Page page = (Page) inv.getHolder();
        put(inv, 4, Material.CLOCK, "&eTemporary Ban Length", "&7Choose a duration for this case.", "&7Owner configures the available choices.");
        List<String> configured = plugin.getConfig().getStringList("punishments.tempban-durations");
        // The list of presets still runs below, but an empty list adds no buttons, so this notice
        // and the back button are all that show.
        if (configured.isEmpty()) put(inv, 13, Material.BARRIER, "&cNo Ban Durations Configured", "&7Ask an admin to add presets in", "&7/pcadmin > Moderation > Ban Presets.");
        int index = 0;
        for (String raw : configured) {
            String duration = BanDuration.normalized(raw);
            // Entries that normalize to null are skipped without using a slot. Once seven have
            // been placed the loop keeps running but adds nothing, so only the first seven valid
            // presets appear.
            if (duration == null || index >= 7) continue;
            // Valid presets fill slots 10 to 16 in config order; if the second entry normalizes to
            // null, the first and third land in slots 10 and 11.
            int slot = 10 + index++;
            // The normalized value, not the raw config text, is what gets stored against the slot.
            page.durationSlots.put(slot, duration);
            put(inv, slot, Material.CLOCK, "&e" + BanDuration.friendly(duration), "&7Click to review ban for this length.");
        }
        put(inv, 22, Material.BARRIER, "&cBack to Punishments");
        show(p, inv);
    }

    void confirmPunishment(Player p, int id, String action) {
        if (!plugin.permitted(p, "playercare.punish")) return;
        // The selected action string goes into make so the confirmation page carries it forward.
        Inventory inv = make(p, "&8✦ &cConfirm Punishment", "punish-confirm", action, 0, id);
        // "TEMPBAN@" is eight characters long, so substring(8) is the duration token; "TEMPBAN@7d"
        // shows as TEMP BAN followed by friendly("7d") in brackets, and any other action is shown
        // as it stands.
        String label = action.startsWith("TEMPBAN@") ? "TEMP BAN (" + BanDuration.friendly(action.substring(8)) + ")" : action;
        put(inv, 13, Material.REDSTONE_TORCH, "&c" + label + " &7| Case #" + id, "&cThis is a real moderation action.", "&7It is logged in the case timeline.", "&eMake sure the evidence supports it.");
        put(inv, 22, Material.LIME_WOOL, "&aYES - Apply Action");
        put(inv, 24, Material.RED_WOOL, "&cNO - Go Back");
        show(p, inv);
    }

    /**
     * Re-checks everything rather than trusting the earlier screens, because case state, config or
     * presets may have changed since the menus were opened.
     */
    void applyPunishment(Player staff, int id, String selected) {
        if (!plugin.permitted(staff, "playercare.punish")) return;
        CaseFile c = plugin.cases.get(id);
        if (c == null) {
            plugin.msg(staff, "&cCase not found.");
            return;
        }
        if (!plugin.canViewCase(staff, c)) return;
        if (c.testCase) {
            plugin.msg(staff, "&eTest cases cannot issue punishments.");
            return;
        }
        // Only confirmed player reports can be punished, whatever action was chosen.
        if (c.kind != CaseFile.Kind.PLAYER || c.state != CaseFile.State.CONFIRMED) {
            plugin.msg(staff, "&cConfirm the player report before issuing a punishment.");
            return;
        }
        if (!plugin.getConfig().getBoolean("punishments.enabled", true)) {
            plugin.msg(staff, "&cPunishments are disabled by the server owner.");
            return;
        }
        // The name must be 3 to 16 letters, digits or underscores, because it is later put
        // straight into a console command template.
        if (c.target == null || !c.targetName.matches("[A-Za-z0-9_]{3,16}")) {
            plugin.msg(staff, "&cTarget identity is missing or invalid.");
            return;
        }
        // A selection like "TEMPBAN@7d" splits into the action TEMPBAN and the token 7d; every
        // other selection keeps an empty token and a null duration.
        String action = selected.startsWith("TEMPBAN@") ? "TEMPBAN" : selected;
        String token = selected.startsWith("TEMPBAN@") ? selected.substring(8) : "";
        Duration duration = action.equals("TEMPBAN") ? BanDuration.parse(token) : null;
        // The token must both parse and still be among the configured presets, so a preset removed
        // after the menu opened is refused.
        if (action.equals("TEMPBAN") && (duration == null || !BanDuration.allowed(token, plugin.getConfig().getStringList("punishments.tempban-durations")))) {
            plugin.msg(staff, "&cBan length isn't permitted. Select another preset.");
            return;
        }
        Player target = Bukkit.getPlayer(c.target);
        // Warnings and kicks act directly on a connected player, so an offline target stops here
        // before anything is logged.
        if (action.equals("WARNING") || action.equals("KICK")) {
            if (target == null) {
                plugin.msg(staff, "&cPlayer offline. Warnings/kicks require online players.");
                return;
            }
            // The timeline entry is written and saved before the action; if the save fails, the
            // player is neither warned nor kicked.
            c.log(staff.getName(), "Initiated " + action + " against " + c.targetName);
            if (!plugin.cases.persist(c)) {
                plugin.msg(staff, "&cAudit save failed; no action taken.");
                return;
            }
            if (action.equals("WARNING")) {
                target.sendMessage(plugin.color(plugin.getConfig().getString("punishments.warn-message", "&cOfficial warning.")));
                plugin.recordPunishment(staff, c, "WARNING", "Warning delivered to online player");
            } else {
                target.kickPlayer(plugin.color(plugin.getConfig().getString("punishments.kick-message", "Moderation action.")));
                plugin.recordPunishment(staff, c, "KICK", "Player disconnected by moderator");
            }
            return;
        }
        // Unknown actions map to an empty key and return at the next check without any message.
        String s = switch (action) {
            case "BAN" -> "ban-command";
            case "TEMPBAN" -> "tempban-command";
            case "MUTE" -> "mute-command";
            default -> "";
        };
        String key = s;
        if (key.isBlank()) return;
        String template = plugin.getConfig().getString("punishments." + key, "").trim();
        // A blank ban or tempban template falls back to Paper's own ban; a blank mute template has
        // no fallback and is handled below.
        if (template.isEmpty() && (action.equals("BAN") || action.equals("TEMPBAN"))) {
            // Paper's native profile ban is the default. Owners can still
            // replace it with a command template without editing code.
            c.log(staff.getName(), "Requested native " + action + (duration == null ? "" : " for " + token));
            // As with kicks, the audit save has to succeed before any ban is attempted.
            if (!plugin.cases.persist(c)) {
                plugin.msg(staff, "&cAudit save failed; no ban issued.");
                return;
            }
            try {
                OfflinePlayer offline = Bukkit.getOfflinePlayer(c.target);
                String reason = CaseFile.safe(c.reason, 100) + " (case #" + c.id + ")";
                // For BAN the duration is null, which makes the profile ban permanent; a null
                // return is treated as the ban not being created, and nothing is recorded.
                if (offline.ban(reason, duration, "PlayerCare: " + staff.getName()) == null) {
                    plugin.msg(staff, "&cPaper didn't create a ban entry. Check console; no punishment recorded.");
                    return;
                }
                // Only an online target is kicked; an offline one meets the ban the next time they
                // join.
                if (target != null) target.kickPlayer(plugin.color("&cBanned: " + reason));
                plugin.recordPunishment(staff, c, action, action.equals("TEMPBAN") ? "Paper ban length: " + token : "Permanent Paper profile ban");
                plugin.msg(staff, "&a" + (action.equals("TEMPBAN") ? "Timed" : "Permanent") + " ban issued via Paper.");
            } catch (Exception err) {
                plugin.getLogger().warning("Native ban failed on case #" + id + ": " + err.getMessage());
                plugin.msg(staff, "&cPaper ban failed. See the server console; nothing marked completed.");
            }
            return;
        }
        // Only MUTE can reach this point with a blank template.
        if (template.isBlank()) {
            plugin.msg(staff, "&cNo mute command configured. Set punishments.mute-command in config.yml.");
            return;
        }
        // Without a %duration% placeholder a tempban command would drop the chosen length, so such
        // a template is refused.
        if (action.equals("TEMPBAN") && !template.contains("%duration%")) {
            plugin.msg(staff, "&cYour tempban-command needs a %duration% placeholder in config.yml.");
            return;
        }
        // The template must name the player and stay on a single line without semicolons, so
        // exactly one command is dispatched.
        if (!template.contains("%player%") || template.contains("\n") || template.contains("\r") || template.contains(";")) {
            plugin.msg(staff, "&cInvalid command template. Check punishment settings in config.yml.");
            return;
        }
        // Placeholders are filled from the case; for non-tempban actions %duration% becomes empty.
        // A template such as "tempban %player% %duration%" with target Steve and token 7d becomes
        // "tempban Steve 7d".
        String command = template
                .replace("%player%", c.targetName)
                .replace("%case%", "" + c.id)
                .replace("%duration%", token)
                .replace("%reason%", CaseFile.safe(c.reason, 60))
                .strip();
        // A leading slash is removed because dispatchCommand takes the command without it.
        if (command.startsWith("/")) command = command.substring(1);
        c.log(staff.getName(), "Requested external " + action + (duration == null ? "" : " for " + token));
        if (!plugin.cases.persist(c)) {
            plugin.msg(staff, "&cAudit save failed; no command dispatched.");
            return;
        }
        try {
            // Runs as the console. true only means the server accepted the command, not that the
            // external plugin applied it, and this path never calls recordPunishment.
            boolean accepted = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            if (accepted) {
                c.log(staff.getName(), "Server accepted configured command; external plugin result unverified");
                plugin.cases.persist(c);
                plugin.msg(staff, "&eServer accepted the command. Verify the ban/mute in your punishment plugin.");
            } else {
                plugin.msg(staff, "&cPunishment command rejected. No punishment recorded.");
            }
        } catch (Exception err) {
            plugin.getLogger().warning("Punishment command failed case #" + id + ": " + err.getMessage());
            plugin.msg(staff, "&cPunishment command failed; check the server console.");
        }
    }

    /**
     * The title comes from visuals.admin-title and falls back to the built-in text when that key
     * is unset.
     */
    void adminHome(Player p) {
        if (!p.hasPermission("playercare.admin")) return;
        Inventory inv = make(p, plugin.getConfig().getString("visuals.admin-title", "&8✦ &6Administration"), "admin", "", 0, 0);
        put(inv, 10, Material.PAPER, "&eReporting", "&7Report reasons, limits and cooldowns.");
        put(inv, 11, Material.IRON_SWORD, "&cModeration", "&7Staff actions and case investigations.");
        put(inv, 12, Material.EMERALD, "&6Rewards", "&7Direct prizes and optional Care Credits.");
        put(inv, 13, Material.CHEST_MINECART, "&6Edit the Reward Shop", "&7Add, edit, move or disable offers.", "&7All from in-game - no YAML needed.", "&eClick to manage the shop.");
        put(inv, 14, Material.PAINTING, "&bAppearance", "&7Menu sounds and appearance guidance.");
        put(inv, 15, Material.BELL, "&aNotifications", "&7Staff alerts and Discord.");
        put(inv, 16, Material.HOPPER, "&dAdvanced", "&7Evidence, storage and reload.");
        show(p, inv);
    }

    /**
     * Returns offer ids that pass validOfferId and are not listed as deleted, or an empty list
     * when there is no shop section.
     */
    private List<String> allShopIds() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
        if (section == null) return List.of();
        Set<String> removed = new HashSet<>(plugin.getConfig().getStringList("rewards.care-credits.deleted-shop-items"));
        List<String> ids = new ArrayList<>();
        for (String id : section.getKeys(false)) if (ShopPolicy.validOfferId(id) && !removed.contains(id)) ids.add(id);
        List<String> order = plugin.getConfig().getStringList("rewards.care-credits.shop-order");
        // Sorts by position in shop-order, with unlisted ids pushed to the end. List.sort is
        // stable, so those keep their config order: with order [b, a] and ids [a, c, b], the
        // result is [b, a, c].
        ids.sort(Comparator.comparingInt(id -> {
            int index = order.indexOf(id);
            return index < 0 ? Integer.MAX_VALUE : index;
        }));
        return ids;
    }
}
