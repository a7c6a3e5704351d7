/*
 * Builds the chest menus for a reporter's own case, the staff landing page, tools and profile
 * pages, the suggestion inbox with its detail and delete screens, and the staff case page. Every
 * screen runs the same steps: a permission or ownership check, make() with a screen key, text
 * extra, page and id, slot fills through put(), then show(). Case and suggestion data come from
 * plugin.cases and plugin.suggestions. Visibility is filtered through plugin.visibleToStaff or
 * plugin.canViewCase. Slot-to-id links for clickable entries are recorded in the Page holder's
 * caseSlots map.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

/**
 * Every screen reaches stores, config flags, permission helpers and date formatting through the
 * plugin field.
 */
final class CareMenus implements Listener {
    private final PlayerCarePlugin plugin;

    /**
     * Maps a filter key to a list of cases, starting from every case the player may see. Any
     * unknown key returns that whole visible list unchanged.
     */
    private List<CaseFile> getFiltered(Player p, String filter) {
        // Visibility is applied before any filter, so no branch built on base can show a case
        // hidden from this staff member.
        List<CaseFile> base = plugin.cases.all().stream().filter(c -> plugin.visibleToStaff(p, c)).toList();
        return switch (filter) {
            // Only open, reopen, urgent and unassigned are passed through urgentFirst. The other
            // filters keep the order that cases.all() returns.
            case "open" -> plugin.cases.urgentFirst(base.stream().filter(CaseFile::active).toList());
            case "reopen" -> plugin.cases.urgentFirst(base.stream()
                    .filter(c -> c.reopenRequested && !c.active()).toList());
            // A staff member without the senior permission gets an empty list here, not a filtered
            // one.
            case "escalated" -> p.hasPermission("playercare.senior")
                    ? base.stream().filter(c -> c.seniorOnly).toList() : List.of();
            case "mine" -> base.stream().filter(c -> CaseWorkflowPolicy.assignedTo(c, p.getUniqueId())).toList();
            case "urgent" -> plugin.cases.urgentFirst(base.stream().filter(c -> c.active() && c.priority == CaseFile.Priority.URGENT).toList());
            case "unassigned" -> plugin.cases.urgentFirst(base.stream().filter(c -> c.active() && c.handler == null).toList());
            // Closed cases with a pending reopen request are left out here, so they only appear
            // under the reopen filter.
            case "closed" -> base.stream().filter(c -> !c.active() && !c.reopenRequested).toList();
            case "bugs" -> base.stream().filter(CaseWorkflowPolicy::needsBugAttention).toList();
            // Search skips base and queries the store with the player's saved term, or an empty
            // term when none is stored. Visibility is then applied again so search results obey
            // the same rule.
            case "search" -> plugin.cases.find(plugin.searchTerms.getOrDefault(p.getUniqueId(), "")).stream()
                    .filter(c -> plugin.visibleToStaff(p, c)).toList();
            default -> base;
        };
    }

