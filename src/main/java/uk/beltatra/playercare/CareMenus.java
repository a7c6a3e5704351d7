/*
 * Builds the chest-inventory screens that players and staff click through. Each screen is created
 * by make, which attaches a Page holder recording the screen id, filter, page number, case id and
 * slot maps, and draws the glass frame and a close button. Screen builders then fill buttons with
 * put, which can swap in the material, name and lore from menus.yml. show applies any saved custom
 * layout and opens the inventory on the next server tick. applyLayout records displayed-to-logical
 * slot moves in the Page, and caseListOrigins remembers which case list page a staff member came
 * from.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class CareMenus implements Listener {
    private final PlayerCarePlugin plugin;
    /**
     * Parsed menus.yml, replaced on every reloadAppearance, including after a failed layout save.
     */
    private YamlConfiguration menuOverrides;
    /**
     * A missing layout-version reads as 1, so it counts as legacy, as does 6; 7 or higher turns
     * legacy mode off.
     */
    private boolean legacyMenuLayout;

    // Per admin: icons last shown on each screen, keyed by screen key and logical slot.
    private final Map<UUID, Map<String, Map<Integer, ItemStack>>> ownEditorPreviews = new HashMap<>();

    /**
     * Filter and page of the case list a staff member last opened a case from, so leaving the case
     * can return there.
     */
    private record CaseListOrigin(String filter, int page) {}

    private final Map<UUID, CaseListOrigin> caseListOrigins = new HashMap<>();
    static final int SIZE = 54;

    /**
     * Opening a case by command sets the origin to the first page of the "open" filter, so leaving
     * the case lands on that list.
     */
    void openCaseFromCommand(Player p, int id) {
        caseListOrigins.put(p.getUniqueId(), new CaseListOrigin("open", 0));
        caseDetail(p, id);
    }

    /**
     * Players without staff permission get no screen. The stored page is checked with
     * CaseWorkflowPolicy.validPage against the current filtered count at 28 cases per page, rather
     * than reused blindly, because the list may have changed since it was left.
     */
    private void returnToCaseList(Player p) {
        if (!p.hasPermission("playercare.staff")) return;
        CaseListOrigin o = caseListOrigins.getOrDefault(p.getUniqueId(), new CaseListOrigin("open", 0));
        int size = getFiltered(p, o.filter()).size();
        listCases(p, o.filter(), CaseWorkflowPolicy.validPage(o.page(), size, 28));
    }

    CareMenus(PlayerCarePlugin plugin) {
        this.plugin = plugin;
        // With replace false, Bukkit only copies the bundled menus.yml when no file exists yet, so
        // admin edits survive restarts.
        plugin.saveResource("menus.yml", false);
        reloadAppearance();
    }

    void reloadAppearance() {
        menuOverrides = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus.yml"));
        legacyMenuLayout = menuOverrides.getInt("layout-version", 1) < 7;
    }

    /**
     * Acts as the inventory holder so a clicked inventory can be traced back to its screen id and
     * the per-slot data stored while it was built.
     */
    static final class Page implements InventoryHolder {
        final String id; final String filter; final int page, caseId;
        final Map<Integer, Integer> caseSlots = new HashMap<>();
        final Map<Integer, UUID> targetSlots = new HashMap<>();
        final Map<Integer, Integer> suggestionSlots = new HashMap<>();
        final Map<Integer, String> durationSlots = new HashMap<>();
        final Map<Integer, String> shopSlots = new HashMap<>();
        final Map<Integer, Integer> evidenceSlots = new HashMap<>();
        /**
         * Displayed slot to logical control slot, filled by applyLayout for every control, moved
         * or not.
         */
        final Map<Integer, Integer> layoutClickSlots = new HashMap<>();
        /**
         * Logical slots whose control now sits somewhere else.
         */
        final Set<Integer> movedOriginalSlots = new HashSet<>();
        final Map<Integer, String> editorScreenSlots = new HashMap<>();
        boolean shopPurchaseSubmitted = false; int quotedShopPrice = 0; String quotedShopFingerprint = "";
        /**
         * Assigned by make right after creation, because Bukkit.createInventory needs the holder
         * before the inventory exists.
         */
        private Inventory inventory;
        Page(String id, String filter, int page, int caseId) { this.id=id;this.filter=filter;this.page=page;this.caseId=caseId; }
        public Inventory getInventory() { return inventory; }
    }

    /**
     * Row count comes from the screen id, and some screens size by content: a credit shop with 7
     * offers gets 3 rows, 8 offers gets 6. Frame panes fill the border, then a barrier goes in the
     * bottom-centre slot on every screen but "staff".
     */
    private Inventory make(Player p, String title, String id, String filter, int page, int caseId) {
        int rows = switch (id) {
            case "confirm","shop-confirm","link-confirm","punish-durations","case-outcomes","reward-history","shop-delete","report-review","report-success","admin-reasons","admin-ban-presets","reward-centre","admin-advanced","admin-rewards","admin-moderation","admin-appearance","admin-reporting","admin-notifications","player","admin","suggestion-detail","suggestion-delete","evidence-entry","shop-item-edit" -> 3;
            case "credit-shop" -> shopOffers(p).size() <= 7 ? 3 : 6;
            case "case","dashboard" -> 5;
            case "staff","staff-profile" -> 3;
            case "layout-select","shop-manager","suggestion-inbox" -> 6;
            case "layout-editor" -> 6;
            // For example, 8 configured report reasons pushes the reasons screen to 6 rows.
            case "reasons" -> plugin.getConfig().getStringList("report-reasons").size() <= 7 ? 3 : 6;
            case "targets" -> Bukkit.getOnlinePlayers().size() <= 7 ? 3 : 6;
            default -> 6; };
        Page pg = new Page(id, filter, page, caseId); int size = rows * 9; Inventory inv = Bukkit.createInventory(pg, size, plugin.color(title)); pg.inventory = inv;
        for (int i = 0; i < size; i++) { ItemStack frame = frameItem(id, i, size); if (frame != null) inv.setItem(i, frame); }
        // The bottom-centre slot is row rows-1, column 4: 22 for 27 slots, 40 for 45 and 49 for
        // 54.
        if (!id.equals("staff")) inv.setItem(size == 27 ? 22 : size == 45 ? 40 : 49, item(Material.BARRIER, "&cBack / Close")); return inv; }
    /**
     * Returns null for interior cells, so callers leave them empty. Side columns are black,
     * columns 3 to 5 of the top row take a colour by screen family, and the rest of the border is
     * gray. For size 27, slot 4 (row 0, column 4) gets the accent colour and slot 13 (row 1,
     * column 4) gets null.
     */
    private ItemStack frameItem(String id, int i, int size) {
        int row = i / 9, col = i % 9; int last = size / 9 - 1;
        if (row != 0 && row != last && col != 0 && col != 8) return null;
        Material mat;
        // Checks run in order, so "admin-rewards" turns orange from the admin test before the
        // reward test is reached, and "shop-manager" is orange rather than yellow.
        if (col == 0 || col == 8) mat = Material.BLACK_STAINED_GLASS_PANE;
        else if (row == 0 && col >= 3 && col <= 5) mat = id.startsWith("admin") || id.equals("shop-manager") || id.equals("shop-item-edit") || id.equals("shop-delete") || id.startsWith("suggestion") ? Material.ORANGE_STAINED_GLASS_PANE
            : id.equals("case") || id.startsWith("staff") || id.equals("dashboard") ? Material.PURPLE_STAINED_GLASS_PANE
            : id.startsWith("punish") || id.equals("confirm") ? Material.RED_STAINED_GLASS_PANE
            : id.contains("reward") || id.contains("shop") ? Material.YELLOW_STAINED_GLASS_PANE : Material.CYAN_STAINED_GLASS_PANE;
        else mat = Material.GRAY_STAINED_GLASS_PANE;
        return item(mat, "&8 ");
    }
    /**
     * A frame is recognised by pane material plus the exact coloured "&8 " name, so a real button
     * that uses a glass pane with another name is not mistaken for frame.
     */
    private boolean isFrame(ItemStack s) { if (s == null) return false; Material m = s.getType(); return (m == Material.GRAY_STAINED_GLASS_PANE || m == Material.BLACK_STAINED_GLASS_PANE || m == Material.CYAN_STAINED_GLASS_PANE || m == Material.ORANGE_STAINED_GLASS_PANE || m == Material.PURPLE_STAINED_GLASS_PANE || m == Material.RED_STAINED_GLASS_PANE || m == Material.YELLOW_STAINED_GLASS_PANE) && s.hasItemMeta() && s.getItemMeta().hasDisplayName() && s.getItemMeta().getDisplayName().equals(plugin.color("&8 ")); }
    private ItemStack item(Material m, String name, String... lore) { ItemStack s = new ItemStack(m); ItemMeta meta = s.getItemMeta(); meta.setDisplayName(plugin.color(name)); if (lore.length > 0) meta.setLore(Arrays.stream(lore).map(plugin::color).toList()); s.setItemMeta(meta); return s; }
    /**
     * Saved positions are read per screen size from layout.<id>.<size>.<logical>. Dashboard and
     * staff also accept the size-less key layout.<id>.<logical> when no sized key exists.
     * MenuLayoutCatalog.positions combines the saved entries with the screen's controls.
     */
    private Map<Integer, Integer> positions(MenuLayoutCatalog.Screen s) {
        Map<Integer, Integer> saved = new HashMap<>();
        for (int logical : s.controls()) {
            String path = "layout." + s.id() + "." + s.size() + "." + logical;
            if (menuOverrides.isInt(path)) saved.put(logical, menuOverrides.getInt(path));
            else if ((s.id().equals("dashboard") || s.id().equals("staff"))
                && menuOverrides.isInt("layout." + s.id() + "." + logical)) saved.put(logical, menuOverrides.getInt("layout." + s.id() + "." + logical));
        }
        return MenuLayoutCatalog.positions(s, saved);
    }
    /**
     * Writes every control, storing a control's own slot when the map has no entry for it. If
     * saving fails, the player is told and the file is reloaded, which drops the unsaved in-memory
     * values. Returns whether the save succeeded.
     */
    private boolean saveLayout(Player p, MenuLayoutCatalog.Screen s, Map<Integer, Integer> map) {
        String base = "layout." + s.id() + "." + s.size();
        for (int logical : s.controls()) menuOverrides.set(base + "." + logical, map.getOrDefault(logical, logical));
        try { menuOverrides.save(new File(plugin.getDataFolder(), "menus.yml")); return true; } catch (IOException e) { plugin.msg(p, "&cUnable to save menus.yml. Check file permissions."); reloadAppearance(); return false; }
    }
    private void applyLayout(Player p, Inventory inv) {
        // The editor screens are never rearranged, so admins edit the real default slots.
        Page holder = (Page) inv.getHolder(); if (holder.id.equals("layout-editor") || holder.id.equals("layout-select")) return;
        MenuLayoutCatalog.Screen s = MenuLayoutCatalog.lookup(holder.id, inv.getSize()); if (s == null) return;
        Map<Integer, Integer> map = positions(s);
        // For admins, clones of the non-frame icons are taken before anything moves and kept under
        // the screen key, replacing any earlier snapshot of that screen.
        if (p.hasPermission("playercare.admin")) {
            Map<Integer, ItemStack> preview = new HashMap<>();
            for (int logical : s.controls()) { ItemStack item = inv.getItem(logical); if (item != null && !isFrame(item)) preview.put(logical, item.clone()); }
            ownEditorPreviews.computeIfAbsent(p.getUniqueId(), key -> new HashMap<>()).put(s.key(), preview);
        }
        // If any target slot holds a real item that is not itself a control slot, for example a
        // custom position of 30 while slot 30 shows a case entry, the whole layout is skipped with
        // a warning and default positions stay.
        for (int target : map.values()) {
            ItemStack occupant = inv.getItem(target);
            if (occupant == null || isFrame(occupant) || s.controls().contains(target)) continue;
            plugin.getLogger().warning("Unsafe custom slot in " + s.key() + "; default layout retained."); return;
        }
        // All control icons are captured before clearing, so swaps work. With 11 moved to 15 and
        // 15 to 11, reading live slots would copy the already moved icon back.
        Map<Integer, ItemStack> old = new HashMap<>(); for (int logical : s.controls()) old.put(logical, inv.getItem(logical));
        // Interior control slots get null from frameItem, which empties them, while border ones
        // get their frame pane back.
        for (int logical : s.controls()) inv.setItem(logical, frameItem(holder.id, logical, inv.getSize()));
        for (Map.Entry<Integer, Integer> move : map.entrySet()) { ItemStack en=old.get(move.getKey()); if (en!=null && !isFrame(en)) inv.setItem(move.getValue(), en); holder.layoutClickSlots.put(move.getValue(), move.getKey()); if (!move.getValue().equals(move.getKey())) holder.movedOriginalSlots.add(move.getKey()); }
    }
    /**
     * Places one button. Unless legacy mode covers the screen, menus.yml entries under
     * items.<screen id>.<slot> can replace material, name and lore.
     */
    private void put(Inventory inv, int slot, Material m, String n, String... l) {
        Page holder = (Page) inv.getHolder();
        String base = "items." + holder.id + "." + slot;
        // In legacy mode these screens ignore overrides completely and use the built-in look.
        if (legacyMenuLayout && Set.of("player", "staff", "staff-list", "admin", "dashboard",
            "staff-guide", "staff-notepad", "admin-reasons", "case", "case-outcomes", "reward-history").contains(holder.id)) {
            inv.setItem(slot, item(m, n, l));
            return;
        }
        String materialName = menuOverrides.getString(base + ".material", "");
        // A blank name, an unknown material or a block that is not an item leaves the built-in
        // material in place.
        Material configuredMaterial = materialName.isBlank() ? null : Material.matchMaterial(materialName);
        if (configuredMaterial != null && configuredMaterial.isItem()) m = configuredMaterial;
        n = menuOverrides.getString(base + ".name", n);
        // Lore is replaced only when a list is configured. An empty list yields an item with no
        // lore, because item sets lore only for non-empty arrays.
        if (menuOverrides.isList(base + ".lore")) l = menuOverrides.getStringList(base + ".lore").toArray(String[]::new);
        ItemStack it = item(m, n, l);
        if (holder.id.equals("reward-centre") && slot == 13 && it.getType() == Material.WRITABLE_BOOK) {
            ItemMeta meta = it.getItemMeta(); meta.setEnchantmentGlintOverride(true); it.setItemMeta(meta);
        }
        inv.setItem(slot,it);
    }
    /**
     * Only re-skins a player head already at the slot. A null UUID, an empty slot or another
     * material leaves the slot unchanged.
     */
    private void staffHead(Inventory inv, int slot, UUID uuid) { if (uuid == null) return; ItemStack existing=inv.getItem(slot); if (existing==null||existing.getType()!=Material.PLAYER_HEAD) return; ItemMeta meta=existing.getItemMeta(); if (meta instanceof SkullMeta skull) { skull.setOwningPlayer(Bukkit.getOfflinePlayer(uuid)); existing.setItemMeta(skull); } }
    /**
     * The layout is applied at once, but opening waits for the next server tick through the
     * scheduler and is skipped if the player has logged off by then. The click sound plays unless
     * visuals.use-sounds is false.
     */
    private void show(Player p, Inventory inv) { applyLayout(p, inv); Bukkit.getScheduler().runTask(plugin, () -> { if (!p.isOnline()) return; p.openInventory(inv); if (plugin.getConfig().getBoolean("visuals.use-sounds", true)) p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.35f, 1.15f); }); }

    void playerHome(Player p) {
        Inventory inv=make(p,plugin.getConfig().getString("visuals.menu-title","&8✦ &bPlayerCare"),"player","",0,0);
        // Both counts cover only cases this player reported.
        List<CaseFile> own=plugin.cases.forReporter(p.getUniqueId()); long active=own.stream().filter(CaseFile::active).count(), unread=own.stream().filter(CaseFile::hasUnreadStaffReplies).count();
        put(inv,11,Material.PLAYER_HEAD,"&bReport a Player","&7Private reporting in a few clicks.","&eClick to choose a player.");
        put(inv,13,Material.WRITABLE_BOOK,"&eReport a Bug","&7Tell staff what isn't working.");
        put(inv,15,Material.HOPPER,"&aServer Suggestions","&7Have an idea for the server?","&7Send it privately to the staff team.","&7No replies or Care Credits involved.","&eClick to write a suggestion.");
        // With 1 unread the label reads "Reply", with 3 it reads "Replies". The bell replaces the
        // normal hub icon in slot 4.
        if (unread > 0) put(inv,4,Material.BELL,"&6✦ " + unread + " Unread Staff Repl" + (unread==1?"y":"ies"),"&eClick to open My Reports.","&7New replies remain flagged until read.");
        else put(inv,4,Material.HEART_OF_THE_SEA,"&bYour PlayerCare Hub","&7Your private reports and replies,","&7plus rewards for verified helpful cases.","&eClick to see your reports.");
        // The reward button appears only when some reward type is enabled, and switches to a clock
        // while approved rewards are pending.
        if (plugin.anyRewards()) { long pending = pendingRewardCount(p); put(inv,20,pending>0?Material.CLOCK:Material.CHEST_MINECART,pending>0?"&6✦ REWARD PENDING &e(" + pending + ")":"&6My Rewards","&7Private prizes for verified helpful reports.","&eClick to view."); }
        if (plugin.draft(p)!=null) put(inv,23,Material.MAP,"&eResume Unfinished Report","&7Continue your saved report.","&eClick to resume.","&cShift + right-click to discard it.");
        put(inv,24,plugin.alerts(p)?Material.BELL:Material.NOTE_BLOCK,"&bCase Notifications: "+(plugin.alerts(p)?"&aON":"&cOFF"),"&7Private updates about your cases.","&eClick to toggle.");
        // This three-row screen's back button sits at slot 22, so this put replaces it with a
        // "Close" label.
        put(inv,22,Material.BARRIER,"&cClose PlayerCare","&7Return to playing."); show(p,inv);
    }
    /**
     * Without a draft the player goes back to the hub. Bug reports show a book and player reports
     * a head, and long descriptions are cut to 42 characters by shrink.
     */
    void reportReview(Player p) { PlayerCarePlugin.Draft d=plugin.draft(p); if(d==null){playerHome(p);return;} Inventory inv=make(p,"&8✦ &bReview Your Report","report-review","",0,0); put(inv,11,d.kind==CaseFile.Kind.BUG?Material.WRITABLE_BOOK:Material.PLAYER_HEAD,d.kind==CaseFile.Kind.BUG?"&eBug Report":"&bReport: &f"+d.targetName,"&7Reason: &f"+(d.reason==null?"Not selected":d.reason),"&7Private report. Staff will review it."); put(inv,13,Material.PAPER,d.description.isBlank()?"&eAdd Details &7(optional)":"&aEdit Details",d.description.isBlank()?"&7Extra details help investigations.":"&7"+shrink(d.description,42),"&eClick to enter details privately."); if(plugin.getConfig().getBoolean("evidence-links.enabled",true)) put(inv,20,Material.SPYGLASS,"&bEvidence Link &7(optional)","&7" + d.evidenceLinks.size() + " link(s) attached", "&7You can submit without evidence.", "&eClick to attach a screenshot/video URL."); put(inv,15,Material.LIME_WOOL,"&aSUBMIT REPORT","&7One click to send it to staff.","&7Please check the player and reason.","&7Closing this screen saves your draft."); show(p,inv); }
    /**
     * The case id is kept in the Page. The level-up sound plays now, before show's click sound on
     * the next tick.
     */
    void reportSuccess(Player p, CaseFile c) { Inventory inv=make(p,"&8✦ &aReport Submitted","report-success","",0,c.id); put(inv,13,Material.LIME_WOOL,"&aReport #"+c.id+" submitted!","&7Staff have received your report.","&7Status: &f"+c.state,"&7Track progress under My Reports.","&aThank you for helping the community."); put(inv,15,Material.BOOK,"&bView My Case","&eClick to track your report."); p.playSound(p.getLocation(),Sound.ENTITY_PLAYER_LEVELUP,0.45f,1.6f); show(p,inv); }
    /**
     * Counts rewards that are approved, not yet claimed and still allowed by canReward.
     */
    private long pendingRewardCount(Player p) { return plugin.cases.forReporter(p.getUniqueId()).stream().filter(c->c.rewardApproved&&!c.rewardClaimed&&c.canReward()).count(); }
    /**
     * The shop button needs both credits and the shop enabled. Without credits, slot 11 shows
     * plain recognition text instead of a balance.
     */
    void rewards(Player p) { if(!plugin.anyRewards()){playerHome(p);return;} Inventory inv=make(p,"&8✦ &6My Rewards","reward-centre","",0,0); long pending=pendingRewardCount(p); if(plugin.creditsEnabled()){put(inv,11,Material.GOLD_NUGGET,"&eCare Credits: &f"+plugin.creditBalance(p),"&7Earned for approved, helpful reports."); if(plugin.creditShopEnabled()) put(inv,15,Material.EMERALD,"&6Visit the Care Credits Market","&7Browse fun items, prices and stock.","&eClick to browse.");} else put(inv,11,Material.PAPER,"&bPrivate Recognition","&7Thanks for supporting the community.","&7No public report ranks or leaderboards."); put(inv,13,Material.WRITABLE_BOOK,"&eRecent Reward History","&7See which cases earned credits/prizes.","&eClick to inspect."); if(pending>0) put(inv,20,Material.CLOCK,plugin.autoRewardsEnabled()?"&6"+pending+" Reward(s) Awaiting Delivery":"&6"+pending+" Approved Reward(s)","&7Pending is NOT ready to claim.",plugin.autoRewardsEnabled()?"&7Delivery can wait for the rolling 24h limit.":"&eClick to claim the next reward.",plugin.creditsEnabled()?"&7Daily cap: "+plugin.getConfig().getInt("rewards.care-credits.daily-limit",300)+" &7| Per reward: "+plugin.getConfig().getInt("rewards.care-credits.credits-per-report",100):"&7Prizes use configured commands."); show(p,inv); }
    /**
     * Lists up to 7 claimed rewards, newest claim first, in slots 10 to 16. With none, a
     * placeholder goes in slot 13. Slot 22 relabels the close button as "Back to Rewards".
     */
    void rewardHistory(Player p) { if(!plugin.anyRewards()){playerHome(p);return;} Inventory inv=make(p,"&8✦ &6Recent Report Rewards","reward-history","",0,0); List<CaseFile> rewarded=plugin.cases.forReporter(p.getUniqueId()).stream().filter(c->c.rewardClaimed).sorted(Comparator.comparingLong((CaseFile c)->c.rewardClaimedAt).reversed()).limit(7).toList(); int slot=10; for(CaseFile c:rewarded) put(inv,slot++,Material.GOLD_NUGGET,"&6Case #"+c.id+" - Reward Earned","&e+"+c.earnedCarePoints+" Care Credits", c.kind==CaseFile.Kind.BUG?"&7For: &fHelpful bug report":"&7For: &fHelpful player report","&7Topic: &f"+shrink(c.reason,35), c.kind==CaseFile.Kind.BUG?"&aOutcome: Bug fixed":"&aOutcome: "+(c.punishmentType.isBlank()?"Confirmed + staff action":"Confirmed - "+shrink(c.punishmentType.replace('_',' '),24))); if(rewarded.isEmpty()) put(inv,13,Material.GOLD_NUGGET,"&7No rewards earned yet","&7Helpful reports can earn credits","&7after staff verify a real outcome."); put(inv,4,Material.GOLD_NUGGET,"&6Current Credits: &f"+plugin.creditBalance(p),"&7This list covers recent retained case files.","&7Older credits may be included in your balance."); put(inv,22,Material.BARRIER,"&cBack to Rewards"); show(p,inv); }
}
