/*
 * Builds, once at class load, a read-only table of button display names from compact text rows,
 * keyed first by a layout identity such as player-27 and then by slot number. Lookups return the
 * labeled slots of an identity, a slot's name for a MenuLayoutCatalog screen with a generic
 * fallback, or all identities. A malformed row, a non-numeric slot or any duplicate aborts class
 * initialisation, so a mistake shows up at first use rather than silently.
 */
package uk.beltatra.playercare;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Preview names for menu controls, keyed by layout and logical slot. */
final class MenuButtonLabels {
    /**
     * The outer map keeps the order of the rows and each inner map keeps its row's slot order.
     * Both levels are wrapped unmodifiable, so callers cannot change them.
     */
    private static final Map<String, Map<Integer, String>> LABELS;

    static {
        Map<String, Map<Integer, String>> definitions = new LinkedHashMap<>();
        // Each row reads identity|slot:label;slot:label. For example, reasons-27|20:Custom
        // Reason;22:Back maps reasons-27 to slot 20 named Custom Reason and slot 22 named Back.
        String[] rows = {"player-27|4:Unread Staff Replies;11:Report Player;13:Report Bug;15:Server Suggestions;20:My Rewards;22:Close;23:Resume Draft;24:Updates",
                "report-review-27|11:Report Summary;13:Edit Details;15:Submit Report;20:Evidence Link;22:Back",
                "report-success-27|13:Report Confirmation;15:View My Case;22:Back",
                "reward-centre-27|11:Care Credits Balance;13:Reward History;15:Care Credits Shop;20:Pending Rewards;22:Back",
                "reward-history-27|4:Current Credits;22:Back",
                "credit-shop-27|4:Credits and Page;22:Back",
                "credit-shop-54|4:Credits and Page;45:Previous Page;49:Back;53:Next Page",
                "shop-confirm-27|11:Price and Balance;13:Prize Summary;15:Confirm Purchase;22:Cancel Purchase",
                "targets-27|20:Offline Player;22:Back",
                "targets-54|45:Previous Page;49:Back;50:Offline Player;53:Next Page",
                "reasons-27|20:Custom Reason;22:Back",
                "reasons-54|45:Previous Page;49:Back;50:Custom Reason;53:Next Page",
                "mine-54|4:My Reports Summary;45:Previous Page;49:Back;53:Next Page",
                "staff-list-54|4:Case List Filter;45:Previous Page;46:Cycle Queue;47:Bug Reports;48:Unassigned Cases;49:Back;50:Search Cases;51:Staff Workspace;52:Senior or Closed Cases;53:Next Page",
                "my-case-54|4:Case Summary;13:Status;22:Conversation;24:Add Evidence;30:Send Reply;31:Rewards;32:Request Reopening;49:Back",
                "dashboard-45|11:Active Cases;13:Urgent Cases;15:My Cases;20:Unassigned Cases;22:Bug Reports;24:Staff Workspace;30:Reopen Requests;31:Server Suggestions;32:Escalated Cases;40:Close",
                "staff-27|10:Staff Chat;12:Staff Profile;14:Staff Guide;16:Personal Notepad;20:Staff Alerts;22:Back;24:Start Screen",
                "staff-profile-27|4:Profile Overview;10:Assigned Cases;12:Active Cases;14:Completed Cases;16:Verified Outcomes;22:Back",
                "staff-guide-54|10:Your Inbox;11:Opening and Claiming;12:Evidence and Timeline;13:Related Reports;14:Messages and Replies;15:Report Priorities;16:Report Outcomes;19:Punishment Actions;20:Reporter Rewards;21:Your Staff Notepad;22:Shortcuts;23:Staff Preferences;24:Backups;25:Extra Evidence;40:Back to Staff;49:Back",
                "staff-notepad-54|4:Create Note;49:Back",
                "case-45|4:Case Overview;6:Reopen Request;7:Case Handler Profile;10:Evidence;12:Timeline;14:Staff Notes;16:Conversation;19:Player or Bug Details;21:Related Cases;22:Claim Case;23:Change Priority;25:Request Information;28:Punishments;30:Case Decisions;32:Escalation;34:Reopen Case;40:Back to Cases",
                "case-outcomes-27|4:Case Status;11:Confirm or Resolve;13:Insufficient Evidence;15:False Report or Not a Bug;20:Mark Duplicate;22:Back;24:Approve Reward (Manual Mode)",
                "notepad-attach-54|4:Attach Note Guide;49:Back to Case",
                "profile-54|4:Player Profile;45:Previous Page;49:Back to Case;53:Next Page",
                "detail-54|4:Case Detail Summary;45:Previous Page;49:Back to Case;53:Next Page",
                "evidence-entry-27|13:Full Entry;15:Show Full Entry Privately;22:Back",
                "suggestion-inbox-54|4:Suggestion Summary;45:Previous Page;48:Toggle Archived Filter;49:Back;53:Next Page",
                "suggestion-detail-27|11:Archive or Restore;13:Suggestion Text;15:Delete Suggestion;22:Back",
                "suggestion-delete-27|11:Warning;15:Confirm Delete;22:Cancel",
                "related-54|4:Related Case Summary;45:Previous Page;48:Unlink Case;49:Back to Case;53:Next Page",
                "link-confirm-27|11:Proposed Link;15:Confirm Link;22:Cancel",
                "punishments-54|13:Target and Case;19:Warning;21:Kick;23:Permanent Ban;25:Temporary Ban;30:Mute;32:Record External Punishment;49:Back to Case",
                "punish-durations-27|4:Ban Length Guide;22:Back",
                "punish-confirm-54|13:Punishment Summary;22:Apply Action;24:Cancel;49:Back",
                "confirm-27|13:Action Summary;20:Confirm;22:Back;24:Cancel",
                "admin-27|10:Reporting Settings;11:Moderation Settings;12:Rewards Settings;13:Edit Shop;14:Appearance Settings;15:Notifications Settings;16:Advanced Settings;22:Close",
                "shop-manager-54|4:Market Overview;45:Previous Page;46:Create Shop Item;47:Enable Starter Pack;49:Back;53:Next Page",
                "shop-item-edit-27|10:Name;11:Price;12:Material;13:Quantity;14:Description;15:Available Toggle;16:Delivery Type;19:Stock;20:Purchase Limit;21:Move Earlier;22:Back;23:Move Later;24:Console Command;25:Delete Offer",
                "shop-delete-27|11:Delete Confirmation;15:Delete Product;22:Cancel",
                "admin-reporting-27|10:Edit Report Reasons;11:Global Cooldown;12:Reports per Target;13:Target Cooldown;14:Rolling Window;15:Evidence Attachments;22:Back",
                "admin-moderation-27|10:Punishment Actions;11:Suggest Related Reports;12:Senior Escalation;13:Urgent Reminder;14:Temporary Ban Presets;15:Overdue Reminders;22:Back",
                "admin-rewards-27|10:Master Rewards;11:Payout Type;12:Credits per Case;13:Care Credits Shop;14:24h Credit Limit;15:Edit Shop Offers;16:Automatic Rewards;22:Back",
                "admin-appearance-27|10:GUI Sounds;11:Change Icons and Names;12:Edit Menu Layouts;22:Back",
                "admin-notifications-27|10:Staff In-Game Alerts;11:Player Status Alerts;12:Staff Join Summary;13:Quiet Mode;14:Discord Webhook Alerts;15:Test Discord;16:Webhook Status;22:Back",
                "admin-advanced-27|10:Chat Evidence;11:Block Evidence;12:PvP Evidence;13:Closed-Case Cleanup;14:Reload Configuration;15:Create Safe Test Case;16:Create Backup;22:Back",
                "admin-reasons-27|2:Add Reason;6:Import Recommended Reasons;18:Previous Page;22:Back;26:Next Page",
                "admin-ban-presets-27|4:Ban Length Settings;22:Back"};
        for (String row : rows) {
            // The limit of 2 splits only on the first bar, so any later bar would stay inside the
            // entries part instead of creating a third field.
            String[] identityAndEntries = row.split("\\|", 2);
            // A row with no bar produces a single-element array, meaning no entries follow the
            // identity.
            if (identityAndEntries.length != 2) throw new IllegalStateException("Malformed preview row: " + row);
            Map<Integer, String> entries = new LinkedHashMap<>();
            // Labels must not contain a semicolon because it separates entries. A colon inside a
            // label is fine, because the pair split below stops at the first colon.
            for (String entry : identityAndEntries[1].split(";")) {
                String[] pair = entry.split(":", 2);
                if (pair.length != 2) throw new IllegalStateException("Malformed preview label: " + entry);
                // A non-numeric slot throws NumberFormatException. Like the IllegalStateExceptions
                // here, it fails static initialisation, leaving the class unusable with
                // ExceptionInInitializerError and then NoClassDefFoundError on later use.
                int slot = Integer.parseInt(pair[0]);
                // Map.put returns the previous value, so a non-null result means the same slot
                // appeared twice in one row.
                if (entries.put(slot, pair[1]) != null) throw new IllegalStateException("Duplicate label slot: " + row);
            }
            // The same check one level up: without it, a second row with the same identity would
            // silently replace the earlier one.
            if (definitions.put(identityAndEntries[0], Collections.unmodifiableMap(entries)) != null) {
                throw new IllegalStateException("Duplicate layout labels: " + identityAndEntries[0]);
            }
        }
        // The field is assigned only after every row has parsed, so it is never seen half-filled.
        LABELS = Collections.unmodifiableMap(definitions);
    }

    private MenuButtonLabels() {}

    /**
     * An unknown identity yields an empty set rather than null. Either way, the returned key set
     * cannot be modified.
     */
    static Set<Integer> labeledSlots(String menuIdentity) { return LABELS.getOrDefault(menuIdentity, Map.of()).keySet(); }

    static String name(MenuLayoutCatalog.Screen screen, int logicalSlot) {
        // The lookup uses the screen's key, which must equal a row identity. An unknown screen or
        // an unlabeled slot gets a generic name; for example, slot 7 becomes Control in slot 7.
        return LABELS.getOrDefault(screen.key(), Map.of()).getOrDefault(logicalSlot, "Control in slot " + logicalSlot);
    }

    /** Returns the menu identities that have preview labels. */
    static Set<String> variants() { return LABELS.keySet(); }
}