    /**
     * The reporter's own view of a case. It needs no staff permission, only a reporter UUID that
     * matches.
     */
    void myCase(Player p, int id) {
        CaseFile c = plugin.cases.get(id);
        // A missing id and someone else's case get the same message, so the reply does not tell
        // the caller which case occurred.
        if (c == null || !p.getUniqueId().equals(c.reporter)) { plugin.msg(p, "&cYou cannot view that case."); return; }
        Inventory inv = make(p, "&8✦ &bMy Case #" + id, "my-case", "", 0, id);
        put(inv, 13, c.kind == CaseFile.Kind.BUG ? Material.WRITABLE_BOOK : Material.PAPER,
                "&fCase #" + id,
                "&7Reason: &f" + shrink(c.reason, 44),
                "&7Status: &f" + caseState(c),
                "&7Submitted: &f" + plugin.format(c.createdAt),
                "&7Description: &f" + shrink(c.description, 42));
        // The unread state changes the icon, the title and the hint line together. All three read
        // hasUnreadStaffReplies when the menu is built.
        put(inv, 22, c.hasUnreadStaffReplies() ? Material.BELL : Material.BOOK,
                c.hasUnreadStaffReplies() ? "&6✦ NEW STAFF REPLY - OPEN CONVERSATION" : "&bConversation",
                "&7Messages: &f" + c.replies.size(),
                c.hasUnreadStaffReplies()
                        ? "&eClick to read and clear unread notification."
                        : "&eClick to read all messages.");
        // The evidence button appears unless the config key is explicitly false, because a missing
        // key defaults to true.
        if (plugin.getConfig().getBoolean("evidence-links.enabled", true)) put(inv, 24, Material.SPYGLASS,
                "&bAdd Evidence Link", "&7Optional screenshot/video link for staff.",
                "&7Links attached: &f" + c.evidenceLinks.size(), "&eClick to attach privately.");
        // Slot 4 is filled only while staff are waiting on the reporter. Otherwise the slot is
        // left alone.
        if (c.awaitingInfo) put(inv, 4, Material.YELLOW_WOOL, "&eStaff Need More Details!",
                "&7A moderator requested more information.", "&7Use Send Follow-up to answer.");
        put(inv, 30, Material.WRITABLE_BOOK, "&aSend Follow-up", "&7Add details for the staff reviewing", "&7your report. Only staff can read it.");
        // The request button needs both the workflow rule and the config switch, and the switch
        // defaults to on.
        if (CaseWorkflowPolicy.canRequestReopen(c) && plugin.getConfig().getBoolean("reopen.player-requests-enabled", true)) put(inv, 32, Material.CLOCK, "&eRequest Case Reopen", "&7Send staff a request to reconsider", "&7this closed case. Staff decide whether to reopen.");
        // This marker goes into the same slot 32 after the request button, so when both conditions
        // hold it is the last item written there.
        if (c.reopenRequested) put(inv, 32, Material.PURPLE_WOOL, "&dReopen Requested", "&7Waiting for a moderator to review.");
        // The reward tile shows only when rewards exist, this case's reward is approved and it is
        // not yet claimed. The hint line depends on whether delivery is automatic.
        if (plugin.anyRewards() && c.rewardApproved && !c.rewardClaimed)
            put(inv, 31, Material.EMERALD, "&6✦ Reward Approved!",
                    plugin.autoRewardsEnabled() ? "&7Will be delivered automatically." : "&eClick to visit Rewards and claim.");
        show(p, inv);
    }

    /** Staff landing page, chosen by the staff member's start screen setting. */
    void staffHome(Player p) {
        // Players without the staff permission get no menu and no message.
        if (!p.hasPermission("playercare.staff")) return;
        String start = plugin.staffStart(p.getUniqueId());
        // Any stored start value other than dashboard or mine falls back to the open list on page
        // 0.
        if (start.equals("dashboard")) staffDashboard(p);
        else listCases(p, start.equals("mine") ? "mine" : "open", 0);
    }

    /** Small settings panel for staff-only options. */
    void staffTools(Player p) {
        if (!p.hasPermission("playercare.staff")) return;
        Inventory inv = make(p, "&8✦ &cStaff Tools", "staff", "", 0, 0);
        // Both toggle tiles read the player's current setting each time the menu is built, so
        // reopening the menu shows the state after a click.
        put(inv, 10, plugin.staffChatEnabled(p) ? Material.LIME_DYE : Material.GRAY_DYE,
                "&dStaff Chat: " + (plugin.staffChatEnabled(p) ? "&aON" : "&cOFF"),
                "&7Speak privately with online staff.", "&eClick to toggle, or use /sc", "&7/sc <message> sends one private line.");
        put(inv, 12, Material.PLAYER_HEAD, "&bMy Staff Profile", "&7Private overview of your case work.", "&7Reports handled, bugs and responses.");
        put(inv, 14, Material.KNOWLEDGE_BOOK, "&eUsing PlayerCare", "&7Help with this plugin's commands and menus.");
        put(inv, 16, Material.WRITABLE_BOOK, "&a" + p.getName() + "'s Notepad",
                "&7Private, named reminders; not case evidence.");
        // The alert colours are inverted against the mute flag: muted shows a gray OFF, unmuted
        // shows a lime ON.
        put(inv, 20, plugin.muted(p) ? Material.GRAY_DYE : Material.LIME_DYE,
                "&bStaff Alerts: " + (plugin.muted(p) ? "&cOFF" : "&aON"), "&7Click to toggle notifications.");
        put(inv, 24, Material.CLOCK, "&bStart Screen: &f" + plugin.staffStart(p.getUniqueId()),
                "&7Choose Dashboard / Incoming / Mine.");
        put(inv, 22, Material.BARRIER, "&cBack to Dashboard");
        show(p, inv);
    }

