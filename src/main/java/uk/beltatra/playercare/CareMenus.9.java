/*
 * Turns clicks in the plugin's chest menus into actions: each click method maps a slot index to
 * opening another menu, asking for chat input through plugin.ask, or changing a case and saving
 * it. Each handler checks a permission first and returns quietly if it is missing. When staff open
 * a case from a filtered list, the list's filter and page are stored per player in caseListOrigins
 * so the case view can return to the same place. Case outcomes that close a case first open a
 * confirmation menu tagged with the action slot and case id, and clickCase applies them only when
 * called with confirmed set.
 */
package uk.beltatra.playercare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

final class CareMenus implements Listener {
    private final PlayerCarePlugin plugin;

    /**
     * Filter and page of the staff case list a player last opened a case from, keyed by that
     * player's UUID; opening another case replaces the entry.
     */
    private record CaseListOrigin(String filter, int page) {}
    private final Map<UUID,CaseListOrigin> caseListOrigins = new HashMap<>();

    /**
     * Home menu for players; needs playercare.use, and slots with no case do nothing.
     */
    private void clickPlayer(Player p, int s, boolean shift){ if(!p.hasPermission("playercare.use")) return;
        switch(s){
            case 4 -> myReports(p,0);
            case 11 -> targetPicker(p,0);
            case 13 -> { PlayerCarePlugin.Draft d=new PlayerCarePlugin.Draft(CaseFile.Kind.BUG); d.reason="Bug Report"; plugin.startBugDraft(p,d); }
            case 15 -> {
                if(!plugin.getConfig().getBoolean("suggestions.enabled", true)) {
                    plugin.msg(p, "&eSuggestions are disabled by this server owner.");
                    return;
                }
                // The configured cooldown is clamped to 1..1440 minutes, so 0 becomes 1 and 5000
                // becomes 1440.
                long cooldown=Math.max(1, Math.min(1440, plugin.getConfig().getLong("suggestions.cooldown-minutes", 10)));
                long left=plugin.suggestions.secondsUntilAllowed(p.getUniqueId(), System.currentTimeMillis(), cooldown);
                // Seconds left are rounded up to whole minutes, so 61 seconds shows as (61+59)/60
                // = 2 minutes.
                if(left>0){ plugin.msg(p,"&eYou can suggest again in "+((left+59)/60)+" minute(s)."); return; }
                plugin.ask(p,"server-suggestion",0,"What should we add or improve on the server? (8-320 characters)");
            }
            case 20 -> { if(plugin.anyRewards()) rewards(p); }
            // Continues an existing draft and does nothing if there is none. Shift-click discards
            // it; otherwise the first missing piece is asked for, a bug description before a
            // reason, and a complete draft goes to review.
            case 23 -> { PlayerCarePlugin.Draft d=plugin.draft(p); if(d!=null){
                if(shift){ plugin.cancelDraft(p); playerHome(p); }
                else if(d.kind==CaseFile.Kind.BUG && d.description.isBlank()) plugin.ask(p,"bug",0,"Describe the bug and how to reproduce it:");
        else if(d.reason==null || d.reason.isBlank()) reasonPicker(p,0); else reportReview(p); } }
            case 24 -> { plugin.toggleAlerts(p); playerHome(p); }
            case 22 -> p.closeInventory();
        }
    }
    /**
     * The reason picker has two layouts: a 27-slot menu with up to seven reasons in slots 10..16,
     * and a larger paged grid.
     */
    private void clickReasons(Player p,Page e,int s){ if(e.inventory.getSize()==27){
            if(s==20) plugin.ask(p,"reason",0,"Enter a custom reason:");
            else if(s==22) playerHome(p);
            else if(s>=10&&s<=16){ int idx=s-10; List<String> reasons=plugin.getConfig().getStringList("report-reasons"); if(idx<reasons.size()) plugin.setDraftReason(p,reasons.get(idx)); }
            return; }
        if(s==50){ plugin.ask(p,"reason",0,"Type your custom report reason:"); return; }
        if(s==49){ playerHome(p); return; }
        if(s==45 && e.page>0){ reasonPicker(p,e.page-1); return; }
        // Next page is not bounded here; on a page past the end every computed index exceeds the
        // list size, so picks there do nothing.
        if(s==53){ reasonPicker(p,e.page+1); return; }
        // Reasons fill rows 1..4 and columns 1..7, 28 per page. Slot 30 on page 1 is row 3, column
        // 3, giving 28 + 14 + 2 = 44.
        int row=s/9,col=s%9;
        if(row<1||row>4||col<1||col>7) return;
        int idx=e.page*28+(row-1)*7+(col-1);
        List<String> list=plugin.getConfig().getStringList("report-reasons");
        if(idx<list.size()) plugin.setDraftReason(p,list.get(idx));
    }

