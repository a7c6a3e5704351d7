/*
 * Handles every click in the plugin's chest menus and turns each click into the next screen or
 * plugin action. Each menu's top inventory is held by a Page, which records the screen id and the
 * slot maps built when the screen was drawn. onClick cancels the click, checks that it landed in
 * that top inventory, and maps the slot back through any custom layout. It then dispatches on the
 * screen id, either inline or through a per-screen helper. Case, reward, shop, notepad and
 * suggestion data are all read and changed through the plugin instance.
 */
package uk.beltatra.playercare;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Must be registered as an event listener for onClick to run; its state is the plugin reference
 * plus whatever each open Page carries.
 */
final class CareMenus implements Listener {
    /**
     * Source of config, case storage, permissions checks, chat prompts and messaging for every
     * branch below.
     */
    private final PlayerCarePlugin plugin;

    /** Cancels clicks in plugin menus and routes each click to the action of the open screen. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks by non-players and clicks in inventories not held by a Page are left alone, so
        // other plugins' and vanilla menus keep working.
        if (!(event.getWhoClicked() instanceof Player p) || !(event.getView().getTopInventory().getHolder() instanceof Page page)) return;
        // The cancel comes before the slot check, so clicks in the player's own inventory below an
        // open menu are blocked too and items cannot be shift-moved into it.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        int size = event.getView().getTopInventory().getSize();
        // Raw slots number the top inventory first, from 0 to size - 1. Negative slots (outside
        // the window) and slots in the player's inventory stop here after being cancelled.
        if (slot < 0 || slot >= size) return;
        // Layout screens work on raw slots; every other screen maps the clicked slot back through its saved layout.
        if (!page.id.equals("layout-editor") && !page.id.equals("layout-select")) {
            ItemStack clicked = event.getView().getTopInventory().getItem(slot);
            // Empty slots and items that isFrame accepts do nothing.
            if (clicked == null || isFrame(clicked)) return;
            // A slot whose item was moved away and that holds nothing else is ignored.
            if (page.movedOriginalSlots.contains(slot) && !page.layoutClickSlots.containsKey(slot)) return;
            // layoutClickSlots maps a displayed slot to the slot the button was designed for. If
            // an admin moved the slot-22 back button to slot 26, a click on 26 becomes 22.
            // Unmapped slots keep their own number.
            slot = page.layoutClickSlots.getOrDefault(slot, slot);
        }
        // Unknown screen ids match no case, so the click is only cancelled.
        switch (page.id) {
            // Only a shift+right click sets the third argument; plain shift or right clicks pass
            // false.
            case "player" -> clickPlayer(p, slot, event.isShiftClick() && event.isRightClick());
            // The prompt key for slot 13 depends on the current draft: a BUG draft asks with
            // "bug", and any other draft, or no draft, asks with "description". Slot 20 works only
            // while evidence links are enabled, which is the default when the key is missing.
            case "report-review" -> { if (slot == 13) plugin.ask(p, plugin.draft(p) != null && plugin.draft(p).kind == CaseFile.Kind.BUG ? "bug" : "description", 0, "Add extra details about what happened:"); else if (slot == 15) plugin.confirmDraft(p); else if (slot == 20 && plugin.getConfig().getBoolean("evidence-links.enabled", true)) plugin.ask(p, "evidence-draft", 0, "Optional HTTPS screenshot/video link (approved sites only):"); else if (slot == 22) playerHome(p); }
            case "report-success" -> { if (slot == 15) myCase(p, page.caseId); else if (slot == 22) playerHome(p); }
            // If every reward feature is off, any click returns home instead of opening an empty
            // centre. Claiming by hand (slot 20) is offered only when rewards are not automatic.
            case "reward-centre" -> { if (!plugin.anyRewards()) { playerHome(p); return; } if (slot == 13) rewardHistory(p); else if (slot == 15 && plugin.creditShopEnabled()) creditShop(p); else if (slot == 20 && !plugin.autoRewardsEnabled()) rewardClaim(p); else if (slot == 22) playerHome(p); }
            case "reward-history" -> { if (slot == 22) rewards(p); }
            // A case slot opens only if the case still exists and the viewer may see it. The back
            // button returns to the case the profile was opened from (caseId > 0) or else to staff
            // tools.
            case "staff-profile" -> { if (!p.hasPermission("playercare.staff")) break; if (page.caseSlots.containsKey(slot)) { CaseFile c = plugin.cases.get(page.caseSlots.get(slot)); if (c != null && plugin.canViewCase(p, c)) caseDetail(p, c.id); } else if (slot == 22) { if (page.caseId > 0) caseDetail(p, page.caseId); else staffTools(p); } }
            // "Next" is live only on a full 54-slot page. The back button sits at 22 in a 27-slot
            // menu and at 49 in a 54-slot one.
            case "credit-shop" -> { if (!plugin.creditShopEnabled()) { rewards(p); return; } if (page.shopSlots.containsKey(slot)) shopConfirm(p, page.shopSlots.get(slot), page.page); else if (slot == 45 && page.page > 0) creditShop(p, page.page - 1); else if (slot == 53 && event.getView().getTopInventory().getSize() == 54) creditShop(p, page.page + 1); else if (slot == (event.getView().getTopInventory().getSize() == 27 ? 22 : 49)) rewards(p); }
            // The flag is set before re-reading config, so repeat clicks on 15 do nothing on this
            // screen. The purchase goes ahead only if the live cost and fingerprint still equal
            // the values quoted when the screen opened. Otherwise the shop reopens with the new
            // price.
            case "shop-confirm" -> { if (!plugin.creditShopEnabled()) { rewards(p); return; } if (slot == 15 && !page.shopPurchaseSubmitted) { page.shopPurchaseSubmitted = true; ConfigurationSection verified = plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items"); if (verified == null || verified.getInt(page.filter + ".cost", 0) != page.quotedShopPrice || !shopFingerprint(verified, page.filter).equals(page.quotedShopFingerprint)) { plugin.msg(p, "&eThis offer changed. Please review the new price before buying."); creditShop(p, page.page); } else redeemShop(p, page.filter, page.page); } else if (slot == 22) creditShop(p, page.page); }
            // A listed player is looked up again by UUID, so one who logged off after the list was
            // drawn gets an error instead of being selected. The offline-name prompt moves from 20
            // to 50 in the larger layout.
            case "targets" -> { if (page.targetSlots.containsKey(slot)) { UUID id = page.targetSlots.get(slot); Player target = Bukkit.getPlayer(id); if (target != null) plugin.selectTarget(p, id, target.getName()); else plugin.msg(p, "&cPlayer disconnected. Try again."); } else if (slot == (event.getView().getTopInventory().getSize() == 27 ? 20 : 50)) plugin.ask(p, "target", 0, "Type the username of an offline player:"); else if (slot == 45 && page.page > 0) targetPicker(p, page.page - 1); else if (slot == 53 && event.getView().getTopInventory().getSize() == 54) targetPicker(p, page.page + 1); else if (slot == (event.getView().getTopInventory().getSize() == 27 ? 22 : 49)) playerHome(p); }
            case "reasons" -> clickReasons(p, page, slot);
            case "mine" -> clickList(p, page, slot, false);
            // Slot 24 depends on the same evidence-links setting as the report review screen, and
            // slot 31 shows rewards only when some reward feature is on.
            case "my-case" -> { if (slot == 22) detailList(p, "reporter-replies", page.caseId, 0); else if (slot == 30) plugin.ask(p, "player-reply", page.caseId, "Send additional information to staff:"); else if (slot == 24 && plugin.getConfig().getBoolean("evidence-links.enabled", true)) plugin.ask(p, "evidence-case", page.caseId, "Paste a supported HTTPS screenshot/video link:"); else if (slot == 31 && plugin.anyRewards()) rewards(p); else if (slot == 32) plugin.requestReopen(p, page.caseId); else if (slot == 49) myReports(p, 0); }
            case "staff" -> clickStaff(p, slot);
            case "staff-list" -> clickList(p, page, slot, true);
            case "case" -> clickCaseScreen(p, page.caseId, slot, event.isRightClick(), event.isShiftClick());
            case "case-outcomes" -> clickCaseOutcomes(p, page.caseId, slot);
            case "staff-guide" -> { if (slot == 40 || slot == 49) staffTools(p); }
            // Index -1 is passed when opening the editor from the picker. "Next" at 53 has no
            // upper bound here; layoutSelect gets page + 1 as is.
            case "layout-select" -> { if (!p.hasPermission("playercare.admin")) return; if (page.editorScreenSlots.containsKey(slot)) layoutEditor(p, page.editorScreenSlots.get(slot), -1); else if (slot == 45 && page.page > 0) layoutSelect(p, page.page - 1); else if (slot == 53) layoutSelect(p, page.page + 1); else if (slot == 49) adminCategory(p, "admin-appearance"); }
            case "layout-editor" -> clickLayoutEditor(p, page, slot, event.isShiftClick());
            // Only shift+right click deletes a note, so an ordinary click cannot lose one. The
            // notepad is redrawn after deletion so later slots map to the shifted note indexes.
            case "staff-notepad" -> { if (!p.hasPermission("playercare.staff")) return; if (slot == 49) staffTools(p); else if (slot == 4) plugin.ask(p, "staff-notepad-title", 0, "NOTEPAD (1/2) - Enter the TITLE only. Example: Spawn investigation"); else if (page.suggestionSlots.containsKey(slot)) { if (event.isShiftClick() && event.isRightClick()) { int noteIndex = page.suggestionSlots.get(slot); if (plugin.staffNotepad.remove(p.getUniqueId(), noteIndex)) { plugin.msg(p, "&eNote deleted."); staffNotepad(p); } else plugin.msg(p, "&cCould not delete note."); } } }
            // For link confirmation, filter carries the other case's id as text.
            case "link-confirm" -> { if (slot == 15) plugin.linkCase(p, plugin.cases.get(page.caseId), plugin.cases.get(Integer.parseInt(page.filter))); else if (slot == 22) relatedCases(p, page.caseId, 0); }
            // The escalated list needs the senior permission; other tiles need none beyond
            // reaching this screen.
            case "dashboard" -> { if (slot == 24) staffTools(p); else if (slot == 11) listCases(p, "open", 0); else if (slot == 13) listCases(p, "urgent", 0); else if (slot == 15) listCases(p, "mine", 0); else if (slot == 20) listCases(p, "unassigned", 0); else if (slot == 22) listCases(p, "bugs", 0); else if (slot == 30) listCases(p, "reopen", 0); else if (slot == 31) suggestionInbox(p, 0, false); else if (slot == 32 && p.hasPermission("playercare.senior")) listCases(p, "escalated", 0); else if (slot == 40) p.closeInventory(); }
            case "related" -> { if (!p.hasPermission("playercare.staff")) return; if (page.caseSlots.containsKey(slot)) caseDetail(p, page.caseSlots.get(slot)); else if (page.suggestionSlots.containsKey(slot)) confirmLink(p, page.caseId, page.suggestionSlots.get(slot)); else if (slot == 48) plugin.unlinkCase(p, plugin.cases.get(page.caseId)); else if (slot == 49) caseDetail(p, page.caseId); else if (slot == 45 && page.page > 0) relatedCases(p, page.caseId, page.page - 1); else if (slot == 53) relatedCases(p, page.caseId, page.page + 1); }
            // The note index is checked against the notepad as read now, not as drawn. Exact-text
            // matching stops the same observation being attached twice. A message is sent only
            // when saveCase reports success.
            case "notepad-attach" -> { if (slot == 49) { caseDetail(p, page.caseId); return; } if (!plugin.canInspect(p)) { plugin.msg(p, "&cNo permission to attach private notes."); return; } Integer noteSlot = page.suggestionSlots.get(slot); if (noteSlot == null) return; CaseFile c = plugin.cases.get(page.caseId); if (c == null || !plugin.canViewCase(p, c)) return; List<StaffNotepad.Note> notes = plugin.staffNotepad.read(p.getUniqueId()); if (noteSlot < 0 || noteSlot >= notes.size()) return; StaffNotepad.Note note = notes.get(noteSlot); String line = "Staff observation by " + p.getName() + " - " + note.title() + ": " + note.body(); if (c.notes.contains(line)) { plugin.msg(p, "&eAlready attached to this case."); return; } c.notes.add(line); if (plugin.saveCase(p, c, "Attached personal staff note: " + note.title())) plugin.msg(p, "&aNote attached to this case as a staff observation."); }
            case "punishments" -> { if (slot == 19) confirmPunishment(p, page.caseId, "WARNING"); else if (slot == 21) confirmPunishment(p, page.caseId, "KICK"); else if (slot == 23) confirmPunishment(p, page.caseId, "BAN"); else if (slot == 25) chooseBanDuration(p, page.caseId); else if (slot == 30) confirmPunishment(p, page.caseId, "MUTE"); else if (slot == 32) plugin.ask(p, "external-punishment", page.caseId, "Describe the actual external punishment and reference:"); else if (slot == 49) caseDetail(p, page.caseId); }
            // durationSlots maps a slot to a duration string, which is appended after "TEMPBAN@".
            // The prefix is built even for unmapped slots but is used only when a duration was
            // found.
            case "punish-durations" -> { if (slot == 22) punishMenu(p, page.caseId); else { String duration = page.durationSlots.get(slot); String selected = "TEMPBAN@" + duration; if (duration != null) confirmPunishment(p, page.caseId, selected); } }
            // Back from a timed ban returns to the duration picker. Other punishments return to
            // the main punishment menu.
            case "punish-confirm" -> { if (slot == 22) applyPunishment(p, page.caseId, page.filter); else if (slot == 24 || slot == 49) { if (page.filter.startsWith("TEMPBAN@")) chooseBanDuration(p, page.caseId); else punishMenu(p, page.caseId); } }
            // filter holds the slot of the case action that needed confirming. clickCase gets it
            // again with true so the action runs this time.
            case "confirm" -> { if (!p.hasPermission("playercare.staff")) return; if (slot == 20) clickCase(p, page.caseId, Integer.parseInt(page.filter), true); else if (slot == 24 || slot == 49) caseDetail(p, page.caseId); }
            case "profile" -> { if (!p.hasPermission("playercare.staff")) return; if (page.caseSlots.containsKey(slot)) caseDetail(p, page.caseSlots.get(slot)); else if (slot == 45 && page.page > 0) playerProfile(p, page.caseId, page.page - 1); else if (slot == 53) playerProfile(p, page.caseId, page.page + 1); else if (slot == 49) caseDetail(p, page.caseId); }
            // Reporter reply lists cannot open single entries, and their back button leads to the
            // player's own case view, not the staff case screen.
            case "detail" -> { if (page.evidenceSlots.containsKey(slot) && !page.filter.equals("reporter-replies")) caseEntryDetail(p, page.filter, page.caseId, page.evidenceSlots.get(slot)); else if (slot == 49) { if (page.filter.equals("reporter-replies")) myCase(p, page.caseId); else caseDetail(p, page.caseId); } else if (slot == 45 && page.page > 0) detailList(p, page.filter, page.caseId, page.page - 1); else if (slot == 53) detailList(p, page.filter, page.caseId, page.page + 1); }
            // For an entry, page holds the entry index. Dividing by 28 gives the list page it came
            // from, so entry 30 returns to page 1. The text is capped at 320 characters and sent
            // in 140-character chunks: 140, 140, then 40.
            case "evidence-entry" -> { if (!plugin.canInspect(p)) return; if (slot == 22) detailList(p, page.filter, page.caseId, page.page / 28); else if (slot == 15) { CaseFile c = plugin.cases.get(page.caseId); if (c != null && plugin.canViewCase(p, c)) { List<String> lines = caseEntries(c, page.filter); if (page.page >= 0 && page.page < lines.size()) { String text = CaseFile.safe(lines.get(page.page), 320); plugin.msg(p, "&bEvidence / Case #" + page.caseId + " - Entry " + (page.page + 1) + ":"); for (int i = 0; i < text.length(); i += 140) plugin.msg(p, "&f" + text.substring(i, Math.min(text.length(), i + 140))); } } } }
            // filter "all" means archived suggestions are included. Slot 48 flips that view and
            // restarts at page 0.
            case "suggestion-inbox" -> { if (!p.hasPermission("playercare.staff")) return; if (page.caseSlots.containsKey(slot)) suggestionDetail(p, page.caseSlots.get(slot), page.filter.equals("all"), page.page); else if (slot == 48) suggestionInbox(p, 0, !page.filter.equals("all")); else if (slot == 45 && page.page > 0) suggestionInbox(p, page.page - 1, page.filter.equals("all")); else if (slot == 53) suggestionInbox(p, page.page + 1, page.filter.equals("all")); else if (slot == 49) staffDashboard(p); }
            // Archiving toggles the current state. The message uses the state read before the
            // change, so an archived item reports "restored".
            case "suggestion-detail" -> { if (!p.hasPermission("playercare.staff")) return; if (slot == 22) suggestionInbox(p, page.page, page.filter.equals("all")); else if (slot == 11) { var item = plugin.suggestions.get(page.caseId); if (item != null) { if (plugin.suggestions.archive(item.id(), !item.archived())) { plugin.msg(p, item.archived() ? "&aSuggestion restored." : "&eSuggestion archived."); suggestionInbox(p, page.page, page.filter.equals("all")); } else plugin.msg(p, "&cCould not update suggestion; check server logs."); } } else if (slot == 15) suggestionDeleteConfirm(p, page.caseId, page.filter.equals("all"), page.page); }
            // The inbox reopens only after a successful delete. On failure the player stays on the
            // confirm screen.
            case "suggestion-delete" -> { if (!p.hasPermission("playercare.staff")) return; if (slot == 22) suggestionDetail(p, page.caseId, page.filter.equals("all"), page.page); else if (slot == 15) { if (plugin.suggestions.delete(page.caseId)) { plugin.msg(p, "&eSuggestion #" + page.caseId + " deleted."); suggestionInbox(p, page.page, page.filter.equals("all")); } else plugin.msg(p, "&cCould not delete suggestion; check server logs."); } }
            case "admin" -> clickAdmin(p, slot);
            case "shop-manager" -> clickShopManager(p, page, slot);
            case "shop-item-edit" -> clickShopItemEditor(p, page, slot, event.isRightClick());
            case "shop-delete" -> clickShopDelete(p, page, slot);
            // The six admin category screens share one handler, which receives the screen id to
            // tell them apart.
            case "admin-reporting", "admin-moderation", "admin-rewards", "admin-appearance", "admin-notifications", "admin-advanced" -> clickAdminCategory(p, page.id, slot);
            case "admin-reasons" -> clickAdminReasons(p, page, slot, event.isRightClick(), event.isShiftClick());
            case "admin-ban-presets" -> clickBanPresets(p, slot, event.isRightClick());
        }
    }

}