    /** Staff-only profile page; another staff member's profile is only reachable from a case they handle. */
    void staffProfile(Player p) { staffProfile(p, p.getUniqueId(), 0); }

    /**
     * A staff member can always open their own profile. Another member's profile opens only with a
     * positive fromCase that exists, is handled by that subject, and which the viewer may view.
     * For example, opening B's profile from case 12 works when case 12's handler is B, and returns
     * silently when its handler is C.
     */
    void staffProfile(Player viewer, UUID subject, int fromCase) {
        if (!viewer.hasPermission("playercare.staff") || subject == null) return;
        // With no case to anchor the request, any foreign subject is refused before a case lookup
        // is made.
        if (!subject.equals(viewer.getUniqueId()) && fromCase <= 0) return;
        if (!subject.equals(viewer.getUniqueId())) {
            CaseFile source = plugin.cases.get(fromCase);
            if (source == null || !subject.equals(source.handler)
                    || !plugin.canViewCase(viewer, source)) return;
        }
        // Counts include only cases this viewer may see, so two staff members looking at the same
        // profile can see different totals.
        List<CaseFile> handled = plugin.cases.all().stream()
                .filter(c -> subject.equals(c.handler) && plugin.visibleToStaff(viewer, c)).toList();
        long active = handled.stream().filter(CaseFile::active).count();
        // Closed is every handled case that is not active, whatever its final state.
        long closed = handled.size() - active;
        long playerReports = handled.stream().filter(c -> c.kind == CaseFile.Kind.PLAYER).count();
        long bugs = handled.stream().filter(c -> c.kind == CaseFile.Kind.BUG).count();
        // Confirmed counts only player cases, and fixed counts only bug cases in RESOLVED, so
        // neither total mixes the two kinds.
        long confirmed = handled.stream().filter(c -> c.kind == CaseFile.Kind.PLAYER
                && c.state == CaseFile.State.CONFIRMED).count();
        long fixed = handled.stream().filter(c -> c.kind == CaseFile.Kind.BUG
                && c.state == CaseFile.State.RESOLVED).count();
        // For someone else, the name comes from the first handled case with a non-blank
        // handlerName. It falls back to Staff member when none exists, including when handled is
        // empty.
        String name = subject.equals(viewer.getUniqueId()) ? viewer.getName()
                : handled.stream().map(c -> c.handlerName).filter(v -> !v.isBlank()).findFirst().orElse("Staff member");
        // The subject UUID travels as the text extra and fromCase as the id, so the page keeps
        // what it needs to return to the source case.
        Inventory inv = make(viewer, "&8✦ &bStaff: " + name, "staff-profile",
                subject.toString(), 0, fromCase);
        Page page = (Page) inv.getHolder();
        put(inv, 4, Material.PLAYER_HEAD, "&b" + name, "&7Staff moderation profile.",
                "&7Only cases you may access are counted.", "&7No public rankings or private reporter messages.");
        staffHead(inv, 4, subject);
        put(inv, 10, Material.NAME_TAG, "&eAssigned Cases: &f" + handled.size(), "&7From retained and accessible case files.");
        put(inv, 12, Material.CLOCK, "&eCurrently Active: &f" + active, "&7Open or under review.");
        put(inv, 14, Material.LIME_WOOL, "&aCompleted: &f" + closed, "&7Closed cases of any outcome.");
        put(inv, 16, Material.WRITABLE_BOOK, "&dResults",
                "&7Player cases: &f" + playerReports,
                "&7Confirmed findings: &f" + confirmed,
                "&7Bug cases: &f" + bugs,
                "&7Bugs marked fixed: &f" + fixed);
        // Up to three cases fill slots 19 to 21, taken from the start of handled in the order the
        // store returned them.
        int[] recentSlots = {19, 20, 21};
        for (int j = 0; j < Math.min(recentSlots.length, handled.size()); j++) {
            // Each case id is stored against its slot so the tile can be linked back to a case.
            CaseFile c = handled.get(j); int slot = recentSlots[j]; page.caseSlots.put(slot, c.id);
            put(inv, slot, c.kind == CaseFile.Kind.BUG ? Material.WRITABLE_BOOK : Material.PAPER,
                    "&bRecent Case #" + c.id, "&7" + (c.kind == CaseFile.Kind.BUG ? "Bug report" : "Player report"),
                    "&7Status: &f" + caseState(c), "&7Topic: &f" + shrink(c.reason, 30),
                    "&eClick to open this case.");
        }
        // The empty-state tile uses slot 20 only when no case tiles were placed, so the two never
        // share a slot.
        if (handled.isEmpty()) put(inv, 20, Material.KNOWLEDGE_BOOK, "&7No assigned cases yet",
                "&7Statistics appear as this staff", "&7member works on cases.");
        // A positive fromCase means the page was opened from a case, so the back button names the
        // case instead of the tools page.
        put(inv, 22, Material.BARRIER, fromCase > 0 ? "&cBack to Case" : "&cBack to Staff Tools");
        show(viewer, inv);
    }