    /**
     * Shared by the staff case list and a player's own reports; the staff flag picks the data
     * source, the menus to reopen, and which extra buttons work.
     */
    private void clickList(Player p,Page e,int s,boolean staff){
        if(staff && !p.hasPermission("playercare.staff")) return;
        // The origin is recorded before the detail view opens so returnToCaseList can rebuild the
        // same filter and page.
        if(e.caseSlots.containsKey(s)) { if(staff){caseListOrigins.put(p.getUniqueId(),new CaseListOrigin(e.filter,e.page));caseDetail(p,e.caseSlots.get(s));} else myCase(p,e.caseSlots.get(s)); return; }
        if(s==45&&e.page>0){ if(staff)listCases(p,e.filter,e.page-1); else myReports(p,e.page-1); return; }
        // Paging forward only happens while (page+1)*28 is below the case count, so with 56 cases
        // page 1 is the last.
        if(s==53){ int count=staff?getFiltered(p,e.filter).size():plugin.cases.forReporter(p.getUniqueId()).size(); if((e.page+1)*28<count){ if(staff)listCases(p,e.filter,e.page+1); else myReports(p,e.page+1);} return; }
        // Slot 46 cycles open, urgent, mine and back to open; any other current filter jumps to
        // open.
        if(staff&&s==46) listCases(p,e.filter.equals("open")?"urgent":e.filter.equals("urgent")?"mine":"open",0);
        else if(staff&&s==47) listCases(p,"bugs",0); else if(staff&&s==48) listCases(p,"unassigned",0);
        else if(staff&&s==50) plugin.ask(p,"search",0,"Search a player, case ID, reason or handler:"); else if(staff&&s==51) staffTools(p);
        else if(staff&&s==52) listCases(p,p.hasPermission("playercare.senior")?"escalated":"closed",0);
        else if(s==49){ if(staff) staffDashboard(p); else playerHome(p); }
    }
    /**
     * Staff tools menu; toggles redraw the same menu so it shows the new setting.
     */
    private void clickStaff(Player p,int s){
        if(!p.hasPermission("playercare.staff")) return;
        switch(s){
            case 10->{plugin.toggleStaffChat(p);staffTools(p);}
            case 12->staffProfile(p);
            case 14->staffGuide(p);
            case 16->staffNotepad(p);
            case 20->{plugin.toggleStaffMute(p);staffTools(p);}
            case 22->staffDashboard(p);
            case 24->{plugin.cycleStaffStart(p);staffTools(p);}
        }
    }
    /**
     * The label is chosen from the case slot that asked for confirmation, and that slot number is
     * stored as text in the menu's tag with the case id, so the confirm click can replay the same
     * action.
     */
    private void confirmAction(Player p,int id,int action){
        String label = switch(action){case 31->"I have ALREADY punished the player outside PlayerCare"; case 32->"Confirm player report after investigation"; case 33->"Close as unverified (not enough evidence)"; case 34->"Close player report as false / classify as Not a Bug"; case 41->"Approve one-time reward for the reporter"; case 42->"Confirm bug was fixed and mark resolved"; case 43->"Duplicate: this belongs to an approved linked case"; default->"Confirm case action";};
        Inventory iv=make(p,"&8✦ &cConfirm Action","confirm",""+action,0,id);
        put(iv,13,Material.PAPER,"&e"+label,"&7Case #"+id,"&cThis action is added to the case audit trail.");
        put(iv,20,Material.LIME_WOOL,"&aYES - Confirm Action","&7Proceed and save the case.");
        put(iv,24,Material.RED_WOOL,"&cNO - Go Back","&7Return without making changes.");
        show(p,iv);
    }
    private void clickCase(Player p,int id,int s,boolean confirmed){ if(!plugin.canViewCase(p,plugin.cases.get(id))) return;
        // Outcome slots never act on the first click; they detour through confirmAction and run
        // only when re-entered with confirmed true.
        if(!confirmed&&(s==32||s==33||s==34||s==41||s==42||s==43)){confirmAction(p,id,s);return;}
        CaseFile c=plugin.cases.get(id); if(c==null) return;
        switch(s){
            case 10->detailList(p,"evidence",id,0);
            case 11->detailList(p,"timeline",id,0);
            case 12->detailList(p,"notes",id,0);
            case 13->detailList(p,"replies",id,0);
            case 14->playerProfile(p,id,0);
            // Priority moves to the next enum constant and wraps from the last back to the first.
            case 16->{ if(!plugin.permitted(p,"playercare.priority")) return; c.priority=CaseFile.Priority.values()[(c.priority.ordinal()+1)%CaseFile.Priority.values().length]; plugin.saveCase(p,c,"Changed priority to "+c.priority); }
            // Claiming skips a case already yours and lets only senior staff take a case held by
            // someone else. An OPEN case moves to REVIEWING, and the Discord notice is sent only
            // if the save succeeds.
            case 28->{ if(p.getUniqueId().equals(c.handler)){plugin.msg(p,"&aThis case is already claimed by you.");return;} if(c.handler!=null&&!p.hasPermission("playercare.senior")){plugin.msg(p,"&eThis case is claimed by "+c.handlerName+". Ask senior staff for reassignment.");return;} boolean takeover=c.handler!=null; c.handler=p.getUniqueId(); c.handlerName=p.getName(); c.claimedAt=System.currentTimeMillis(); if(c.state==CaseFile.State.OPEN) c.state=CaseFile.State.REVIEWING; if(plugin.saveCase(p,c,takeover?"Senior staff reassigned case to self":"Assigned case to self")) plugin.discord.caseAssigned(c); }
            case 29->plugin.ask(p,"note",id,"Type a STAFF-ONLY note for case #"+id+":");
            case 30->plugin.ask(p,"reply",id,"Type a private message to the reporter:");
            case 31->punishMenu(p,id);
            // applyFinalDecision reports whether a pending reopen request was handled, which only
            // changes the audit text.
            case 32->{ if(c.kind!=CaseFile.Kind.PLAYER){ plugin.msg(p,"&eBug reports use Fixed & Resolved directly; no verification step."); return; } boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.CONFIRMED); plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; confirmed player report after investigation":"Marked report as confirmed after investigation"); plugin.discord.caseResolved(c); plugin.statusChanged(c); }
            case 33->{ boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.INSUFFICIENT); plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; closed as insufficient evidence / could not reproduce":"Closed: insufficient evidence / could not reproduce"); plugin.discord.caseResolved(c); plugin.statusChanged(c); }
            // The same button closes player reports as FALSE_REPORT and bug reports as REJECTED.
            case 34->{ CaseFile.State decision=c.kind==CaseFile.Kind.PLAYER?CaseFile.State.FALSE_REPORT:CaseFile.State.REJECTED; boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,decision); plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked report as false / rejected after investigation":"Marked report as false / rejected after review"); plugin.discord.caseResolved(c); plugin.statusChanged(c); }
            case 37->relatedCases(p,id,0);
            case 38->plugin.ask(p,"link-case",id,"Enter the ID of another report about this same player:");
            // Reopening clears resolvedAt and any reopen request and needs no confirmation.
            case 40->{ c.state=CaseFile.State.REVIEWING; c.resolvedAt=0; c.reopenRequested=false; plugin.saveCase(p,c,"Reopened case"); }
            case 41->approveReward(p,c);
            // Only bug cases can be marked fixed; if canResolveBug refuses, the detail view is
            // redrawn with a hint instead.
            case 42->{ if(c.kind!=CaseFile.Kind.BUG) return; if(!CaseWorkflowPolicy.canResolveBug(c)){ plugin.msg(p,"&eThis bug case is closed. Reopen it before changing the outcome."); caseDetail(p,id); return; } boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.RESOLVED); plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked bug fixed":"Marked bug fixed"); plugin.discord.caseResolved(c); plugin.statusChanged(c); }
            // A duplicate needs at least one linked case; unlike the other outcomes it posts no
            // Discord resolution notice.
            case 43->{ if(c.kind==CaseFile.Kind.PLAYER&&!plugin.cases.related(c).isEmpty()){ boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.DUPLICATE); plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked duplicate of linked investigation":"Marked report as duplicate of an approved linked investigation"); plugin.statusChanged(c); } else { plugin.msg(p,"&cLink this report to the relevant case before marking it duplicate."); return; } }
            case 44->{if(c.active()) plugin.ask(p,"request-info",id,"What extra details does the reporter need to provide?"); else plugin.msg(p,"&eReopen the case before requesting more information.");}
            case 45->plugin.toggleEscalation(p,c);
            case 47->{plugin.msg(p,"&eBug description: &f"+shrink(c.description,200));caseDetail(p,id);}
            case 48->listCases(p,"bugs",0);
            case 49->returnToCaseList(p);
        }
    }
    /**
     * Manual approval only. A player case is refused if its punishment is WARNING or KICK, or
     * EXTERNAL while external rewards are off (&& binds before ||). It is also refused if this
     * reporter was already rewarded on a linked case, or on an earlier case of the same kind: for
     * players the same target and reason within 86,400,000 ms (24 hours), for bugs the same
     * trimmed description ignoring case. An online reporter with alerts on is told after a
     * successful save.
     */
    private void approveReward(Player p,CaseFile c){ if(!plugin.permitted(p,"playercare.reward")) return; if(plugin.autoRewardsEnabled()){plugin.msg(p,"&eRewards are automatic after verified outcomes.");return;} if(!plugin.anyRewards()){plugin.msg(p,"&cNo rewards are enabled and configured for players.");return;} boolean disallowedPlayerPunishment=c.kind==CaseFile.Kind.PLAYER&&(c.punishmentType.equals("WARNING")||c.punishmentType.equals("KICK")||c.punishmentType.equals("EXTERNAL")&&!plugin.getConfig().getBoolean("rewards.allow-external-punishment-rewards",false)); if(!c.testCase&&c.canReward()&&!c.rewardApproved&&!disallowedPlayerPunishment){ boolean sameReporterAlreadyRewarded=plugin.cases.related(c).stream().anyMatch(other->c.reporter.equals(other.reporter)&&(other.rewardApproved||other.rewardClaimed)); boolean previousDuplicateReward=plugin.cases.forReporter(c.reporter).stream().filter(other->other.id!=c.id&&other.kind==c.kind&&(other.rewardApproved||other.rewardClaimed)).anyMatch(other->c.kind==CaseFile.Kind.PLAYER?c.target!=null&&c.target.equals(other.target)&&c.reason.equalsIgnoreCase(other.reason)&&Math.abs(other.createdAt-c.createdAt)<86_400_000L:!c.description.isBlank()&&c.description.trim().equalsIgnoreCase(other.description.trim())); sameReporterAlreadyRewarded|=previousDuplicateReward; if(sameReporterAlreadyRewarded){plugin.msg(p,"&cThis reporter has already been approved for a reward from the linked incident.");return;} c.rewardApproved=true; if(plugin.saveCase(p,c,"Approved reporter reward")){ Player reporter=Bukkit.getPlayer(c.reporter); if(reporter!=null&&plugin.alerts(reporter)&&plugin.anyRewards()) plugin.rewardNotice(reporter,1L); } return;} plugin.msg(p,"&cOnly verified, unrewarded cases qualify. Player cases need a real sanction; bugs must be marked FIXED.");}
    /**
     * With automatic rewards, all pending ones are granted at once; otherwise one click grants
     * only the first approved, unclaimed, rewardable case.
     */
    private void rewardClaim(Player p){ if(!plugin.anyRewards()){playerHome(p);return;} if(plugin.autoRewardsEnabled()){plugin.grantPendingRewards(p);plugin.msg(p,"&eApproved rewards arrive automatically when you are online.");rewards(p);return;} Optional<CaseFile> pending=plugin.cases.forReporter(p.getUniqueId()).stream().filter(c->c.rewardApproved&&!c.rewardClaimed&&c.canReward()).findFirst(); if(pending.isEmpty()){plugin.msg(p,"&7No approved rewards waiting.");return;} plugin.grantApprovedReward(p,pending.get());rewards(p);}
    /**
     * Admin menu, needs playercare.admin: slots 10..16 open settings categories, except 13, which
     * opens the shop manager at page 0.
     */
    private void clickAdmin(Player p,int s){ if(!p.hasPermission("playercare.admin"))return; switch(s){case 10->adminCategory(p,"admin-reporting");case 11->adminCategory(p,"admin-moderation");case 12->adminCategory(p,"admin-rewards");case 13->shopManager(p,0);case 14->adminCategory(p,"admin-appearance");case 15->adminCategory(p,"admin-notifications");case 16->adminCategory(p,"admin-advanced");case 22->p.closeInventory();}}
}
