/*
 * Builds the chest menus that staff and reporters use to work a case file, and turns clicks on the
 * case and outcome screens into numeric action ids for clickCase. Each screen is created through
 * make with a title, a screen key, a source string, a page and a case id, and is then opened with
 * show. Its Page holder records which slot points at which case, note or entry index, so a later
 * click can be resolved without rebuilding the list. Every screen looks the case up again and
 * rechecks view rights before it draws, so a stale or deleted id does nothing. Paged grids run
 * seven items to a row, starting at slot 10.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

final class CareMenus implements Listener{
 /**
  * All case lookups, permission checks, persistence and config reads go through this plugin
  * instance.
  */
 private final PlayerCarePlugin plugin;

 /**
  * Requires staff permission and view rights on the case. The slots drawn for PLAYER cases and for
  * other kinds must stay in step with the switch in clickCaseOutcomes. The reward button appears
  * only when rewards exist, automatic rewards are off, the case can reward and no reward is
  * approved yet.
  */
 void caseOutcomes(Player p,int id){if(!p.hasPermission("playercare.staff"))return;CaseFile c=plugin.cases.get(id);if(c==null||!plugin.canViewCase(p,c))return;Inventory inv=make(p,"&8Case #"+id+" &7| &eDecisions","case-outcomes","",0,id);put(inv,4,Material.PAPER,"&eCase #"+id+" - "+caseState(c),"&7Choose an outcome based on evidence.","&7No auto-punishments or speculative findings.");if(c.kind==CaseFile.Kind.PLAYER){put(inv,11,Material.LIME_WOOL,"&aConfirm Player Report","&7Only after investigation.","&eClick for confirmation.");put(inv,13,Material.YELLOW_WOOL,"&eInsufficient Evidence","&7Could not verify allegation.");put(inv,15,Material.RED_WOOL,"&cFalse / Abusive Report","&7Use only with supporting evidence.");put(inv,20,Material.GRAY_WOOL,"&7Mark Duplicate","&7Requires a linked incident.");}else{put(inv,11,Material.EMERALD_BLOCK,"&aFixed & Resolved","&7Use after investigating and actually fixing the bug.","&7No separate verification step is required.");put(inv,13,Material.YELLOW_WOOL,"&eClose as Unverified","&7Not enough information to confirm.");put(inv,15,Material.RED_WOOL,"&cNot a Bug","&7Investigated and ruled out.");}if(plugin.anyRewards()&&!plugin.autoRewardsEnabled()&&c.canReward()&&!c.rewardApproved)put(inv,24,Material.EMERALD,"&aApprove Verified Reward","&7Only when automatic rewards are OFF.","&7Requires the correct verified outcome.");put(inv,22,Material.BARRIER,"&cBack to Case");show(p,inv);}

 // Maps a clicked slot on the case screen to a clickCase action id (-1 = none).
 private void clickCaseScreen(Player p,int id,int slot,boolean rightClick,boolean shiftClick){CaseFile c=plugin.cases.get(id);if(c==null||!plugin.canViewCase(p,c))return;if(slot==14&&rightClick&&shiftClick){notepadAttach(p,id);return;}int action=switch(slot){case 10->10;case 12->11;case 14->rightClick?29:12;case 16->rightClick?30:13;case 19->c.kind==CaseFile.Kind.BUG?47:14;case 21->c.kind==CaseFile.Kind.BUG?48:(rightClick?38:37);case 22->28;case 23->16;case 25->44;case 28->c.kind==CaseFile.Kind.PLAYER?31:-1;case 32->45;case 34->(!c.active()&&(c.kind==CaseFile.Kind.PLAYER||c.state!=CaseFile.State.CONFIRMED))?40:-1;case 40->49;default->-1;};if(slot==7&&c.handler!=null){staffProfile(p,c.handler,id);return;}if(slot==22&&rightClick&&c.handler!=null){staffProfile(p,c.handler,id);return;}if(slot==30){caseOutcomes(p,id);return;}if(action>=0)clickCase(p,id,action,false);}

 /**
  * Slot 11 maps to 42 for BUG cases and 32 otherwise. Slot 20 only acts for PLAYER cases, because
  * other kinds draw nothing there. The reward condition is rechecked at click time, so slot 24
  * does nothing once a reward is approved, even from an open menu. Any other slot gives -1 and is
  * ignored.
  */
 private void clickCaseOutcomes(Player p,int id,int slot){CaseFile c=plugin.cases.get(id);if(c==null||!plugin.canViewCase(p,c))return;if(slot==22){caseDetail(p,id);return;}int action=switch(slot){case 11->c.kind==CaseFile.Kind.BUG?42:32;case 13->33;case 15->34;case 20->c.kind==CaseFile.Kind.PLAYER?43:-1;case 24->(plugin.anyRewards()&&!plugin.autoRewardsEnabled()&&c.canReward()&&!c.rewardApproved)?41:-1;default->-1;};if(action!=-1)clickCase(p,id,action,false);}

 /**
  * Needs inspect permission, since it lists the viewer's own notepad, read by UUID. At most 21
  * notes fit in three rows of seven: note i goes to slot 10+(i/7)*9+(i%7), so note 8 lands on
  * 10+9+1=20. suggestionSlots here maps a slot to a note index, not to a case id.
  */
 void notepadAttach(Player p,int caseId){if(!plugin.canInspect(p)){plugin.msg(p,"&cNo permission to read private case notes.");return;}CaseFile c=plugin.cases.get(caseId);if(c==null||!plugin.canViewCase(p,c))return;Inventory inv=make(p,"&8\u2726 &bAttach Staff Note","notepad-attach","",0,caseId);Page page=(Page)inv.getHolder();List<StaffNotepad.Note> notes=plugin.staffNotepad.read(p.getUniqueId());put(inv,4,Material.WRITABLE_BOOK,"&eChoose a Personal Note","&7Attach the selected note to this case.","&7Clearly marked as a staff observation.");for(int i=0;i<notes.size()&&i<21;i++){int slot=10+(i/7)*9+(i%7);page.suggestionSlots.put(slot,i);StaffNotepad.Note n=notes.get(i);put(inv,slot,Material.PAPER,"&e"+shrink(n.title(),32),"&7"+shrink(n.body(),45),"&eClick to attach to case #"+caseId);}put(inv,49,Material.BARRIER,"&cBack to Case");show(p,inv);}

 /**
  * History covers every case against the same target that this viewer may see. Only CONFIRMED
  * cases count as confirmed, and every other state is counted as unproven. Twenty-eight entries
  * fit per page: on page 1, entry 30 becomes local index 2 and goes to slot 12. The next arrow
  * appears only when more entries remain, so 28 entries on page 0 show none.
  */
 void playerProfile(Player p,int caseId,int page){if(!p.hasPermission("playercare.staff"))return;CaseFile c=plugin.cases.get(caseId);if(c==null||c.target==null||!plugin.canViewCase(p,c))return;List<CaseFile> history=plugin.cases.forTarget(c.target).stream().filter(x->plugin.visibleToStaff(p,x)).toList();Inventory inv=make(p,"&8\u2726 &cProfile: "+c.targetName,"profile","",page,caseId);Page holder=(Page)inv.getHolder();long confirmed=history.stream().filter(x->x.state==CaseFile.State.CONFIRMED).count();long unproven=history.size()-confirmed;put(inv,4,Material.PLAYER_HEAD,"&f"+c.targetName,"&7Total allegations: &f"+history.size(),"&aConfirmed: &f"+confirmed,"&eUnproven / other: &f"+unproven,"&7A report is NOT a conviction.");for(int j=page*28;j<Math.min(history.size(),page*28+28);j++){CaseFile x=history.get(j);int i=j-page*28;int slot=10+(i/7)*9+(i%7);holder.caseSlots.put(slot,x.id);put(inv,slot,x.state==CaseFile.State.CONFIRMED?Material.LIME_WOOL:Material.YELLOW_WOOL,"&f#"+x.id+" &e"+x.state,"&7Reason: &f"+shrink(x.reason,35),"&7Handler: &f"+x.handlerName);}if(page>0)put(inv,45,Material.ARROW,"&ePrevious Page");if((page+1)*28<history.size())put(inv,53,Material.ARROW,"&eNext Page");show(p,inv);}

 /**
  * Evidence is copied into a new list with the player links appended after it, so link indices
  * follow the plain evidence entries. The other sources hand back the case's own list. Any unknown
  * source falls through to replies.
  */
 private List<String> caseEntries(CaseFile c,String source){if(source.equals("evidence")){List<String> entries=new ArrayList<>(c.evidence);for(String link:c.evidenceLinks)entries.add("UNVERIFIED player-supplied link (never opened automatically): "+link);return entries;}return switch(source){case"timeline"->c.audit;case"notes"->c.notes;default->c.replies;};}
 /**
  * The pseudo-source reporter-replies is open only to the case's reporter and shows the replies.
  * Opening it marks staff replies read; if persisting fails, the old sequence is restored so the
  * unread notice stays. Every non-reply source needs inspect permission. The page is clamped: with
  * 57 entries the last page is 56/28=2, so a request for page 5 shows page 2, and an empty list
  * shows page 0. The holder keeps the original source, not actualSource, so navigation stays in
  * the reporter view. Timeline entries are read as time | actor | text; a time that is not a
  * number skips the When/By lines. Reporter view registers no evidenceSlots, so its entries cannot
  * be clicked open.
  */
 void detailList(Player p,String source,int id,int requestedPage){CaseFile c=plugin.cases.get(id);if(c==null)return;boolean reporterView=source.equals("reporter-replies");String actualSource=reporterView?"replies":source;if(reporterView&&!p.getUniqueId().equals(c.reporter))return;if(!reporterView&&!plugin.canViewCase(p,c))return;if(actualSource.equals("replies")){if(reporterView&&c.hasUnreadStaffReplies()){long previousSeen=c.reporterSeenStaffReplySequence;c.markStaffRepliesRead();if(!plugin.cases.persist(c)){c.reporterSeenStaffReplySequence=previousSeen;plugin.msg(p,"&cCould not save read status; reply notification remains visible.");}}}else if(!plugin.canInspect(p)){plugin.msg(p,"&cYou need evidence-access permission.");return;}List<String> lines=caseEntries(c,actualSource);int page=Math.max(0,Math.min(requestedPage,lines.isEmpty()?0:(lines.size()-1)/28));Inventory inv=make(p,"&8\u2726 &b"+actualSource+" #"+id,"detail",source,page,id);Page holder=(Page)inv.getHolder();Material header=actualSource.equals("evidence")?Material.SPYGLASS:actualSource.equals("timeline")?Material.CLOCK:Material.BOOK;put(inv,4,header,"&b"+sourceTitle(actualSource)+" &7- Case #"+id,"&7Entries: &f"+lines.size(),"&7Page &f"+(page+1)+"&7/"+Math.max(1,(lines.size()+27)/28),actualSource.equals("evidence")?"&eContext is not automatic proof of wrongdoing.":"&7Activity retained in the case file.");for(int j=page*28;j<Math.min(lines.size(),page*28+28);j++){int i=j-page*28;int slot=10+(i/7)*9+(i%7);String raw=lines.get(j);CaseEntryPresentation.Entry e=actualSource.equals("evidence")?CaseEntryPresentation.evidence(raw):actualSource.equals("timeline")?CaseEntryPresentation.timeline(raw):new CaseEntryPresentation.Entry(actualSource.equals("notes")?"Staff Note":"Conversation Entry","PAPER",raw);List<String> lore=new ArrayList<>();if(actualSource.equals("timeline")){String[]parts=raw.split(" \\| ",3);if(parts.length==3){try{lore.add("&7When: &f"+plugin.format(Long.parseLong(parts[0])));lore.add("&7By: &f"+shrink(parts[1],28));}catch(NumberFormatException ignored){}}}if(actualSource.equals("evidence")&&e.label().equals("Player Evidence Link"))lore.add("&cNot verified by PlayerCare; do not trust blindly.");lore.addAll(wrapText(e.detail(),38,4));if(!reporterView){lore.add("&eClick to inspect full entry.");holder.evidenceSlots.put(slot,j);}else lore.add("&7Read your private conversation.");put(inv,slot,Material.matchMaterial(e.material()),"&b"+e.label()+" &8#"+(j+1),lore.toArray(String[]::new));}if(lines.isEmpty())put(inv,22,Material.KNOWLEDGE_BOOK,"&7No "+actualSource+" entries yet","&7No information has been recorded in this section.","&7Return to the case for other actions.");if(page>0)put(inv,45,Material.ARROW,"&ePrevious Page");if((page+1)*28<lines.size())put(inv,53,Material.ARROW,"&eNext Page");put(inv,49,Material.BARRIER,"&cBack to Case");show(p,inv);}
 /**
  * Unrecognised sources, including replies, are titled Conversation.
  */
 private static String sourceTitle(String s){return switch(s){case"evidence"->"Investigation Evidence";case"timeline"->"Case Activity Timeline";case"notes"->"Staff Notes";default->"Conversation";};}
 /**
  * The source whitelist leaves out reporter-replies, so this screen needs view and inspect rights.
  * The index is bounds-checked because the list may have shrunk since the slot was recorded. The
  * entry index is passed to make in its page position, and the detail is wrapped to at most ten
  * lines of 40 characters.
  */
 void caseEntryDetail(Player p,String source,int caseId,int index){CaseFile c=plugin.cases.get(caseId);if(c==null||!plugin.canViewCase(p,c)||!plugin.canInspect(p)||!Set.of("evidence","timeline","notes","replies").contains(source))return;List<String>entries=caseEntries(c,source);if(index<0||index>=entries.size())return;String raw=entries.get(index);CaseEntryPresentation.Entry e=source.equals("evidence")?CaseEntryPresentation.evidence(raw):source.equals("timeline")?CaseEntryPresentation.timeline(raw):new CaseEntryPresentation.Entry(source.equals("notes")?"Staff Note":"Conversation","BOOK",raw);Inventory inv=make(p,"&8\u2726 &b"+e.label(),"evidence-entry",source,index,caseId);List<String>lore=new ArrayList<>();lore.add("&7Case: &f#"+caseId+" &7| Entry: &f"+(index+1));if(source.equals("timeline")){String[]parts=raw.split(" \\| ",3);if(parts.length==3){try{lore.add("&7When: &f"+plugin.format(Long.parseLong(parts[0])));lore.add("&7By: &f"+shrink(parts[1],32));}catch(NumberFormatException ignored){}}}if(e.label().equals("Player Evidence Link"))lore.add("&cPlayer supplied, not verified or fetched.");lore.addAll(wrapText(e.detail(),40,10));put(inv,13,Material.matchMaterial(e.material()),"&b"+e.label(),lore.toArray(String[]::new));put(inv,15,Material.MAP,"&bShow Full Entry in Private Chat","&7Only YOU see the original entry.","&7Useful for long text and evidence URLs.");put(inv,22,Material.BARRIER,"&cBack to "+sourceTitle(source));show(p,inv);}

 /**
  * The suggestion window is the configured minutes, never less than 1, times 60,000; the default
  * of 30 gives 1,800,000 ms. Turning suggestions off yields an empty list. Both lists page 14 at a
  * time: linked cases fill slots 10–16 and 19–25, and suggestions fill 28–34 and 37–43. The next
  * arrow follows the longer of the two lists. Unlink shows only when linkedCaseId is positive.
  */
 void relatedCases(Player p,int id,int page){if(!p.hasPermission("playercare.staff"))return;CaseFile c=plugin.cases.get(id);if(c==null||c.target==null||!plugin.canViewCase(p,c))return;Inventory inv=make(p,"&8\u2726 &bRelated Reports #"+id,"related","",page,id);Page holder=(Page)inv.getHolder();List<CaseFile> linked=plugin.cases.related(c).stream().filter(x->plugin.visibleToStaff(p,x)).toList();long window=Math.max(1L,plugin.getConfig().getLong("investigations.suggestion-window-minutes",30L))*60_000L;List<CaseFile> suggestions=plugin.getConfig().getBoolean("investigations.suggest-links",true)?plugin.cases.suggestions(c,window).stream().filter(x->plugin.visibleToStaff(p,x)).toList():List.of();put(inv,4,Material.CHAIN,"&b"+linked.size()+" linked / &e"+suggestions.size()+" suggested","&7Suggestions are NOT links or proof.","&7Only a moderator can approve a link.");for(int j=page*14;j<Math.min(linked.size(),page*14+14);j++){int local=j-page*14;int slot=10+(local/7)*9+(local%7);CaseFile r=linked.get(j);holder.caseSlots.put(slot,r.id);put(inv,slot,Material.CHAIN,"&bLinked #"+r.id,"&7"+shrink(r.reason,40),"&eClick to open investigation.");}for(int j=page*14;j<Math.min(suggestions.size(),page*14+14);j++){int local=j-page*14;int slot=28+(local/7)*9+(local%7);CaseFile r=suggestions.get(j);holder.suggestionSlots.put(slot,r.id);put(inv,slot,Material.PAPER,"&eSuggested #"+r.id,"&7Reporter: &f"+r.reporterName,"&7Reason: &f"+shrink(r.reason,40),"&7Same target, broad reason and time window.","&eClick to review before linking.");}if(linked.isEmpty()&&suggestions.isEmpty())put(inv,22,Material.KNOWLEDGE_BOOK,"&7No related cases yet","&7Potential matches will appear here.","&7Suggestions are never treated as proof.");if(c.linkedCaseId>0)put(inv,48,Material.RED_DYE,"&cUnlink This Case","&7Remove this case from its linked group.");if(page>0)put(inv,45,Material.ARROW,"&ePrevious Page");if(Math.max(linked.size(),suggestions.size())>(page+1)*14)put(inv,53,Material.ARROW,"&eNext Page");show(p,inv);}
 /**
  * The proposed case id is carried as the screen's source string, and the current case as its case
  * id. Only staff permission and the proposed case's existence are checked. Slot 15 is the approve
  * button.
  */
 void confirmLink(Player p,int caseId,int proposedId){if(!p.hasPermission("playercare.staff"))return;CaseFile other=plugin.cases.get(proposedId);if(other==null)return;Inventory inv=make(p,"&8\u2726 &eReview Link","link-confirm",""+proposedId,0,caseId);put(inv,11,Material.PAPER,"&bLink #"+proposedId+" with #"+caseId,"&7Target: &f"+other.targetName,"&7Reason: &f"+shrink(other.reason,45),"&7Separate reports remain preserved.");put(inv,15,Material.LIME_WOOL,"&aApprove Link","&7These reports concern the same incident.");show(p,inv);}
}