    /**
     * Pages through suggestions, pending ones only or archived ones too, with 28 per page laid out
     * in a 7-wide grid.
     */
    void suggestionInbox(Player p, int requestedPage, boolean showArchived) {
        if (!p.hasPermission("playercare.staff")) return;
        List<SuggestionStore.Suggestion> all = plugin.suggestions.all(showArchived);
        // maxPage is a zero-based last index. With 28 items (27/28)=0 gives one page, with 29 it
        // gives 1. With no items Java integer division turns -1/28 into 0.
        int perPage = 28; int maxPage = Math.max(0, (all.size() - 1) / perPage);
        // Clamps the requested page into 0..maxPage, so a stale or negative page number still
        // renders a valid page.
        int page = Math.max(0, Math.min(requestedPage, maxPage));
        Inventory inv = make(p, "&8✦ &aServer Suggestions", "suggestion-inbox",
                showArchived ? "all" : "new", page, 0);
        Page holder = (Page) inv.getHolder();
        // The shown total is a ceiling division with a floor of 1, so an empty inbox reads page 1
        // / 1.
        put(inv, 4, org.bukkit.Material.HOPPER, "&aCommunity Suggestion Box",
                "&7Pending ideas: &f" + plugin.suggestions.unreadCount(),
                "&7Page: &f" + (page + 1) + " &7/ &f" + Math.max(1, (all.size() + perPage - 1) / perPage),
                "&7Suggestions are not reports or reward claims.");
        for (int i = page * perPage; i < Math.min(all.size(), (page + 1) * perPage); i++) {
            SuggestionStore.Suggestion s = all.get(i); int ix = i - page * perPage;
            // Maps the index on the page to inner slots, seven per row starting at slot 10: ix 0
            // goes to 10, ix 6 to 16, ix 7 to 19 and ix 27 to 43. Columns 0 and 8 stay free.
            int slot = 10 + (ix / 7) * 9 + (ix % 7);
            // caseSlots stores suggestion ids on this screen, not case ids.
            holder.caseSlots.put(slot, s.id());
            put(inv, slot, s.archived() ? org.bukkit.Material.GRAY_DYE : org.bukkit.Material.WRITABLE_BOOK,
                    "&bSuggestion #" + s.id() + (s.archived() ? " &8(Archived)" : ""), "&7By: &f" + s.name(),
                    "&7Sent: &f" + plugin.format(s.createdAt()), "&7" + shrink(s.message(), 38),
                    "&eClick to read the full idea.");
        }
        if (all.isEmpty()) put(inv, 22, org.bukkit.Material.KNOWLEDGE_BOOK,
                "&aNo suggestions to review", "&7Players can submit ideas from /care.");
        put(inv, 48, showArchived ? org.bukkit.Material.LIME_DYE : org.bukkit.Material.CLOCK,
                showArchived ? "&aViewing All (Including Archived)" : "&eViewing Pending Ideas",
                "&eClick to switch between pending and all.");
        if (page > 0) put(inv, 45, org.bukkit.Material.ARROW, "&ePrevious Page");
        // A next arrow appears only while items remain beyond this page: 28 items give no arrow,
        // 29 give one.
        if ((page + 1) * perPage < all.size()) put(inv, 53, org.bukkit.Material.ARROW, "&eNext Page");
        put(inv, 49, org.bukkit.Material.BARRIER, "&cBack to Dashboard");
        show(p, inv);
    }

    /**
     * Opens one suggestion and keeps the inbox filter and page so the back button can return to
     * the same place.
     */
    void suggestionDetail(Player p, int id, boolean showArchived, int returnPage) {
        if (!p.hasPermission("playercare.staff")) return;
        SuggestionStore.Suggestion s = plugin.suggestions.get(id);
        // If the suggestion is gone, the player is told and sent back to the inbox at the same
        // page and filter.
        if (s == null) { plugin.msg(p, "&eSuggestion is no longer available."); suggestionInbox(p, returnPage, showArchived); return; }
        Inventory inv = make(p, "&8✦ &aSuggestion #" + id, "suggestion-detail",
                showArchived ? "all" : "new", returnPage, id);
        List<String> body = new ArrayList<>();
        body.add("&7From: &f" + s.name()); body.add("&7Submitted: &f" + plugin.format(s.createdAt()));
        body.add(s.archived() ? "&8Archived" : "&aPending review");
        // The message is wrapped to 39 characters across at most 10 lines, with a continuation
        // hint when text is left over.
        body.add("&8--------------------------"); body.addAll(wrapText(s.message(), 39, 10));
        put(inv, 13, Material.WRITABLE_BOOK, "&bCommunity Idea #" + id,
                body.toArray(String[]::new));
        // The same tile archives a pending idea or restores an archived one, based on its current
        // flag.
        put(inv, 11, s.archived() ? Material.LIME_WOOL : Material.YELLOW_WOOL,
                s.archived() ? "&aRestore to Inbox" : "&eArchive Suggestion",
                "&7Keep this idea saved for reference.");
        put(inv, 15, Material.RED_DYE, "&cDelete Suggestion",
                "&7Permanently remove this suggestion.", "&eRequires another confirmation.");
        put(inv, 22, Material.BARRIER, "&cBack to Suggestions");
        show(p, inv);
    }

    void suggestionDeleteConfirm(Player p, int id, boolean showArchived, int returnPage) {
        // Unlike the detail screen, a missing suggestion here closes nothing and sends no message;
        // the call just returns.
        if (!p.hasPermission("playercare.staff") || plugin.suggestions.get(id) == null) return;
        Inventory inv = make(p, "&8✦ &cDelete Suggestion?", "suggestion-delete",
                showArchived ? "all" : "new", returnPage, id);
        put(inv, 11, Material.WRITABLE_BOOK, "&eSuggestion #" + id,
                "&7Deletion is permanent.", "&7Archive instead if you may want it later.");
        put(inv, 15, Material.RED_WOOL, "&cDELETE PERMANENTLY", "&7This action cannot be undone.");
        put(inv, 22, Material.BARRIER, "&aCancel and Go Back");
        show(p, inv);
    }

    /** Splits text into lore lines, breaking at a space when one lies past half the width. */
    private List<String> wrapText(String raw, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        // Text is first passed through CaseFile.safe with a limit of 320 before wrapping.
        String remaining = CaseFile.safe(raw, 320);
        while (!remaining.isEmpty() && lines.size() < maxLines) {
            int end = Math.min(width, remaining.length());
            // A break point is searched for only when more text follows this line. The final piece
            // is taken whole.
            if (end < remaining.length()) {
                int space = remaining.lastIndexOf(' ', end);
                // The line breaks at the last space only if that space lies past half the width.
                // With width 39, a space at 30 gives a 30-character line, while a space at 10
                // forces a hard cut at 39 inside a word.
                if (space > width / 2) end = space;
            }
            lines.add("&f" + remaining.substring(0, end));
            // stripLeading drops the space at the break so the next line does not start with it.
            remaining = remaining.substring(end).stripLeading();
        }
        // The hint is added after the limit is reached, so the list can hold maxLines + 1 entries.
        if (!remaining.isEmpty()) lines.add("&7(Click for complete text)");
        return lines;
    }

    /**
     * The staff view of one case, with a tile for each inspection and action area.
     */
    void caseDetail(Player p, int id) {
        if (!p.hasPermission("playercare.staff")) return;
        CaseFile c = plugin.cases.get(id);
        if (c == null) { plugin.msg(p, "&cCase not found."); return; }
        // A staff member who may not view this case gets no message, unlike a missing id.
        if (!plugin.canViewCase(p, c)) return;
        // The case is marked read before the menu is built, so opening the page alone counts as
        // reading it.
        plugin.markCaseRead(p, c);
        Inventory inv = make(p, "&8Case #" + id + " &7| &f" + caseState(c), "case", "", 0, id);
        put(inv, 4, c.kind == CaseFile.Kind.BUG ? Material.WRITABLE_BOOK : Material.PLAYER_HEAD,
                "&fCase #" + c.id + " &8• &e" + (c.kind == CaseFile.Kind.BUG ? "Bug" : "Player"),
                "&7Status: &f" + caseState(c), "&7Priority: &f" + c.priority,
                "&7Reporter: &f" + c.reporterName,
                "&7Target: &f" + (c.target == null ? "N/A" : c.targetName),
                "&7Reason: &f" + shrink(c.reason, 45),
                "&7Details: &f" + shrink(c.description, 45),
                c.seniorOnly ? "&cSenior staff only" : "&7Normal queue",
                c.testCase ? "&cTEST CASE: no actual rewards or sanctions" : "&8Read, claim, then decide.");
        // Slot 7 shows a handler tile only for assigned cases; staffHead then fills it with that
        // handler's head.
        if (c.handler != null) put(inv, 7, Material.PLAYER_HEAD, "&bStaff: &f" + c.handlerName,
                "&7Assigned case handler.", "&eClick to view staff profile.");
        if (c.handler != null) {
            staffHead(inv, 7, c.handler);
        }
        if (c.reopenRequested) put(inv, 6, Material.PURPLE_WOOL, "&d✦ REOPEN REQUESTED ✦",
                "&d" + c.reporterName + " has requested this case be reopened.",
                "&7Previous decision: &f" + caseState(c),
                "&eUse Reopen Case below to return it to review.");
        // The evidence count adds server-side evidence and attached links together.
        put(inv, 10, Material.SPYGLASS, "&bEvidence &7(" + (c.evidence.size() + c.evidenceLinks.size()) + ")",
                "&7Server context and optional links.", "&eClick to inspect.");
        put(inv, 12, Material.CLOCK, "&bTimeline &7(" + c.audit.size() + ")", "&7Audit trail and decisions.", "&eClick to read.");
        put(inv, 14, Material.PAPER, "&bStaff Notes &7(" + c.notes.size() + ")",
                "&eLeft click: read", "&eRight click: write", "&eShift + right click: attach from /pc notepad");
        put(inv, 16, Material.BOOK, "&bConversation &7(" + c.replies.size() + ")",
                "&eLeft click: read", "&eRight click: reply to reporter");
        put(inv, 19, c.kind == CaseFile.Kind.BUG ? Material.WRITABLE_BOOK : Material.PLAYER_HEAD,
                c.kind == CaseFile.Kind.BUG ? "&bBug Description" : "&bPlayer History",
                c.kind == CaseFile.Kind.BUG ? "&7" + shrink(c.description, 45) : "&7Previous reports and verified cases.",
                "&eClick to inspect.");
        put(inv, 21, Material.CHAIN, c.kind == CaseFile.Kind.BUG ? "&bOther Bug Reports" : "&bRelated Reports",
                "&7Avoid duplicate investigations.", "&eClick to review.");
        // The claim tile has three states: claimed by this viewer, claimed by someone else, or
        // unassigned. For someone else's claim, the hint depends on the senior permission.
        boolean mine = p.getUniqueId().equals(c.handler);
        boolean assignedElsewhere = c.handler != null && !mine;
        put(inv, 22, mine ? Material.LIME_WOOL : assignedElsewhere ? Material.GRAY_WOOL : Material.GOLD_BLOCK,
                mine ? "&aCLAIMED BY YOU" : assignedElsewhere ? "&7CLAIMED BY " + c.handlerName : "&6✦ CLAIM CASE ✦",
                "&7Handler: &f" + (c.handlerName.isBlank() ? "Unassigned" : c.handlerName),
                mine ? "&aYou are the assigned moderator." : assignedElsewhere
                        ? (p.hasPermission("playercare.senior") ? "&eSenior: click to reassign."
                        : "&7Only senior staff may reassign.") : "&eCLICK HERE TO TAKE THIS CASE");
        put(inv, 23, Material.REDSTONE_TORCH, "&ePriority: &f" + c.priority, "&7Queue order only, not proof.", "&eClick to cycle (permission required).");
        put(inv, 25, Material.WRITABLE_BOOK, c.awaitingInfo ? "&eWaiting for Reporter"
                : "&bRequest More Info", "&7Ask for missing details.", "&eClick to write a private request.");
        // The punishments tile exists only for player cases. Bug cases leave slot 28 empty.
        if (c.kind == CaseFile.Kind.PLAYER) put(inv, 28, Material.IRON_SWORD, "&cPunishments", "&7Only after a confirmed finding.", "&eClick to choose.");
        put(inv, 30, Material.LECTERN, "&eCASE DECISIONS", "&7Confirm, close, reject or resolve.", "&7All outcomes in one clean menu.", "&eClick to view choices.");
        // The escalation tile is shown unless the config turns it off, and it reads as escalate or
        // return depending on seniorOnly.
        if (plugin.getConfig().getBoolean("escalation.enabled", true)) put(inv, 32,
                c.seniorOnly ? Material.LIME_DYE : Material.REDSTONE_TORCH,
                c.seniorOnly ? "&aReturn to Normal Queue" : "&cEscalate to Senior Staff",
                "&7Changes queue visibility and alerts seniors.", "&eClick to change escalation.");
        // Reopen is offered for any closed case except a bug case whose state is CONFIRMED.
        if (!c.active() && (c.kind == CaseFile.Kind.PLAYER || c.state != CaseFile.State.CONFIRMED)) put(inv, 34, Material.RECOVERY_COMPASS,
                "&eReopen Case", "&7Return this closed case to review.");
        put(inv, 40, Material.BARRIER, "&cBack to Case List", "&7Return to the previous case filter and page.");
        show(p, inv);
    }
}
