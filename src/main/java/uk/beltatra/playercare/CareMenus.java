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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class CareMenus implements Listener {
    /**
     * Source of config values, the case store, the notepad and suggestion stores, and the
     * permission and messaging helpers used by every menu.
     */
    private final PlayerCarePlugin plugin;
    /**
     * Holds the menus.yml overrides. Keys read here are items.<screen id>.<slot>.material and .name
     * for icons and labels, and layout.<screen id>.<size> for button positions; the reset in
     * clickLayoutEditor clears the layout keys.
     */
    private YamlConfiguration menuOverrides;
    /**
     * A missing layout-version reads as 1, so it counts as legacy, as does 6; 7 or higher turns
     * legacy mode off.
     */
    private boolean legacyMenuLayout;

    /**
     * Per player, then per screen key, then per original slot: items the layout editor shows instead
     * of its own preview icon. Their material and display name win over menus.yml and the name
     * guess. The map is cleared in onQuit.
     */
    private final Map<UUID, Map<String, Map<Integer, ItemStack>>> ownEditorPreviews = new HashMap<>();

    /**
     * Filter and page of the staff case list a player last opened a case from, keyed by that
     * player's UUID; opening another case replaces the entry.
     */
    private record CaseListOrigin(String filter, int page) {}

    /**
     * Per-player entries, removed in onStaffQuit so nothing is kept for players who have left.
     */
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
        for (Map.Entry<Integer, Integer> move : map.entrySet()) { ItemStack icon=old.get(move.getKey()); if (icon!=null && !isFrame(icon)) inv.setItem(move.getValue(), icon); holder.layoutClickSlots.put(move.getValue(), move.getKey()); if (!move.getValue().equals(move.getKey())) holder.movedOriginalSlots.add(move.getKey()); }
    }
    /**
     * Places one button. Unless legacy mode covers the screen, menus.yml entries under
     * items.<screen id>.<slot> can replace material, name and lore.
     */
    private void put(Inventory inv, int slot, Material m, String name, String... lore) {
        Page holder = (Page) inv.getHolder();
        String base = "items." + holder.id + "." + slot;
        // In legacy mode these screens ignore overrides completely and use the built-in look.
        if (legacyMenuLayout && Set.of("player", "staff", "staff-list", "admin", "dashboard",
            "staff-guide", "staff-notepad", "admin-reasons", "case", "case-outcomes", "reward-history").contains(holder.id)) {
            inv.setItem(slot, item(m, name, lore));
            return;
        }
        String materialName = menuOverrides.getString(base + ".material", "");
        // A blank name, an unknown material or a block that is not an item leaves the built-in
        // material in place.
        Material configuredMaterial = materialName.isBlank() ? null : Material.matchMaterial(materialName);
        if (configuredMaterial != null && configuredMaterial.isItem()) m = configuredMaterial;
        name = menuOverrides.getString(base + ".name", name);
        // Lore is replaced only when a list is configured. An empty list yields an item with no
        // lore, because item sets lore only for non-empty arrays.
        if (menuOverrides.isList(base + ".lore")) lore = menuOverrides.getStringList(base + ".lore").toArray(String[]::new);
        ItemStack it = item(m, name, lore);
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

/*
 * Builds the chest menus for the Care Credits shop, the report target and reason pickers, and the
 * reporter and staff case lists. Each screen gets an inventory from make, fills slots with put or
 * item, records on its Page holder which slot shows which offer, player or case, and opens it with
 * show. A purchase is listed by creditShop, quoted by shopConfirm and carried out by redeemShop.
 * Each of the three re-runs shopOffers, so an offer that was disabled, repriced out of range or
 * put behind a permission since the page was drawn is refused, and the player is sent back to
 * rewards.
 */
    // ------------------------------------------------------------ Care Credits shop
    private List<String> shopOffers(Player p) {
        // Returns the ids this player may buy right now, in allShopIds order. An id is kept only
        // if it is enabled (a missing flag counts as enabled) and costs 1 to 1,000,000. It must
        // also have either a command list or, for ITEM delivery, a valid material and amount. Its
        // permission must be blank or held by the player. A missing section gives an empty list,
        // which the shop shows as empty shelves.
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection(SHOP_PATH);
        if (sec == null) return List.of();
        List<String> out = new ArrayList<>();
        for (String id : allShopIds()) {
            if (!sec.getBoolean(id + ".enabled", true)) continue;
            int cost = sec.getInt(id + ".cost",0);
            if (cost < 1 || cost > 1_000_000) continue;
            if (!isNativeShopItem(sec, id) && sec.getStringList(id + ".commands").isEmpty()) continue;
            if (isNativeShopItem(sec, id) && !validNativeShopItem(sec, id)) continue;
            String perm = sec.getString(id + ".permission","").trim();
            if (perm.isEmpty() || p.hasPermission(perm)) out.add(id);
        }
        return out;
    }

    /**
     * These are the seven slots of the chest's second row, used when seven or fewer offers fit on
     * one page. creditShop starts at index (7 - count) / 2 to centre them, so 3 offers land in 12,
     * 13 and 14.
     */
    private static final int[] SHOP_COMPACT_SLOTS = {10,11,12,13,14,15,16};

    /** Config section holding the shop offers, one subsection per offer id. */
    private static final String SHOP_PATH = "rewards.care-credits.shop-items";

    private static final String HIDDEN_SHOP_IDS = "rewards.care-credits.deleted-shop-items";

    private static final String SHOP_ORDER = "rewards.care-credits.shop-order";

    /**
     * Delivery defaults to COMMANDS. Only ITEM, in any letter case, makes an offer hand over a
     * vanilla item instead of running console commands.
     */
    private boolean isNativeShopItem(ConfigurationSection sec, String id) {
        return "ITEM".equalsIgnoreCase(sec.getString(id + ".delivery", "COMMANDS"));
    }

    /**
     * An ITEM offer is valid only when its material resolves to a real non-air item and the amount
     * fits one stack, capped at 64. An ENDER_PEARL offer allows 1 to 16, so an amount of 20 is
     * rejected.
     */
    private boolean validNativeShopItem(ConfigurationSection sec, String id) {
        Material mat = Material.matchMaterial(sec.getString(id + ".material", ""));
        int amount = sec.getInt(id + ".amount", 1);
        return mat != null && mat.isItem() && mat != Material.AIR && amount >= 1
                && amount <= Math.min(64, mat.getMaxStackSize());
    }

    /**
     * A bad material falls back to STICK and the amount is clamped to 1 through the stack size.
     * redeemShop only calls this after validNativeShopItem passed, so sold prizes use the
     * configured values. The name and lore go through plugin.color, and the name gets a gold
     * prefix.
     */
    private ItemStack nativeShopItem(ConfigurationSection sec, String id) {
        Material mat = Material.matchMaterial(sec.getString(id + ".material", "STICK"));
        if (mat == null || !mat.isItem() || mat == Material.AIR) mat = Material.STICK;
        int amount = Math.max(1, Math.min(mat.getMaxStackSize(), sec.getInt(id + ".amount", 1)));
        ItemStack it = new ItemStack(mat, amount);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(plugin.color("&6" + sec.getString(id + ".name", id)));
        if (!sec.getStringList(id + ".lore").isEmpty())
            meta.setLore(sec.getStringList(id + ".lore").stream().map(plugin::color).toList());
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Simulates the insert over main storage slots only, so armour and off-hand slots are not
     * counted. An empty slot takes a whole stack, and a similar stack takes its free room. For 16
     * items of a 64-stack, a similar stack of 60 leaves 12 to place, and the next empty slot
     * covers those, so this returns true.
     */
    private boolean hasInventorySpace(Player p, ItemStack reward) {
        int remaining = reward.getAmount();
        for (ItemStack stored : p.getInventory().getStorageContents()) {
            if (stored == null || stored.getType() == Material.AIR) remaining -= reward.getMaxStackSize();
            else if (stored.isSimilar(reward)) remaining -= Math.max(0, stored.getMaxStackSize() - stored.getAmount());
            if (remaining <= 0) return true;
        }
        return false;
    }

    void creditShop(Player p) { creditShop(p, 0); }
    /**
     * The requested page is clamped, so a stale or oversized index shows the last page. Up to 7
     * offers use the centred single row with no navigation; more use a 7x4 grid of 28 with arrows
     * and a back button. With 30 offers, pages = 29 / 28 = 1, so indexes 0 and 1 exist and the
     * second reads Page 2 / 2.
     */
    void creditShop(Player p, int requested) {
        if (!plugin.creditShopEnabled()) { rewards(p); return; }
        List<String> all = shopOffers(p);
        int perPage = all.size() <= 7 ? 7 : 28;
        int pages = Math.max(0, (all.size() - 1) / perPage);
        int page = Math.max(0, Math.min(requested, pages));
        String title = plugin.getConfig().getString("rewards.care-credits.shop-title", "&8✦ &eCare Credits Shop");
        Inventory inv = make(p, title, "credit-shop", "", page, 0);
        Page holder = (Page) inv.getHolder();
        // This can be null, but then shopOffers returned an empty list and the loop below never
        // reads it.
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection(SHOP_PATH);
        put(inv,4,Material.GOLD_NUGGET,"&6Your Credits: &f"+plugin.creditBalance(p),
                "&7Page "+(page+1)+" / "+Math.max(1,(all.size()+perPage-1)/perPage),
                "&7Choose a gift from the market stalls.","&7Every purchase spends private Care Credits.");
        for (int i=page*perPage;i<Math.min(all.size(),(page+1)*perPage);i++) {
            // In the grid, rows start at slots 10, 19, 28 and 37 and use columns 1 to 7, so local
            // index 8 goes to 10 + 9 + 1 = 20. shopSlots maps each drawn slot back to its offer
            // id.
            String id=all.get(i); int local=i-page*perPage; int slot=perPage==7?SHOP_COMPACT_SLOTS[local+(7-all.size())/2]:10+(local/7)*9+(local%7);
            // A stock or limit-per-player of 0 or less means unlimited. Both are compared with the
            // totals recorded by plugin.credits.
            holder.shopSlots.put(slot,id); int cost=sec.getInt(id+".cost"); int limit=Math.max(0,sec.getInt(id+".stock",0)); int perLimit=Math.max(0,sec.getInt(id+".limit-per-player",0));
            int total=plugin.credits.shopTotal(id), player=plugin.credits.shopBought(p.getUniqueId(),id);
            // An offer is sold out when global stock is used up or this player reached their own
            // limit. It still gets a slot, but its name is shown in red.
            boolean sold=(limit>0&&total>=limit)||(perLimit>0&&player>=perLimit);
            Material mat=Material.matchMaterial(sec.getString(id+".material","CHEST")); if(mat==null||!mat.isItem())mat=Material.CHEST;
            List<String> lore=new ArrayList<>(sec.getStringList(id+".lore")); lore.add("&6Price: &e"+cost+" Care Credits");
            if(isNativeShopItem(sec,id)) lore.add("&7Includes x"+sec.getInt(id+".amount",1)+" vanilla item(s)");
            if(limit>0) lore.add("&7Stock remaining: &f"+Math.max(0,limit-total));
            if(perLimit>0) lore.add("&7Your purchases: &f"+player+" / "+perLimit);
            // Only one status line is shown, checked in this order: sold out first, then balance
            // below cost, otherwise affordable.
            lore.add(sold?"&cSold out / limit reached":plugin.creditBalance(p)<cost?"&cNot enough credits yet":"&aAffordable - click to purchase");
            put(inv,slot,mat,(sold?"&c":"&e")+sec.getString(id+".name",id),lore.toArray(String[]::new));
        }
        if(all.isEmpty()) put(inv,13,Material.CHEST,"&7Shop shelves are empty","&7The owner can add items in /pcadmin.");
        // Arrows and the back button appear only in the 28-per-page layout. Next appears only
        // while more offers remain past this page.
        if(perPage==28){ if(page>0) put(inv,45,Material.ARROW,"&ePrevious Page"); if((page+1)*perPage<all.size()) put(inv,53,Material.ARROW,"&eNext Page");
        put(inv,49,Material.BARRIER,"&cBack to Rewards"); }
        show(p,inv);
    }

    /**
     * Joins the fields that decide what the buyer pays and receives. Stock, limits, lore and
     * permission are left out, so editing only those leaves the fingerprint unchanged.
     */
    private String shopFingerprint(ConfigurationSection sec, String id) {
        return sec.getString(id + ".name", id) + "|" + sec.getString(id + ".delivery", "COMMANDS") + "|"
                + sec.getString(id + ".material", "") + "|"
                + sec.getInt(id + ".amount", 1) + "|"
                + sec.getInt(id + ".cost", 0) + "|"
                + sec.getStringList(id + ".commands");
    }

    void shopConfirm(Player p, String id, int page) {
        // Availability is re-checked because the config or the player's permissions may have
        // changed since the shop page was drawn.
        if(!plugin.creditShopEnabled()||!shopOffers(p).contains(id)){rewards(p);return;}
        ConfigurationSection sec=plugin.getConfig().getConfigurationSection(SHOP_PATH);
        // The quoted cost and fingerprint are stored on this confirm page's holder as they stood
        // when the page was drawn.
        int cost=sec.getInt(id+".cost",0); Inventory inv=make(p,"&8✦ &6Confirm Purchase","shop-confirm",id,page,0);
        ((Page)inv.getHolder()).quotedShopPrice=cost;
        ((Page)inv.getHolder()).quotedShopFingerprint=shopFingerprint(sec,id);
        put(inv,11,Material.GOLD_NUGGET,"&e"+cost+" Credits","&7Your balance: &f"+plugin.creditBalance(p));
        Material mat=Material.matchMaterial(sec.getString(id+".material","CHEST")); if(mat==null||!mat.isItem())mat=Material.CHEST;
        put(inv,13,mat,"&6"+sec.getString(id+".name",id),isNativeShopItem(sec,id)?"&7A named vanilla item delivered to your bag.":"&7A configured server reward.","&7One purchase will use "+cost+" credits.");
        put(inv,15,Material.LIME_WOOL,"&aConfirm Purchase","&eSpend "+cost+" Care Credits.");
        put(inv,22,Material.BARRIER,"&cCancel / Return to Shop"); show(p,inv);
    }

    /**
     * Every check that can refuse the purchase runs before any credits are spent. These cover
     * offer validity, at most 10 commands, inventory room for an item prize, and command text with
     * no blank lines, line breaks or semicolons. Only then does credits.purchase take the cost
     * while enforcing stock and per-player limits.
     */
    private void redeemShop(Player p, String id, int page) {
        if(!plugin.creditShopEnabled()||!shopOffers(p).contains(id)){rewards(p);return;}
        ConfigurationSection sec=plugin.getConfig().getConfigurationSection(SHOP_PATH); if(sec==null)return;
        int cost=sec.getInt(id+".cost",0); List<String> commands=sec.getStringList(id+".commands");
        boolean nativeItem=isNativeShopItem(sec,id);
        if(cost<1||cost>1_000_000||(!nativeItem&&(commands.isEmpty()||commands.size()>10))||(nativeItem&&!validNativeShopItem(sec,id))) {
            plugin.msg(p,"&cInvalid shop offer; ask the owner."); return;
        }
        ItemStack reward = nativeItem ? nativeShopItem(sec,id) : null;
        // A full bag sends the player back to the same shop page with nothing spent.
        if (nativeItem && !hasInventorySpace(p, reward)) {
            plugin.msg(p,"&cYour inventory is full. Free a slot before purchasing."); creditShop(p,page); return;
        }
        // This checks the raw command text, before %player% and %uuid% are filled in.
        for(String raw:nativeItem?List.<String>of():commands){String cmd=raw.trim(); if(cmd.isEmpty()||cmd.contains("\n")||cmd.contains("\r")||cmd.contains(";")){plugin.msg(p,"&cInvalid shop prize command. Nothing was spent.");return;}}
        int stock=Math.max(0,sec.getInt(id+".stock",0)), per=Math.max(0,sec.getInt(id+".limit-per-player",0));
        // A false result covers a low balance, no stock left and the per-player limit alike, so
        // the message names all three.
        if(!plugin.credits.purchase(p.getUniqueId(),cost,id,per,stock)){plugin.msg(p,"&cNot enough credits, sold out, or your purchase limit was reached.");creditShop(p,page);return;}
        boolean failed=false;
        // If the inventory filled up between the space check and delivery, whatever addItem could
        // not place is dropped at the player's location and a warning is logged.
        if(nativeItem){Map<Integer,ItemStack> overflow=p.getInventory().addItem(reward);for(ItemStack stack:overflow.values()){p.getWorld().dropItemNaturally(p.getLocation(),stack);plugin.getLogger().warning("Shop inventory changed during purchase for "+p.getName()+"; remaining prize dropped at player location.");}}
        // Placeholders are filled, one leading slash is removed, and each command runs as the
        // console. A false return or an exception marks the purchase as failed, but the remaining
        // commands still run.
        for(String raw:nativeItem?List.<String>of():commands){String cmd=raw.replace("%player%",p.getName()).replace("%uuid%",p.getUniqueId().toString()).trim(); if(cmd.startsWith("/"))cmd=cmd.substring(1);
            try{if(!Bukkit.dispatchCommand(Bukkit.getConsoleSender(),cmd))failed=true;}catch(Exception ex){failed=true;plugin.getLogger().warning("Shop prize failure for offer "+id+": "+ex.getMessage());}}
        // Credits stay spent when a prize command fails. The player is given the offer id and
        // staff are notified; nothing is retried.
        if(failed){plugin.msg(p,"&ePurchase recorded, but a prize command failed. Contact staff with item: "+id);plugin.notifyStaff("&cCare Credits shop prize failed for "+p.getName()+" ("+id+"). Review logs; don't replay blindly.");}
        else{plugin.msg(p,"&aReward redeemed! &e-"+cost+" Care Credits.");p.playSound(p.getLocation(),Sound.ENTITY_PLAYER_LEVELUP,0.6f,1.3f);}
        creditShop(p,page);
    }

    // ------------------------------------------------------------ target picker
    void targetPicker(Player p, int page) {
        Inventory inv = make(p,"&8✦ &bChoose a Player","targets","",page,0); Page holder=(Page)inv.getHolder();
        // Lists the other online players sorted by name in String order, so upper-case names sort
        // before lower-case. The viewer is included only when reporting.allow-self-report is true.
        List<? extends Player> online = Bukkit.getOnlinePlayers().stream()
                .filter(x -> !x.getUniqueId().equals(p.getUniqueId()) || plugin.getConfig().getBoolean("reporting.allow-self-report",false))
                .sorted(Comparator.comparing(Player::getName)).toList();
        // Shows 28 heads per page in the same 7x4 grid, and targetSlots maps each slot to that
        // player's UUID.
        for (int i=page*28; i<Math.min(online.size(), page*28+28); i++) {
            Player t=online.get(i); int local=i-page*28; int slot=10+(local/7)*9+(local%7);
            holder.targetSlots.put(slot,t.getUniqueId());
            ItemStack skull=item(Material.PLAYER_HEAD,"&b"+t.getName(),"&7Click to report this player.");
            // The owner is set only when the meta is a SkullMeta, so the head shows that player.
            if(skull.getItemMeta() instanceof SkullMeta sm){sm.setOwningPlayer(t);skull.setItemMeta(sm);}
            inv.setItem(slot,skull);
        }
        // The offline-player button sits at slot 20 in a 27-slot menu and at 50 in a 54-slot one.
        // The Previous arrow is added only to the larger size.
        put(inv, inv.getSize()==27?20:50,Material.NAME_TAG,"&eReport an Offline Player","&7Type their username in private chat.");
        if (page>0&&inv.getSize()==SIZE) put(inv,45,Material.ARROW,"&ePrevious Page");
        if ((page+1)*28<online.size()) put(inv,53,Material.ARROW,"&eNext Page"); show(p,inv);
    }

    // ------------------------------------------------------------ reasons
    private Material reasonIcon(String reason, CaseFile.Priority prio) {
        // URGENT priority always wins and gives red dye. Otherwise the first matching keyword
        // group decides, so "combat griefing" gets the sword, not the pickaxe, and unmatched
        // reasons get paper.
        if (prio==CaseFile.Priority.URGENT) return Material.RED_DYE; String r=reason.toLowerCase(Locale.ROOT);
        if(r.contains("cheat")||r.contains("hack")||r.contains("combat")||r.contains("auto-click"))return Material.IRON_SWORD;
        if(r.contains("x-ray")||r.contains("grief")||r.contains("building")||r.contains("builds"))return Material.IRON_PICKAXE;
        if(r.contains("dupli")||r.contains("exploit")||r.contains("glitch"))return Material.REDSTONE;
        if(r.contains("scam")||r.contains("steal")||r.contains("economy"))return Material.EMERALD;
        if(r.contains("chat")||r.contains("spam")||r.contains("harass")||r.contains("speech")||r.contains("sexual"))return Material.WRITABLE_BOOK;
        if(r.contains("staff")||r.contains("evasion")||r.contains("impersonat"))return Material.NAME_TAG;
        return Material.PAPER;
    }

    void reasonPicker(Player p, int page) {
        Inventory inv=make(p,"&8✦ &bChoose a Reason","reasons","",page,0); List<String> all=plugin.getConfig().getStringList("report-reasons");
        // Each reason's priority comes from ReasonPriority.resolve with its report-priorities
        // entry. That priority picks both the icon and the queue note.
        for(int i=page*28;i<Math.min(all.size(),page*28+28);i++){ int slot=10+((i-page*28)/7)*9+((i-page*28)%7); String r=all.get(i); CaseFile.Priority pr=ReasonPriority.resolve(r,plugin.getConfig().getString("report-priorities."+r)); put(inv,slot,reasonIcon(r,pr),"&e"+r,"&7Click to select.",pr==CaseFile.Priority.URGENT?"&cUrgent queue when submitted.":"&7Sent to staff for review."); }
        put(inv, inv.getSize()==27?20:50,Material.NAME_TAG,"&bWrite My Own Reason","&7Use /pcinput privately to describe it.");
        if(page>0) put(inv,45,Material.ARROW,"&ePrevious Page"); if((page+1)*28<all.size()) put(inv,53,Material.ARROW,"&eNext Page"); show(p,inv);
    }

    // ------------------------------------------------------------ reports/cases lists
    void myReports(Player p,int page){ list(p,"mine","",page); }
    void listCases(Player p,String filter,int page){ list(p,"staff-list",filter,page); }

    /**
     * Shared by the reporter's own list and the staff queue. The staff view needs
     * playercare.staff, and without it no menu opens. caseSlots maps each slot to a case id.
     */
    private void list(Player p,String type,String filter,int page){
        boolean staff=type.equals("staff-list"); if(staff&&!p.hasPermission("playercare.staff"))return;
        String title=staff?"&8✦ &c"+(filter.isBlank()?"Cases":"Cases: "+filter):"&8✦ &bMy Reports";
        Inventory inv=make(p,title,type,filter,page,0); Page holder=(Page)inv.getHolder(); List<CaseFile> all=staff?getFiltered(p,filter):plugin.cases.forReporter(p.getUniqueId());
        int from=page*28; for(int i=from;i<Math.min(from+28,all.size());i++){CaseFile c=all.get(i); int local=i-from; int slot=10+(local/7)*9+(local%7); holder.caseSlots.put(slot,c.id);
            boolean unread=staff?plugin.isCaseUnread(p,c):c.hasUnreadStaffReplies();
            // Icons are chosen in this order: a reopen request is purple, unread replies for the
            // reporter show a bell, and an active unclaimed case shows gold to staff. Closed cases
            // are lime, or cyan for bugs, and anything else is yellow.
            Material mat=c.reopenRequested?Material.PURPLE_WOOL:
                    !staff&&unread?Material.BELL:
                    staff&&c.active()&&c.handler==null?Material.GOLD_BLOCK:
                    !c.active()&&!c.reopenRequested?(c.kind==CaseFile.Kind.BUG?Material.CYAN_WOOL:Material.LIME_WOOL):Material.YELLOW_WOOL;
            // For staff, unread means new case activity from plugin.isCaseUnread; for the
            // reporter, it means unread staff replies. The title prefix and the hint line change
            // with it.
            put(inv,slot,mat,(c.reopenRequested?"&d✦ REOPEN REQUEST &7| ":unread?(staff?"&6✦ NEW ACTIVITY &7| ":"&6✦ STAFF REPLIED &7| "):"")+"&f#"+c.id+" &b"+(c.kind==CaseFile.Kind.BUG?"Bug":c.targetName),"&7Reason: &f"+shrink(c.reason,36),"&7Status: &f"+(c.reopenRequested?"&dREOPEN REQUESTED &7(previous: "+caseState(c)+")":caseState(c))+" &7| Priority: &f"+c.priority,"&7Reporter: &f"+c.reporterName,"&7Handler: &f"+(c.handlerName.isBlank()?"Unassigned":c.handlerName),staff&&c.handler==null&&c.active()?"&6CLAIM AVAILABLE - click to open":!staff&&unread?"&eOpen Conversation to read the reply":staff&&unread?"&6New case activity to review":"&7","&7Submitted: &f"+plugin.format(c.createdAt),c.testCase?"&cTEST REPORT - no real sanctions":c.reopenRequested?"&d"+c.reporterName+" has requested this case be reopened.":"&7","&eClick to open case."); }
        if(all.isEmpty())put(inv,22,Material.KNOWLEDGE_BOOK,staff?"&aQueue clear - no matching cases":"&bYou haven't submitted a report yet",staff?"&7There are no reports in this filter.":"&7Reports you submit will appear here.",staff?"&7Switch queues using the buttons below.":"&7Return to PlayerCare to file a report.");
        put(inv,4,Material.PAPER,"&b"+all.size()+" matching case(s)","&7Page "+(page+1)); if(page>0)put(inv,45,Material.ARROW,"&ePrevious Page");
        if(staff){
            // The filter button cycles open, urgent, mine and back to open. Any other filter,
            // including blank, moves to open next.
            String next=filter.equals("open")?"urgent":filter.equals("urgent")?"mine":"open";
            put(inv,46,Material.YELLOW_WOOL,"&eFilter: &f"+filter.toUpperCase(Locale.ROOT),"&7Incoming / Urgent / Mine","&eClick for "+next.toUpperCase(Locale.ROOT)+".");
            put(inv,47,Material.WRITABLE_BOOK,"&dBug Reports","&7Technical reports only.");
            put(inv,48,Material.HOPPER,"&bUnassigned","&7Awaiting a moderator.");
            put(inv,50,Material.COMPASS,"&aFind a Case","&7Search username, ID, reason or staff.");
            put(inv,51,Material.CRAFTING_TABLE,"&bStaff Tools","&7Staff chat, profile, guide and notes.");
            // Slot 52 opens the senior escalation queue for holders of playercare.senior and case
            // history for other staff.
            if(p.hasPermission("playercare.senior"))put(inv,52,Material.PURPLE_BANNER,"&dEscalated Cases","&7Senior-only investigations.","&eClick to open the senior queue.");
            else put(inv,52,Material.BOOK,"&bCase History","&7View closed investigations and resolved tickets.");
            put(inv,49,Material.BARRIER,"&cBack to Dashboard");
        }
        if((page+1)*28<all.size())put(inv,53,Material.ARROW,"&eNext Page"); show(p,inv);
    }

/*
 * Builds the chest menus for a reporter's own case, the staff landing page, tools and profile
 * pages, the suggestion inbox with its detail and delete screens, and the staff case page. Every
 * screen runs the same steps: a permission or ownership check, make() with a screen key, text
 * extra, page and id, slot fills through put(), then show(). Case and suggestion data come from
 * plugin.cases and plugin.suggestions. Visibility is filtered through plugin.visibleToStaff or
 * plugin.canViewCase. Slot-to-id links for clickable entries are recorded in the Page holder's
 * caseSlots map.
 */
/**
 * Every screen reaches stores, config flags, permission helpers and date formatting through the
 * plugin field.
 */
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
        put(inv, 4, Material.HOPPER, "&aCommunity Suggestion Box",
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
            put(inv, slot, s.archived() ? Material.GRAY_DYE : Material.WRITABLE_BOOK,
                    "&bSuggestion #" + s.id() + (s.archived() ? " &8(Archived)" : ""), "&7By: &f" + s.name(),
                    "&7Sent: &f" + plugin.format(s.createdAt()), "&7" + shrink(s.message(), 38),
                    "&eClick to read the full idea.");
        }
        if (all.isEmpty()) put(inv, 22, Material.KNOWLEDGE_BOOK,
                "&aNo suggestions to review", "&7Players can submit ideas from /care.");
        put(inv, 48, showArchived ? Material.LIME_DYE : Material.CLOCK,
                showArchived ? "&aViewing All (Including Archived)" : "&eViewing Pending Ideas",
                "&eClick to switch between pending and all.");
        if (page > 0) put(inv, 45, Material.ARROW, "&ePrevious Page");
        // A next arrow appears only while items remain beyond this page: 28 items give no arrow,
        // 29 give one.
        if ((page + 1) * perPage < all.size()) put(inv, 53, Material.ARROW, "&eNext Page");
        put(inv, 49, Material.BARRIER, "&cBack to Dashboard");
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

/*
 * Builds the chest menus that staff and reporters use to work a case file, and turns clicks on the
 * case and outcome screens into numeric action ids for clickCase. Each screen is created through
 * make with a title, a screen key, a source string, a page and a case id, and is then opened with
 * show. Its Page holder records which slot points at which case, note or entry index, so a later
 * click can be resolved without rebuilding the list. Every screen looks the case up again and
 * rechecks view rights before it draws, so a stale or deleted id does nothing. Paged grids run
 * seven items to a row, starting at slot 10.
 */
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

/*
 * Builds the chest-style menus that PlayerCare shows to staff and admins, and carries out the
 * punishment a staff member confirms. Each menu is created with make, filled slot by slot with put
 * and opened with show, and every entry point first checks a permission and silently returns if it
 * is missing. Punishments pass through punishMenu, then chooseBanDuration for timed bans, then
 * confirmPunishment, and finally applyPunishment. Menus that need per-slot data store it on the
 * inventory's Page holder, such as note indexes or ban durations. Config, case storage, notepad,
 * suggestions and permission helpers all come from the shared plugin instance.
 */
/**
 * Holds no per-player state of its own; anything a menu needs to remember travels on the Page
 * holder of the inventory it creates.
 */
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
        Page holder = (Page) inv.getHolder();
        List<StaffNotepad.Note> notes = plugin.staffNotepad.read(p.getUniqueId());
        put(inv, 4, Material.WRITABLE_BOOK, "&aCreate Named Note", "&eStep 1: enter a short TITLE", "&eStep 2: enter note DETAILS", "&7Private staff text; never public chat.");
        // Shows at most 21 notes, three rows of seven; any notes beyond index 20 are not displayed
        // on this page.
        for (int j = 0; j < notes.size() && j < 21; j++) {
            // Maps index j into rows of seven starting at slot 10 and skips the border columns:
            // j=0 gives 10, j=6 gives 16, j=7 gives 19, and j=20 gives 10+18+6=34.
            int slot = 10 + j / 7 * 9 + j % 7;
            // Records which note index sits in each slot, reusing the Page's suggestionSlots map.
            holder.suggestionSlots.put(slot, j);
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
        String key = switch (action) {
            case "BAN" -> "ban-command";
            case "TEMPBAN" -> "tempban-command";
            case "MUTE" -> "mute-command";
            default -> "";
        };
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
                caseDetail(staff, id);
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
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(SHOP_PATH);
        if (section == null) return List.of();
        Set<String> removed = new HashSet<>(plugin.getConfig().getStringList(HIDDEN_SHOP_IDS));
        List<String> ids = new ArrayList<>();
        for (String id : section.getKeys(false)) if (ShopPolicy.validOfferId(id) && !removed.contains(id)) ids.add(id);
        List<String> order = plugin.getConfig().getStringList(SHOP_ORDER);
        // Sorts by position in shop-order, with unlisted ids pushed to the end. List.sort is
        // stable, so those keep their config order: with order [b, a] and ids [a, c, b], the
        // result is [b, a, c].
        ids.sort(Comparator.comparingInt(id -> {
            int index = order.indexOf(id);
            return index < 0 ? Integer.MAX_VALUE : index;
        }));
        return ids;
    }

/*
 * Builds and handles the chest-inventory admin menus for the Care Credits shop, whose offers live
 * in config under rewards.care-credits.shop-items, plus a paged picker of menu layouts. The shop
 * manager lists offers and records which slot shows which offer id on the inventory's Page holder,
 * so a later click can be turned into the item editor, a creation prompt, the starter pack or a
 * page change. In the editor, toggles, cycles and reordering write the config and redraw at once,
 * while text fields go through plugin.ask with "field:id" type strings that editShopText later
 * splits and applies. Deleting passes through a confirmation screen before clickShopDelete removes
 * the section, adds the id to deleted-shop-items and drops it from shop-order. Every entry point
 * requires playercare.admin, and any that touch an existing offer check editableOffer again, since
 * the offer can be removed while a menu or prompt is open.
 */
/**
 * Keeps only the plugin reference; per-menu state such as the slot-to-offer map is read from and
 * written to the Page holder of each inventory rather than to fields here.
 */
  /**
   * Four rows of seven slots in a 54-slot grid (slot = row * 9 + column, so 10 is row 1, column
   * 1), leaving the border free and the bottom row 45 to 53 for the fixed buttons; 28 offers fit
   * on each page.
   */
  private static final int[]
      ADMIN_SHOP_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
      };

  // A shop entry may be edited only if its id is valid and it still exists.
  private boolean editableOffer(String id) {
    // Both checks are needed: a syntactically valid id may have been deleted since the menu was
    // drawn, and ids from Page fields or prompt types can carry any text.
    return ShopPolicy.validOfferId(id) && allShopIds().contains(id);
  }

  // Shop page: lists every configured Care Credit shop offer and lets
  // administrators open an offer, create one or apply the starter pack.
  // Config path: rewards.care-credits.shop-items.<offer-id>.
  void shopManager(Player p, int requestedPage) {
    if (!p.hasPermission("playercare.admin")) return;
    List<String> ids = allShopIds();
    // Clamps the page to 0..last; with 30 offers, (30 - 1) / 28 = 1, so a request for page 5 shows
    // page 1, and an empty list gives (0 - 1) / 28 = 0 through integer truncation, so page 0.
    int page =
        Math.max(
            0, Math.min(requestedPage, Math.max(0, (ids.size() - 1) / ADMIN_SHOP_SLOTS.length)));
    Inventory inv =
        make(p, "&8\u2726 &6Care Credits Shop Manager", "shop-manager", "", page, 0);
    // The cast relies on make creating the inventory with a Page holder; the shopSlots map filled
    // below is what clickShopManager reads to find the clicked offer.
    Page holder = (Page) inv.getHolder();
    put(
        inv,
        4,
        Material.CHEST_MINECART,
        "&6Shop Manager &7(" + ids.size() + " offers)",
        "&7All changes save to config.yml.",
        "&7Click a product to edit its details.",
        "&7Admin permissions required.");
    ConfigurationSection sec =
        plugin.getConfig().getConfigurationSection(SHOP_PATH);
    // Walks one page of ids; on page 1 with 30 offers it covers indexes 28 and 29, which land in
    // ADMIN_SHOP_SLOTS[0] and [1], slots 10 and 11.
    for (int i = page * ADMIN_SHOP_SLOTS.length;
        i < Math.min(ids.size(), (page + 1) * ADMIN_SHOP_SLOTS.length);
        i++) {
      String id = ids.get(i);
      int slot = ADMIN_SHOP_SLOTS[i - page * ADMIN_SHOP_SLOTS.length];
      holder.shopSlots.put(slot, id);
      // Unknown or non-item materials fall back to a chest icon so a bad config value never leaves
      // the slot empty.
      Material icon = Material.matchMaterial(sec.getString(id + ".material", "CHEST"));
      if (icon == null || !icon.isItem()) icon = Material.CHEST;
      put(
          inv,
          slot,
          icon,
          (sec.getBoolean(id + ".enabled", true) ? "&a" : "&c")
              + sec.getString(id + ".name", id),
          "&7ID: &8" + id,
          "&7Price: &e" + sec.getInt(id + ".cost", 0),
          "&7Type: &f"
              + (isNativeShopItem(sec, id) ? "Vanilla item" : "Console reward"),
          "&eClick to edit this item.");
    }
    // The placeholder in slot 22 is not added to shopSlots, so clicking it does nothing.
    if (ids.isEmpty())
      put(inv, 22, Material.CHEST, "&eThe shop is empty", "&7Create a product below to begin.");
    put(
        inv,
        47,
        Material.LIME_WOOL,
        "&aEnable Starter Features / Gifts",
        "&7For older installs with features disabled.",
        "&7Enables Discord, public-chat evidence,",
        "&7Care Credits, shop, and CREDITS payouts.",
        "&7Imports example gifts if the shop is empty.",
        "&eClick to apply. Back up config first.");
    put(
        inv,
        46,
        Material.EMERALD,
        "&aCreate a New Shop Item",
        "&7Enter a name privately with /pcinput.",
        "&7We'll use your held vanilla item as its icon,",
        "&7or a stick if your hand is empty.");
    if (page > 0) put(inv, 45, Material.ARROW, "&ePrevious Page");
    // Shows the next arrow only when more offers remain; page 0 with 30 offers gives 28 < 30, so
    // the arrow appears.
    if ((page + 1) * ADMIN_SHOP_SLOTS.length < ids.size()) put(inv, 53, Material.ARROW, "&eNext Page");
    put(inv, 49, Material.BARRIER, "&cBack to Administration");
    show(p, inv);
  }

  // Editor page for an existing shop offer in rewards.care-credits.shop-items.<id>.
  // Falls back to the shop manager if the offer can't be edited.
  private void editShopItem(Player p, String id) {
    // Anyone lacking permission, or an id that is invalid or no longer present, gets sent back to
    // page 0 of the manager instead of an editor for a missing section.
    if (!p.hasPermission("playercare.admin") || !editableOffer(id)) {
      shopManager(p, 0);
      return;
    }
    ConfigurationSection section =
        plugin.getConfig().getConfigurationSection(SHOP_PATH);
    Inventory inv =
        make(
            p,
            "&8\u2726 &6Edit Shop: " + shrink(section.getString(id + ".name", id), 22),
            "shop-item-edit",
            id,
            0,
            0);
    // The editor falls back to STICK, the same material a new offer gets when the creator's hand
    // is empty.
    Material material = Material.matchMaterial(section.getString(id + ".material", "STICK"));
    if (material == null || !material.isItem()) material = Material.STICK;
    boolean nativeItem = isNativeShopItem(section, id);
    put(
        inv,
        10,
        Material.NAME_TAG,
        "&eName: &f" + section.getString(id + ".name", id),
        "&eClick to enter a new name.");
    put(
        inv,
        11,
        Material.GOLD_NUGGET,
        "&6Price: &e" + section.getInt(id + ".cost", 50),
        "&eClick to enter credits (1 - 1000000).");
    put(
        inv,
        12,
        material,
        "&eMaterial: &f" + material.name(),
        "&eLeft-click: use the item in your hand.",
        "&eRight-click: type a material name.");
    put(
        inv,
        13,
        Material.CHEST,
        "&eAmount: &fx" + section.getInt(id + ".amount", 1),
        "&eClick to cycle 1 / 2 / 4 / 8 / 16.",
        "&7Native-item deliveries only.");
    put(
        inv,
        14,
        Material.WRITABLE_BOOK,
        "&bDescription",
        "&7" + shrink(String.join(" | ", section.getStringList(id + ".lore")), 35),
        "&eClick to enter a new description.");
    put(
        inv,
        15,
        section.getBoolean(id + ".enabled", true) ? Material.LIME_WOOL : Material.RED_WOOL,
        "&eAvailable: "
            + (section.getBoolean(id + ".enabled", true) ? "&aYES" : "&cNO"),
        "&eClick to toggle visibility.");
    put(
        inv,
        16,
        nativeItem ? Material.CHEST : Material.COMMAND_BLOCK,
        "&bDelivery: &f" + (nativeItem ? "Named Vanilla Item" : "Console Command"),
        "&eClick to switch reward type.",
        "&7COMMANDS offers require a valid command.");
    put(
        inv,
        19,
        Material.BARREL,
        "&eStock: &f" + section.getInt(id + ".stock", 0),
        "&7Zero is unlimited.",
        "&eClick to enter max global sales.");
    put(
        inv,
        20,
        Material.PLAYER_HEAD,
        "&ePer-Player Limit: &f" + section.getInt(id + ".limit-per-player", 0),
        "&7Zero is unlimited.",
        "&eClick to enter a number.");
    put(inv, 21, Material.ARROW, "&eMove One Position Earlier", "&7Reorders this product in the shop.");
    put(inv, 23, Material.ARROW, "&eMove One Position Later", "&7Reorders this product in the shop.");
    put(
        inv,
        24,
        Material.REDSTONE,
        "&eConsole Command",
        nativeItem
            ? "&7Not used for vanilla item delivery."
            : "&7Click to enter ONE trusted command.",
        "&7Use %player% for buyer name.",
        "&7Command rewards are advanced admin-only.");
    put(inv, 25, Material.TNT, "&cDelete Product", "&cClick to open a confirmation screen.");
    put(inv, 22, Material.BARRIER, "&cBack to Shop Manager");
    show(p, inv);
  }

  // Confirmation screen shown before a shop offer is removed from config.
  private void shopDelete(Player p, String id) {
    // Returns without redrawing anything, so the player stays on the current screen.
    if (!p.hasPermission("playercare.admin") || !editableOffer(id)) {
      return;
    }
    Inventory inv = make(p, "&8\u2726 &cRemove Shop Product", "shop-delete", id, 0, 0);
    put(
        inv,
        11,
        Material.TNT,
        "&cPermanently remove offer: &f" + id,
        "&7This does not refund earlier purchases.",
        "&cThis can't be undone from the menu.");
    put(inv, 15, Material.RED_WOOL, "&cYES - Remove Product");
    put(inv, 22, Material.LIME_WOOL, "&aNo - Keep Product");
    show(p, inv);
  }

  // Handles clicks in the shop manager: open an offer, create one, apply the
  // starter pack, page through offers or return to administration.
  private void clickShopManager(Player p, Page page, int slot) {
    if (!p.hasPermission("playercare.admin")) return;
    // Offer slots are looked up before the fixed buttons; the two never overlap because offers use
    // only ADMIN_SHOP_SLOTS.
    String id = page.shopSlots.get(slot);
    if (id != null) {
      editShopItem(p, id);
      return;
    }
    // Slot 53 needs no upper-bound check here because shopManager clamps the requested page; slot
    // 45 is guarded so page -1 is never requested.
    if (slot == 46) plugin.ask(p, "shop-add", 0, "Enter the new product name:");
    else if (slot == 47) applyShopStarterPack(p);
    else if (slot == 45 && page.page > 0) shopManager(p, page.page - 1);
    else if (slot == 53) shopManager(p, page.page + 1);
    else if (slot == 49) adminHome(p);
  }

  // Enables the starter features and, if the shop is empty, imports the
  // example shop items from the default config.
  private void applyShopStarterPack(Player p) {
    if (!p.hasPermission("playercare.admin")) return;
    FileConfiguration cfg = plugin.getConfig();
    cfg.set("rewards.enabled", true);
    cfg.set("rewards.payout-mode", "CREDITS");
    cfg.set("rewards.care-credits.enabled", true);
    cfg.set("rewards.care-credits.reward-shop", true);
    cfg.set("discord.enabled", true);
    cfg.set("evidence.record-public-chat", true);
    int imported = 0;
    // Example offers are imported only into an empty shop, so existing offers are never
    // overwritten and the reported count stays 0 otherwise.
    if (allShopIds().isEmpty()) {
      Configuration defaults = cfg.getDefaults();
      // Without registered defaults, or without a shop section in them, the features are still
      // switched on but nothing is imported.
      ConfigurationSection starter = defaults == null ? null
          : defaults.getConfigurationSection(SHOP_PATH);
      if (starter != null) {
        List<String> deleted = new ArrayList<>(cfg.getStringList(HIDDEN_SHOP_IDS));
        for (String id : starter.getKeys(false)) {
          // Default keys that fail ShopPolicy.validOfferId are skipped and not counted.
          if (!ShopPolicy.validOfferId(id)) continue;
          // Only these nine attributes are copied per offer; any other key under a default offer
          // is left out of the live config.
          for (String attribute : List.of("name", "material", "amount", "cost", "enabled",
              "delivery", "lore", "stock", "limit-per-player")) {
            cfg.set(SHOP_PATH + "." + id + "." + attribute,
                starter.get(id + "." + attribute));
          }
          // Clears any earlier deletion mark for the imported id, so it no longer sits in the list
          // that editShopText consults when choosing ids for new offers.
          deleted.remove(id);
          imported++;
        }
        cfg.set(HIDDEN_SHOP_IDS, deleted);
      }
    }
    // Saves once after every flag and offer is set, then refreshes runtime flags so the new values
    // take effect.
    plugin.saveConfig();
    plugin.refreshRuntimeFlags();
    plugin.msg(p, "&aStarter features enabled. &f" + imported + "&a example gifts imported.");
    plugin.msg(p, "&eDiscord still requires a private webhook URL in config.yml.");
    shopManager(p, 0);
  }

  // Handles clicks in the shop item editor. Only admins may use it, and only for
  // offers that still exist. Text fields are entered through prompts; toggles and
  // reordering save the config immediately and redraw the editor.
  private void clickShopItemEditor(Player p, Page page, int slot, boolean right) {
    // The offer id comes from the page's filter and is checked again on every click, since the
    // offer may have been deleted while this editor stayed open.
    if (!p.hasPermission("playercare.admin") || !editableOffer(page.filter)) return;
    String id = page.filter;
    String key = SHOP_PATH + "." + id;
    switch (slot) {
      case 10 -> plugin.ask(p, "shop-name:" + id, 0, "New product display name:");
      case 11 -> plugin.ask(p, "shop-cost:" + id, 0, "New Care Credit price (1 - 1000000):");
      case 12 -> {
        if (right) plugin.ask(p, "shop-material:" + id, 0, "Enter a vanilla material (e.g. DIAMOND):");
        else {
          ItemStack hand = p.getInventory().getItemInMainHand();
          // A null stack is treated as air, so an empty hand reaches the error message instead of
          // a null dereference.
          Material mat = hand == null ? Material.AIR : hand.getType();
          if (mat.isItem() && mat != Material.AIR) {
            plugin.getConfig().set(key + ".material", mat.name());
            int amount = plugin.getConfig().getInt(key + ".amount", 1);
            // Resets the amount to 1 when the new material stacks smaller than the stored amount,
            // e.g. 16 on a material whose stack size is 1.
            if (amount > mat.getMaxStackSize()) plugin.getConfig().set(key + ".amount", 1);
            plugin.saveConfig();
            editShopItem(p, id);
          } else plugin.msg(p, "&cHold a vanilla item or right-click to type its material.");
        }
      }
      case 13 -> {
        Material mat =
            Material.matchMaterial(plugin.getConfig().getString(key + ".material", "STICK"));
        // Unknown materials are given a cap of 64 so the cycle still works.
        int cap = mat == null ? 64 : mat.getMaxStackSize();
        int[] options = {1, 2, 4, 8, 16};
        int cur = plugin.getConfig().getInt(key + ".amount", 1), newAmount = 1;
        // Picks the first option above the current amount that fits the cap: 4 becomes 8; 16, or 8
        // with a cap of 8, finds nothing and wraps to the initial 1.
        for (int option : options) {
          if (option > cur && option <= cap) {
            newAmount = option;
            break;
          }
        }
        plugin.getConfig().set(key + ".amount", newAmount);
        plugin.saveConfig();
        editShopItem(p, id);
      }
      case 14 -> plugin.ask(p, "shop-lore:" + id, 0, "Enter a one-line shop item description:");
      case 15 -> {
        // Treats a missing enabled key as true, matching how both menus display it.
        plugin.getConfig().set(key + ".enabled", !plugin.getConfig().getBoolean(key + ".enabled", true));
        plugin.saveConfig();
        editShopItem(p, id);
      }
      case 16 -> {
        // Flips delivery: a vanilla-item offer becomes COMMANDS and any other becomes ITEM.
        plugin
            .getConfig()
            .set(
                key + ".delivery",
                isNativeShopItem(
                        plugin.getConfig()
                            .getConfigurationSection(SHOP_PATH),
                        id)
                    ? "COMMANDS"
                    : "ITEM");
        plugin.saveConfig();
        editShopItem(p, id);
      }
      case 19 -> plugin.ask(p, "shop-stock:" + id, 0, "Global stock limit (0 = unlimited):");
      case 20 ->
          plugin.ask(
              p, "shop-limit:" + id, 0, "Per-player lifetime purchase limit (0 = unlimited):");
      case 21 -> moveShopItem(p, id, -1);
      case 23 -> moveShopItem(p, id, 1);
      case 24 ->
          plugin.ask(
              p,
              "shop-command:" + id,
              0,
              "One trusted console command without / (use %player% for buyer):");
      case 22 -> shopManager(p, 0);
      case 25 -> shopDelete(p, id);
      default -> {}
    }
  }

  private void clickShopDelete(Player p, Page page, int slot) {
    // Both the permission and the offer's continued existence are checked before acting, so a
    // stale confirmation screen for a removed offer does nothing.
    if (p.hasPermission("playercare.admin") && editableOffer(page.filter)) {
      if (slot == 22) editShopItem(p, page.filter);
      else if (slot == 15) {
        String id = page.filter;
        List<String> deleted =
            new ArrayList<>(plugin.getConfig().getStringList(HIDDEN_SHOP_IDS));
        // Adds the id to deleted-shop-items only once, so repeated deletes of a re-created id
        // leave no duplicates.
        if (!deleted.contains(id)) deleted.add(id);
        plugin.getConfig().set(HIDDEN_SHOP_IDS, deleted);
        // Setting the path to null removes the whole offer section.
        plugin.getConfig().set(SHOP_PATH + "." + id, null);
        List<String> order =
            new ArrayList<>(plugin.getConfig().getStringList(SHOP_ORDER));
        // Drops the id from the stored order so shop-order keeps no entry for a removed offer.
        order.remove(id);
        plugin.getConfig().set(SHOP_ORDER, order);
        plugin.saveConfig();
        plugin.msg(p, "&aProduct removed from the shop.");
        shopManager(p, 0);
      }
    }
  }

  // Reorders the Care Credit shop and persists the new rewards.care-credits.shop-order list.
  private void moveShopItem(Player p, String id, int step) {
    List<String> ids = new ArrayList<>(allShopIds());
    // Swaps with the neighbour in display order; with [a, b, c], moving b by -1 gives [b, a, c].
    int index = ids.indexOf(id), destination = index + step;
    // Moving the first offer earlier or the last one later returns without saving or redrawing.
    if (index < 0 || destination < 0 || destination >= ids.size()) return;
    Collections.swap(ids, index, destination);
    // Writes the full current list, so after any move shop-order names every existing offer.
    plugin.getConfig().set(SHOP_ORDER, ids);
    plugin.saveConfig();
    editShopItem(p, id);
  }

  // Applies prompt input to rewards.care-credits.shop-items.<id> keys (name, cost,
  // stock, limit-per-player, material, lore, commands), or creates a new offer for
  // "shop-add". Values are validated, saved immediately, then the editor is reopened.
  void editShopText(Player p, String type, String value) {
    if (!p.hasPermission("playercare.admin")) return;
    if (type.equals("shop-add")) {
      // The display name is cut to 48 characters by CaseFile.safe and trimmed, then must keep at
      // least two characters.
      String name = CaseFile.safe(value, 48).trim();
      if (name.length() < 2) {
        plugin.msg(p, "&cUse a name of at least two characters.");
        shopManager(p, 0);
        return;
      }
      // Turns the name into an id: "Golden Apple!!" lowercases to "golden apple!!", each run of
      // other characters becomes "_" giving "golden_apple_", and edge underscores are stripped to
      // "golden_apple"; a name with no letters or digits falls back to "gift".
      String base =
          name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
      if (base.isBlank()) base = "gift";
      if (base.length() > 48) base = base.substring(0, 48);
      String id = base;
      int suffix = 2;
      ConfigurationSection sec =
          plugin.getConfig().getConfigurationSection(SHOP_PATH);
      // Adds _2, _3 and so on while the id is taken by a live offer or listed in
      // deleted-shop-items, so a new offer never takes the id of a removed one.
      while (
          (sec != null && sec.contains(id))
              || plugin.getConfig().getStringList(HIDDEN_SHOP_IDS).contains(id)) {
        id = base + "_" + (suffix++);
      }
      // New offers use the held item as their material, or STICK when the hand is empty or holds a
      // non-item.
      Material mat = p.getInventory().getItemInMainHand().getType();
      if (!mat.isItem() || mat == Material.AIR) mat = Material.STICK;
      String key = SHOP_PATH + "." + id;
      plugin.getConfig().set(key + ".name", name);
      plugin.getConfig().set(key + ".material", mat.name());
      plugin.getConfig().set(key + ".amount", 1);
      plugin.getConfig().set(key + ".cost", 50);
      plugin.getConfig().set(key + ".delivery", "ITEM");
      plugin.getConfig().set(key + ".enabled", true);
      plugin.getConfig().set(key + ".lore", List.of("&7A fun little thank-you gift."));
      plugin.getConfig().set(key + ".stock", 0);
      plugin.getConfig().set(key + ".limit-per-player", 0);
      plugin.saveConfig();
      plugin.msg(p, "&aCreated '" + name + "'. Edit its settings here.");
      editShopItem(p, id);
      return;
    }
    // Splits at the first colon, so "shop-cost:golden_apple" gives field "shop-cost" and id
    // "golden_apple"; a type without a colon is ignored.
    int delimiter = type.indexOf(':');
    if (delimiter < 0) return;
    String field = type.substring(0, delimiter);
    String id = type.substring(delimiter + 1);
    // Input for an offer that was removed while the prompt was open is dropped without saving.
    if (!editableOffer(id)) return;
    String key = SHOP_PATH + "." + id;
    switch (field) {
      case "shop-name" -> {
        String cleaned = CaseFile.safe(value, 48);
        if (cleaned.length() < 2) {
          plugin.msg(p, "&cEnter at least two characters.");
          editShopItem(p, id);
          return;
        }
        plugin.getConfig().set(key + ".name", cleaned);
      }
      case "shop-cost", "shop-stock", "shop-limit" -> {
        int number;
        try {
          number = Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
          plugin.msg(p, "&cPlease enter a whole number.");
          editShopItem(p, id);
          return;
        }
        // The price must be 1 to 1000000; stock and per-player limit allow 0 to 1000000, where 0
        // means unlimited as the editor states.
        if (number < (field.equals("shop-cost") ? 1 : 0)
            || number > 1000000) {
          plugin.msg(p, "&cThat value is outside the allowed range.");
          editShopItem(p, id);
          return;
        }
        plugin
            .getConfig()
            .set(
                key
                    + (field.equals("shop-cost")
                        ? ".cost"
                        : field.equals("shop-stock") ? ".stock" : ".limit-per-player"),
                number);
      }
      case "shop-material" -> {
        Material mat = Material.matchMaterial(value.trim());
        if (mat == null || !mat.isItem() || mat == Material.AIR) {
          plugin.msg(p, "&cUnknown item material. Example: STICK, DIAMOND, POTATO.");
          editShopItem(p, id);
          return;
        }
        plugin.getConfig().set(key + ".material", mat.name());
        if (plugin.getConfig().getInt(key + ".amount", 1) > mat.getMaxStackSize()) {
          plugin.getConfig().set(key + ".amount", 1);
        }
      }
      // Replaces all lore with a single gray line of at most 90 characters from CaseFile.safe.
      case "shop-lore" -> plugin.getConfig().set(key + ".lore", List.of("&7" + CaseFile.safe(value, 90)));
      case "shop-command" -> {
        String command = value.trim();
        // A leading slash is stripped before validation, so "/give %player% diamond" is stored as
        // "give %player% diamond".
        if (command.startsWith("/")) command = command.substring(1);
        // Rejects blank commands, commands over 160 characters, and any containing a semicolon,
        // carriage return or line feed, leaving the offer unchanged.
        if (command.isBlank()
            || command.length() > 160
            || command.matches(".*[;\\r\\n].*")) {
          plugin.msg(p, "&cOne short command only (no new lines or semicolons).");
          editShopItem(p, id);
          return;
        }
        // Stores exactly one command and switches the offer to command delivery in the same save.
        plugin.getConfig().set(key + ".commands", List.of(command));
        plugin.getConfig().set(key + ".delivery", "COMMANDS");
      }
      // Unknown field names return before saving, so nothing is written or reported.
      default -> { return; }
    }
    // Only reached after a valid change; saves, confirms, and reopens the editor so the new value
    // is shown.
    plugin.saveConfig();
    plugin.msg(p, "&aShop product updated.");
    editShopItem(p, id);
  }

  /**
   * Opens the first page of the layout picker.
   */
  void layoutSelect(Player p) { layoutSelect(p, 0); }

  /**
   * Uses the same 28-slot inner grid as the shop manager, leaving row 45 to 53 for the navigation
   * and back buttons.
   */
  private static final int[]
      EDITOR_LIST_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
      };

  void layoutSelect(Player p, int requestedPage) {
    if (!p.hasPermission("playercare.admin")) return;
    List<MenuLayoutCatalog.Screen> screens = MenuLayoutCatalog.all();
    // Highest page index, clamped to 0 for an empty catalog; 29 screens give (29 - 1) / 28 = 1, so
    // two pages.
    int last = Math.max(0, (screens.size() - 1) / EDITOR_LIST_SLOTS.length);
    int current = Math.max(0, Math.min(requestedPage, last));
    Inventory inv = make(p, "&8\u2726 &eEdit PlayerCare Menus", "layout-select", "", current, 0);
    Page holder = (Page) inv.getHolder();
    put(
        inv,
        4,
        Material.PAINTING,
        "&bAll Menu Layouts",
        "&7Page " + (current + 1) + " / " + (last + 1),
        "&7Choose a menu to move its buttons.",
        "&7Live lists (players, cases, shop) are protected.");
    for (int i = current * EDITOR_LIST_SLOTS.length;
        i < Math.min(screens.size(), (current + 1) * EDITOR_LIST_SLOTS.length);
        i++) {
      MenuLayoutCatalog.Screen screen = screens.get(i);
      int dest = EDITOR_LIST_SLOTS[i - current * EDITOR_LIST_SLOTS.length];
      // Records which screen key sits in each slot, for the layout picker's click handling to
      // resolve.
      holder.editorScreenSlots.put(dest, screen.key());
      put(
          inv,
          dest,
          screen.id().startsWith("admin")
              ? Material.COMPARATOR
              : screen.id().equals("dashboard")
                  ? Material.PURPLE_BANNER
                  : screen.id().equals("case")
                      ? Material.WRITABLE_BOOK
                      : screen.id().contains("shop") ? Material.EMERALD : Material.PAPER,
          "&b" + screen.title(),
          "&7" + (screen.size() / 9) + " rows \u2022 " + screen.controls().size()
              + " movable controls",
          "&eClick to edit its positions.");
    }
    if (current > 0) put(inv, 45, Material.ARROW, "&ePrevious Menus");
    // Uses the computed last page, so no next arrow appears on the final page.
    if (current < last) put(inv, 53, Material.ARROW, "&eNext Menus");
    put(inv, 49, Material.BARRIER, "&cBack to Appearance");
    show(p, inv);
  }

/*
 * Builds the plugin's administrator chest menus and handles some of their clicks: a layout editor
 * that moves buttons between slots, the settings category pages, the ban-length presets and the
 * report reason list. Each screen is built into an inventory, filled with labelled items and
 * shown. Click handlers check the admin permission again, change config.yml or menus.yml, save,
 * and redraw the same screen so it shows the stored values. Per-player state sits in maps keyed by
 * UUID, which quit events clear. Drags into the top inventory of a Page-held menu are cancelled,
 * so items only move through the click handlers.
 */
  private String buttonName(MenuLayoutCatalog.Screen sourceScreen, int logicalSlot) {
    return MenuButtonLabels.name(sourceScreen, logicalSlot);
  }

  /**
   * Guesses an icon from a lower-cased button name, testing substrings in this order so that the
   * first match wins. For example, "back to dashboard" gives BARRIER before any later rule is
   * tried, and "escalate case" gives PURPLE_BANNER rather than the PAPER that "case" would give.
   * Names that match nothing fall back to NAME_TAG.
   */
  private Material editorPreviewMaterial(String name) {
    if (name.contains("back") || name.contains("cancel") || name.equals("close")) return Material.BARRIER;
    if (name.contains("escalat") || name.contains("reopen request")) return Material.PURPLE_BANNER;
    if (name.contains("punish") || name.contains("ban")) return Material.IRON_SWORD;
    if (name.contains("urg")) return Material.RED_WOOL;
    if (name.contains("credit") || name.contains("reward") || name.contains("shop")) return Material.EMERALD;
    if (name.contains("note") || name.contains("bug") || name.contains("report")) return Material.WRITABLE_BOOK;
    if (name.contains("case") || name.contains("queue")) return Material.PAPER;
    if (name.contains("staff") || name.contains("workspace")) return Material.CRAFTING_TABLE;
    if (name.contains("setting") || name.contains("appearance") || name.contains("edit")) return Material.COMPARATOR;
    if (name.contains("next") || name.contains("previous")) return Material.ARROW;
    if (name.contains("confirm") || name.contains("submit")) return Material.LIME_WOOL;
    if (name.contains("player") || name.contains("profile")) return Material.PLAYER_HEAD;
    return Material.NAME_TAG;
  }

  /**
   * Draws the editor for one screen. pendingSlot is the original slot of the selected button, or
   * -1 if none is selected. It is passed to make as the page value, which clickLayoutEditor reads
   * back as page.page, while the screen key travels as page.filter.
   */
  void layoutEditor(Player p, String key, int pendingSlot) {
    if (!p.hasPermission("playercare.admin")) return;
    MenuLayoutCatalog.Screen screen = MenuLayoutCatalog.byKey(key);
    // An unknown key falls back to the screen picker instead of drawing an empty editor.
    if (screen == null) { layoutSelect(p); return; }
    Inventory inv = make(p, "&8✦ &bLayout: " + screen.title(), "layout-editor", key, pendingSlot, 0);
    Map<Integer, Integer> positions = positions(screen);
    Map<Integer, ItemStack> preview = ownEditorPreviews.getOrDefault(p.getUniqueId(), Map.of()).getOrDefault(screen.key(), Map.of());
    // Walks all 54 slots of a six-row grid. Slots past the screen's size get black panes that show
    // the real row count; a 27-slot screen, for example, reads "Outside 3-row menu". Dynamic slots
    // get light blue panes and reserved border slots get gray ones, while the free slots are
    // emptied so buttons can be placed there next.
    for (int slot = 0; slot < SIZE; slot++) {
      if (slot >= screen.size()) inv.setItem(slot, item(Material.BLACK_STAINED_GLASS_PANE, "&8Outside " + (screen.size() / 9) + "-row menu"));
      else if (screen.dynamic().contains(slot)) inv.setItem(slot, item(Material.LIGHT_BLUE_STAINED_GLASS_PANE, "&bDynamic content", "&7Player/report/shop entries live here.", "&7Protected to keep clicking safe."));
      else if (!screen.canMoveTo(slot)) inv.setItem(slot, item(Material.GRAY_STAINED_GLASS_PANE, "&8Reserved border"));
      else inv.setItem(slot, null);
    }
    // positions maps each button's original slot to its current slot. Each button is drawn at its
    // current slot, and the label shows both numbers so moves can be followed.
    for (Map.Entry<Integer, Integer> entry : positions.entrySet()) {
      int originalSlot = entry.getKey(), current = entry.getValue();
      ItemStack preserved = preview.get(originalSlot);
      String name = buttonName(screen, originalSlot).toLowerCase(Locale.ROOT);
      // Icon precedence is the preserved preview item, then a valid item material from menus.yml,
      // then the name guess. An unknown or non-item material name is ignored.
      Material material = preserved == null ? editorPreviewMaterial(name) : preserved.getType();
      String configuredMaterial = menuOverrides.getString("items."+screen.id()+"."+originalSlot+".material", "");
      if (preserved == null && !configuredMaterial.isBlank()) { Material parsed=Material.matchMaterial(configuredMaterial); if (parsed!=null && parsed.isItem()) material=parsed; }
      // The label comes from menus.yml with the built-in button name as its default. A display
      // name on a preserved preview item replaces both.
      String label = menuOverrides.getString("items."+screen.id()+"."+originalSlot+".name", buttonName(screen, originalSlot));
      if (preserved != null && preserved.hasItemMeta() && preserved.getItemMeta().hasDisplayName()) label = preserved.getItemMeta().getDisplayName();
      // Dashboard slot 34 always shows a purple banner unless a preserved item exists, even when
      // menus.yml names a different material.
      if (screen.id().equals("dashboard") && originalSlot == 34 && preserved == null) material = Material.PURPLE_BANNER;
      // The selected button is drawn as lime wool with a [SELECTED] tag, whatever its normal icon
      // is.
      inv.setItem(current, item(originalSlot == pendingSlot ? Material.LIME_WOOL : material, "&e" + label + (originalSlot == pendingSlot ? " &a[SELECTED]" : ""), "&7Original slot: "+originalSlot+" &7| Current: "+current, "&eClick to select; then click any free slot.", "&7Click another control to swap positions."));
    }
    // Back and reset are placed after the button loop, so they always occupy slots 0 and 8, and
    // clickLayoutEditor handles those two slots before any other.
    inv.setItem(0, item(Material.ARROW, "&eBack to Menu Selection"));
    inv.setItem(8, item(Material.REDSTONE, "&cRestore This Menu's Defaults", "&7Shift-click to reset only this menu.", "&7All other menus are unaffected."));
    show(p, inv);
  }

  /**
   * Two-step move: the first click selects a button, and the second picks its destination. Which
   * step applies is read from page.page, where -1 means no selection and anything else is the
   * selected original slot.
   */
  private void clickLayoutEditor(Player p, Page page, int raw, boolean shift) {
    if (!p.hasPermission("playercare.admin")) return;
    MenuLayoutCatalog.Screen screen = MenuLayoutCatalog.byKey(page.filter);
    if (screen == null) { layoutSelect(p); return; }
    if (raw == 0) { layoutSelect(p); return; }
    if (raw == 8) {
      // Reset needs a shift-click so that a stray click cannot wipe a layout.
      if (!shift) { plugin.msg(p, "&eShift-click Reset to restore this menu's original layout."); return; }
      // Clears only the layout stored for this screen at its current size. Dashboard and staff
      // also lose their whole layout.<id> section, so no layout of any size remains for them.
      menuOverrides.set("layout."+screen.id()+"."+screen.size(), null);
      if (screen.id().equals("dashboard") || screen.id().equals("staff")) menuOverrides.set("layout."+screen.id(), null);
      try { menuOverrides.save(new File(plugin.getDataFolder(), "menus.yml")); plugin.msg(p, "&aMenu reset to defaults."); }
      catch (IOException ex) { plugin.msg(p, "&cCould not save menus.yml."); reloadAppearance(); }
      layoutEditor(p, screen.key(), -1);
      return;
    }
    Map<Integer, Integer> positions = positions(screen);
    // No button selected yet: a click on a button selects it.
    if (page.page < 0) {
      // A click on a button's current slot selects it by its original slot. A click on a free slot
      // inside the menu only prompts, and clicks past the menu's size are ignored.
      for (Map.Entry<Integer, Integer> entry : positions.entrySet()) if (entry.getValue() == raw) { layoutEditor(p, screen.key(), entry.getKey()); return; }
      if (raw < screen.size()) plugin.msg(p, "&eSelect an existing button first.");
      return;
    }

    int original = page.page;
    // The destination must lie inside the menu and be a slot the screen allows buttons to move to.
    if (raw >= screen.size() || !screen.canMoveTo(raw)) { plugin.msg(p, "&cThat slot is reserved for the border or dynamic menu content."); return; }
    // Clicking the selected button's own current slot cancels the selection. A button with no
    // entry in positions counts as sitting at its original slot.
    if (positions.getOrDefault(original, original) == raw) { layoutEditor(p, screen.key(), -1); return; }
    if (!MenuLayoutCatalog.swapDestination(screen, positions, original, raw)) return;
    // The editor is redrawn and cleared of its selection only when saveLayout reports success.
    if (saveLayout(p, screen, positions)) { plugin.msg(p, "&aMoved button. Live menus use the new layout immediately."); layoutEditor(p, screen.key(), -1); }
  }

  /**
   * Any type not listed, including unknown ones, gets the Advanced Settings title and contents.
   * The getInt defaults shown here (45s, 3, 5m, 24h and so on) are what appears when config.yml
   * lacks the key.
   */
  void adminCategory(Player p, String type) {
    if (!p.hasPermission("playercare.admin")) return;
    String title = switch (type) {
      case "admin-reporting" -> "&8✦ &eReporting Settings";
      case "admin-moderation" -> "&8✦ &cModeration Settings";
      case "admin-rewards" -> "&8✦ &6Reward Settings";
      case "admin-appearance" -> "&8✦ &bAppearance";
      case "admin-notifications" -> "&8✦ &aNotifications";
      default -> "&8✦ &dAdvanced Settings";
    };
    Inventory inv = make(p, title, type, "", 0, 0);
    switch (type) {
      case "admin-reporting" -> {
        put(inv, 10, Material.PAPER, "&eEdit Report Reasons", "&7Add/remove reasons without editing a file.");
        put(inv, 11, Material.CLOCK, "&bGlobal Cooldown: &f" + plugin.getConfig().getInt("reporting.cooldown-seconds", 45) + "s", "&eClick to cycle.");
        put(inv, 12, Material.NAME_TAG, "&bReports/Target: &f" + plugin.getConfig().getInt("reporting.same-target-max-reports", 3), "&7Rolling limit per reporter and target.", "&eClick to cycle.");
        put(inv, 13, Material.RECOVERY_COMPASS, "&bTarget Cooldown: &f" + plugin.getConfig().getInt("reporting.same-target-cooldown-minutes", 5) + "m", "&eClick to cycle.");
        put(inv, 14, Material.DAYLIGHT_DETECTOR, "&bRolling Window: &f" + plugin.getConfig().getInt("reporting.same-target-window-hours", 24) + "h", "&eClick to cycle.");
        setting(inv, 15, Material.SPYGLASS, "evidence-links.enabled", "Evidence Attachments");
      }
      case "admin-moderation" -> {
        setting(inv, 10, Material.IRON_SWORD, "punishments.enabled", "Punishment Actions");
        setting(inv, 11, Material.CHAIN, "investigations.suggest-links", "Suggest Related Reports");
        setting(inv, 12, Material.REDSTONE_TORCH, "escalation.enabled", "Senior Escalation");
        put(inv, 13, Material.CLOCK, "&eUrgent Reminder: &f" + plugin.getConfig().getInt("overdue-alerts.after-minutes", 10) + "m", "&7Notify staff if urgent cases remain", "&7unassigned. Click to cycle time.");
        put(inv, 14, Material.IRON_AXE, "&eTemporary Ban Presets", "&7Choose which ban lengths your", "&7moderators can select during a case.", "&eClick to configure presets.");
        setting(inv, 15, Material.BELL, "overdue-alerts.enabled", "Overdue Reminders");
      }
      case "admin-rewards" -> {
        setting(inv, 10, Material.CHEST, "rewards.enabled", "Master Reward System");
        put(inv, 11, Material.GOLD_BLOCK, "&6Payout Type: &f" + plugin.rewardPayoutMode(),
            "&7OFF / CREDITS / COMMANDS / BOTH", "&7Choose BOTH only if intentional.", "&eClick to cycle and save.");
        int amount = plugin.getConfig().getInt("rewards.care-credits.credits-per-report", 100);
        int dailyLimit = plugin.getConfig().getInt("rewards.care-credits.daily-limit", 300);
        // Warns when the daily limit is below the per-case amount. For example, 100 credits per
        // case with a limit of 50 shows the warning, because a full payout could never fit in one
        // day.
        put(inv, 12, Material.GOLD_INGOT, "&6Credits per Case: &f" + amount, dailyLimit < amount ? "&cWARNING: daily limit too low!" : "&7Exactly this much, or defer payout.", "&eClick to cycle 25/50/100/250.");
        setting(inv, 13, Material.EMERALD_BLOCK, "rewards.care-credits.reward-shop", "Care Credits Shop");
        put(inv, 14, Material.CLOCK, "&e24h Credit Limit: &f" + plugin.getConfig().getInt("rewards.care-credits.daily-limit", 300), "&7If remaining allowance is too small,", "&7the whole reward waits, including prizes.", plugin.getConfig().getInt("rewards.care-credits.daily-limit", 300) < plugin.getConfig().getInt("rewards.care-credits.credits-per-report", 100) ? "&cRaise limit: payout would never fit." : "&eClick to cycle.");
        put(inv, 15, Material.CHEST_MINECART, "&6Edit Shop Offers", "&7Create and manage gifts in-game.", "&7No commands needed for vanilla items.", "&eClick to open Shop Manager.");
        setting(inv, 16, Material.LIME_DYE, "rewards.automatic-on-verified", "Automatic Verified Rewards");
      }
      case "admin-appearance" -> {
        setting(inv, 10, Material.NOTE_BLOCK, "visuals.use-sounds", "GUI Sounds");
        put(inv, 11, Material.PAINTING, "&bChange Menu Icons and Names", "&7Edit plugins/PlayerCare/menus.yml", "&7and use Advanced > Reload Config.");
        put(inv, 12, Material.CRAFTING_TABLE, "&aEdit Menu Layouts", "&7Edit all PlayerCare player, staff, case,", "&7reward, shop and administration menus.", "&7Lists and sensitive actions stay protected.", "&eClick to open layout editor.");
      }
      case "admin-notifications" -> {
        setting(inv, 10, Material.BELL, "notifications.staff-in-game", "Staff In-Game Alerts");
        setting(inv, 11, Material.PAPER, "notifications.player-status-updates", "Player Status Alerts");
        setting(inv, 12, Material.NOTE_BLOCK, "notifications.staff-join-summary", "Staff Join Summary");
        setting(inv, 13, Material.REDSTONE, "notifications.quiet-mode", "Quiet Mode");
        setting(inv, 14, Material.WRITABLE_BOOK, "discord.enabled", "Discord Webhook Alerts");
        put(inv, 15, Material.NOTE_BLOCK, "&aTest Discord Connection", "&7Sends a safe test message to Discord.", "&7A valid webhook is NOT necessarily working.", "&eClick to test; check response in chat.");
        put(inv, 16, Material.COMPASS, "&bWebhook: &f" + plugin.discord.connectionStatus(), "&7Configured in plugins/PlayerCare/config.yml", "&7URL/token never shown here.", plugin.discord.hadCopyPasteWhitespace() ? "&eCopy/paste whitespace detected; test to fix." : "&7See docs/DISCORD-SETUP.md.", "&eClick to refresh connection status.");
      }
      default -> {
        setting(inv, 10, Material.SPYGLASS, "evidence.record-public-chat", "Public Chat Evidence");
        setting(inv, 11, Material.IRON_PICKAXE, "evidence.record-block-actions", "Block Activity Evidence");
        setting(inv, 12, Material.IRON_SWORD, "evidence.record-pvp-actions", "PvP Activity Evidence");
        put(inv, 13, Material.HOPPER, "&bClosed-Case Cleanup: &f" + plugin.getConfig().getInt("retention.closed-case-days", 90) + "d", "&eClick to cycle.");
        put(inv, 14, Material.CLOCK, "&aReload Config & Menus", "&7Apply changes from config.yml and menus.yml.");
        put(inv, 15, Material.EMERALD, "&aCreate Safe Test Case", "&7Fake report. NO punishments or rewards.", "&7Visible in staff queue for interface testing.");
        put(inv, 16, Material.CHEST, "&bCreate Backup Now", "&7Save reports, settings and notes into", "&7plugins/PlayerCare/backups/.");
      }
    }
    show(p, inv);
  }

  /**
   * The cycle order for ban-length presets. At most 7 of them can be chosen, one per clock in
   * slots 10 to 16.
   */
  private static final List<String> BAN_PRESETS = List.of("30m", "1h", "3h", "6h", "12h", "1d", "3d", "7d", "14d", "30d");

  void adminBanPresets(Player p) {
    if (!p.hasPermission("playercare.admin")) return;
    Inventory inv = make(p, "&8✦ &cBan Length Presets", "admin-ban-presets", "", 0, 0);
    // Only the first 7 stored durations are shown; slots past the list's end show "Unused Preset".
    List<String> selected = plugin.getConfig().getStringList("punishments.tempban-durations");
    for (int i = 0; i < 7; i++) {
      String duration = i < selected.size() ? BanDuration.normalized(selected.get(i)) : null;
      put(inv, 10+i, Material.CLOCK, duration == null ? "&7Unused Preset" : "&e" + BanDuration.friendly(duration), "&eLeft-click: cycle to next duration.", "&cRight-click: remove this preset.");
    }
    put(inv, 22, Material.BARRIER, "&cBack to Moderation");
    show(p, inv);
  }

  /**
   * Left-click moves a slot to the next duration in BAN_PRESETS that is not already chosen, and
   * right-click removes it. The list is then saved and the screen redrawn.
   */
  private void clickBanPresets(Player p, int raw, boolean right) {
    if (!p.hasPermission("playercare.admin")) return;
    if (raw == 22) { adminCategory(p, "admin-moderation"); return; }
    if (raw >= 10 && raw <= 16) {
      int index = raw - 10;
      // A copy is made so the list can be edited before it is written back with set.
      List<String> selected = new ArrayList<>(plugin.getConfig().getStringList("punishments.tempban-durations"));
      if (!right) {
        String repeated = index < selected.size() ? selected.get(index) : null;
        // A value missing from BAN_PRESETS gives -1, so the search starts at "30m".
        int currentIndex = repeated == null ? -1 : BAN_PRESETS.indexOf(repeated);
        String replacement = null;
        // Tries every other preset in ring order and skips ones already chosen. With ["1h","3h"]
        // and a click on the first slot, currentIndex is 1: "3h" is taken, so "6h" replaces "1h".
        // At n equal to the size, the candidate is the slot's own value, which is always taken.
        for (int n = 1; n <= BAN_PRESETS.size(); n++) {
          String candidate = BAN_PRESETS.get((currentIndex + n) % BAN_PRESETS.size());
          if (!selected.contains(candidate)) { replacement = candidate; break; }
        }
        if (replacement == null) { plugin.msg(p, "&cAll available durations are already selected."); return; }
        // A click on an unused clock appends the duration to the end of the list, not at that
        // clock's position.
        if (index < selected.size()) selected.set(index, replacement);
        else if (selected.size() < 7) selected.add(replacement);
      } else if (index < selected.size()) {
        // Removing shifts every later preset one clock to the left. A right-click on an unused
        // clock saves the list unchanged.
        selected.remove(index);
      }
      plugin.getConfig().set("punishments.tempban-durations", selected);
      plugin.saveConfig();
      adminBanPresets(p);
    }
  }

  private void setting(Inventory inv, int slot, Material mat, String key, String name) {
    // A missing key reads as OFF, except rewards.automatic-on-verified, which defaults to ON.
    boolean on = plugin.getConfig().getBoolean(key, key.equals("rewards.automatic-on-verified"));
    put(inv, slot, mat, "&e" + name + ": " + (on ? "&aON" : "&cOFF"), "&7Click to toggle and save.");
  }

  void adminReasons(Player p, int pg) {
    if (!p.hasPermission("playercare.admin")) return;
    Inventory inv = make(p, "&8✦ &6Edit Report Reasons", "admin-reasons", "", pg, 0);
    List<String> reasons = plugin.getConfig().getStringList("report-reasons");
    // Shows reasons pg*13 up to (pg+1)*13 - 1. With 20 reasons, page 1 shows reasons 13 to 19 in
    // the first seven slots.
    for (int i = pg*REASON_SLOTS.length; i < Math.min(reasons.size(), (pg+1)*REASON_SLOTS.length); i++) {
      String reason = reasons.get(i);
      CaseFile.Priority priority = ReasonPriority.resolve(reason, plugin.getConfig().getString("report-priorities." + reason));
      put(inv, REASON_SLOTS[i-pg*REASON_SLOTS.length], priority == CaseFile.Priority.URGENT ? Material.RED_DYE : Material.PAPER, "&e" + reason, "&7Priority: &f" + priority, "&eRight-click: cycle priority", "&cShift + right-click: remove");
    }
    put(inv,2,Material.EMERALD,"&aAdd Reason","&eClick to enter a new report reason.");
    // Counts default reasons that have no case-insensitive match among the configured ones; this
    // is the "missing" number on the import button.
    long currentDefaults = ReasonPriority.DEFAULT_REASONS.stream().filter(def -> reasons.stream().noneMatch(custom -> custom.equalsIgnoreCase(def))).count();
    put(inv,6,Material.KNOWLEDGE_BOOK,"&bImport Recommended &7(" + currentDefaults + " missing)","&7Keeps custom reasons and adds missing defaults.");
    if (pg>0) put(inv,18,Material.ARROW,"&ePrevious Page");
    // Next Page appears only if some reasons lie past this page. With exactly 13 reasons, page 0
    // has no Next button.
    if ((pg+1)*REASON_SLOTS.length<reasons.size()) put(inv,26,Material.ARROW,"&eNext Page");
    put(inv,22,Material.BARRIER,"&cBack to Reporting"); show(p,inv);
  }

  /**
   * Non-bug cases show their state name with underscores turned into spaces. Bug cases rename some
   * states, so REJECTED reads "NOT A BUG" and RESOLVED reads "FIXED".
   */
  private static String caseState(CaseFile c) {
    if (c.kind != CaseFile.Kind.BUG) return c.state.name().replace('_', ' ');
    return switch (c.state) {
      case CONFIRMED -> "VERIFIED (LEGACY)"; case RESOLVED -> "FIXED";
      case INSUFFICIENT -> "UNVERIFIED"; case REJECTED -> "NOT A BUG"; default -> c.state.name().replace('_', ' ');
    };
  }

  private static String shrink(String s, int length) {
    // Longer text is cut to length - 1 characters plus an ellipsis, so "Griefing spawn" at 8
    // becomes "Griefin…". At least one character is always kept, so a length of 0 or 1 still gives
    // two characters.
    return s == null ? "" : s.length() <= length ? s : s.substring(0, Math.max(1, length-1)) + "…";
  }

  @EventHandler
  public void onStaffQuit(PlayerQuitEvent e) { caseListOrigins.remove(e.getPlayer().getUniqueId()); }

  @EventHandler
  public void onQuit(PlayerQuitEvent e) { ownEditorPreviews.remove(e.getPlayer().getUniqueId()); }

  @EventHandler
  public void onDrag(InventoryDragEvent e) {
    // Raw slot numbers below the top inventory's size belong to the menu. One such slot cancels
    // the whole drag, while drags that stay inside the player's own inventory are allowed.
    if (e.getView().getTopInventory().getHolder() instanceof Page) for (int raw : e.getRawSlots()) if (raw < e.getView().getTopInventory().getSize()) { e.setCancelled(true); return; }
  }

/*
 * Handles every click in the plugin's chest menus and turns each click into the next screen or
 * plugin action. Each menu's top inventory is held by a Page, which records the screen id and the
 * slot maps built when the screen was drawn. onClick cancels the click, checks that it landed in
 * that top inventory, and maps the slot back through any custom layout. It then dispatches on the
 * screen id, either inline or through a per-screen helper. Case, reward, shop, notepad and
 * suggestion data are all read and changed through the plugin instance.
 */
/**
 * Must be registered as an event listener for onClick to run; its state is the plugin reference
 * plus whatever each open Page carries.
 */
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
            case "credit-shop" -> { if (!plugin.creditShopEnabled()) { rewards(p); return; } if (page.shopSlots.containsKey(slot)) shopConfirm(p, page.shopSlots.get(slot), page.page); else if (slot == 45 && page.page > 0) creditShop(p, page.page - 1); else if (slot == 53 && size == SIZE) creditShop(p, page.page + 1); else if (slot == (size == 27 ? 22 : 49)) rewards(p); }
            // The flag is set before re-reading config, so repeat clicks on 15 do nothing on this
            // screen. The purchase goes ahead only if the live cost and fingerprint still equal
            // the values quoted when the screen opened. Otherwise the shop reopens with the new
            // price.
            case "shop-confirm" -> { if (!plugin.creditShopEnabled()) { rewards(p); return; } if (slot == 15 && !page.shopPurchaseSubmitted) { page.shopPurchaseSubmitted = true; ConfigurationSection verified = plugin.getConfig().getConfigurationSection(SHOP_PATH); if (verified == null || verified.getInt(page.filter + ".cost", 0) != page.quotedShopPrice || !shopFingerprint(verified, page.filter).equals(page.quotedShopFingerprint)) { plugin.msg(p, "&eThis offer changed. Please review the new price before buying."); creditShop(p, page.page); } else redeemShop(p, page.filter, page.page); } else if (slot == 22) creditShop(p, page.page); }
            // A listed player is looked up again by UUID, so one who logged off after the list was
            // drawn gets an error instead of being selected. The offline-name prompt moves from 20
            // to 50 in the larger layout.
            case "targets" -> { if (page.targetSlots.containsKey(slot)) { UUID id = page.targetSlots.get(slot); Player target = Bukkit.getPlayer(id); if (target != null) plugin.selectTarget(p, id, target.getName()); else plugin.msg(p, "&cPlayer disconnected. Try again."); } else if (slot == (size == 27 ? 20 : 50)) plugin.ask(p, "target", 0, "Type the username of an offline player:"); else if (slot == 45 && page.page > 0) targetPicker(p, page.page - 1); else if (slot == 53 && size == SIZE) targetPicker(p, page.page + 1); else if (slot == (size == 27 ? 22 : 49)) playerHome(p); }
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
            case "punish-durations" -> { if (slot == 22) punishMenu(p, page.caseId); else { String duration = page.durationSlots.get(slot); if (duration != null) confirmPunishment(p, page.caseId, "TEMPBAN@" + duration); } }
            // Back from a timed ban returns to the duration picker. Other punishments return to
            // the main punishment menu.
            case "punish-confirm" -> { if (slot == 22) applyPunishment(p, page.caseId, page.filter); else if (slot == 24 || slot == 49) { if (page.filter.startsWith("TEMPBAN@")) chooseBanDuration(p, page.caseId); else punishMenu(p, page.caseId); } }
            // filter holds the slot of the case action that needed confirming. clickCase gets it
            // again with true so the action runs this time. NO (24) and Back / Close (22, from
            // make on this 27-slot screen) return to the case.
            case "confirm" -> { if (!p.hasPermission("playercare.staff")) return; if (slot == 20) clickCase(p, page.caseId, Integer.parseInt(page.filter), true); else if (slot == 24 || slot == 22) caseDetail(p, page.caseId); }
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

/*
 * Turns clicks in the plugin's chest menus into actions: each click method maps a slot index to
 * opening another menu, asking for chat input through plugin.ask, or changing a case and saving
 * it. Each handler checks a permission first and returns quietly if it is missing. When staff open
 * a case from a filtered list, the list's filter and page are stored per player in caseListOrigins
 * so the case view can return to the same place. Case outcomes that close a case first open a
 * confirmation menu tagged with the action slot and case id, and clickCase applies them only when
 * called with confirmed set.
 */
    /**
     * Home menu for players; needs playercare.use, and slots with no case do nothing.
     */
    private void clickPlayer(Player p, int slot, boolean shift){ if(!p.hasPermission("playercare.use")) return;
        switch(slot){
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
    private void clickReasons(Player p,Page page,int slot){ if(page.inventory.getSize()==27){
            if(slot==20) plugin.ask(p,"reason",0,"Enter a custom reason:");
            else if(slot==22) playerHome(p);
            else if(slot>=10&&slot<=16){ int idx=slot-10; List<String> reasons=plugin.getConfig().getStringList("report-reasons"); if(idx<reasons.size()) plugin.setDraftReason(p,reasons.get(idx)); }
            return; }
        if(slot==50){ plugin.ask(p,"reason",0,"Type your custom report reason:"); return; }
        if(slot==49){ playerHome(p); return; }
        if(slot==45 && page.page>0){ reasonPicker(p,page.page-1); return; }
        // Next page is not bounded here; on a page past the end every computed index exceeds the
        // list size, so picks there do nothing.
        if(slot==53){ reasonPicker(p,page.page+1); return; }
        // Reasons fill rows 1..4 and columns 1..7, 28 per page. Slot 30 on page 1 is row 3, column
        // 3, giving 28 + 14 + 2 = 44.
        int row=slot/9,col=slot%9;
        if(row<1||row>4||col<1||col>7) return;
        int idx=page.page*28+(row-1)*7+(col-1);
        List<String> list=plugin.getConfig().getStringList("report-reasons");
        if(idx<list.size()) plugin.setDraftReason(p,list.get(idx));
    }

    /**
     * Shared by the staff case list and a player's own reports; the staff flag picks the data
     * source, the menus to reopen, and which extra buttons work.
     */
    private void clickList(Player p,Page page,int slot,boolean staff){
        if(staff && !p.hasPermission("playercare.staff")) return;
        // The origin is recorded before the detail view opens so returnToCaseList can rebuild the
        // same filter and page.
        if(page.caseSlots.containsKey(slot)) { if(staff){caseListOrigins.put(p.getUniqueId(),new CaseListOrigin(page.filter,page.page));caseDetail(p,page.caseSlots.get(slot));} else myCase(p,page.caseSlots.get(slot)); return; }
        if(slot==45&&page.page>0){ if(staff)listCases(p,page.filter,page.page-1); else myReports(p,page.page-1); return; }
        // Paging forward only happens while (page+1)*28 is below the case count, so with 56 cases
        // page 1 is the last.
        if(slot==53){ int count=staff?getFiltered(p,page.filter).size():plugin.cases.forReporter(p.getUniqueId()).size(); if((page.page+1)*28<count){ if(staff)listCases(p,page.filter,page.page+1); else myReports(p,page.page+1);} return; }
        // Slot 46 cycles open, urgent, mine and back to open; any other current filter jumps to
        // open.
        if(staff&&slot==46) listCases(p,page.filter.equals("open")?"urgent":page.filter.equals("urgent")?"mine":"open",0);
        else if(staff&&slot==47) listCases(p,"bugs",0); else if(staff&&slot==48) listCases(p,"unassigned",0);
        else if(staff&&slot==50) plugin.ask(p,"search",0,"Search a player, case ID, reason or handler:"); else if(staff&&slot==51) staffTools(p);
        else if(staff&&slot==52) listCases(p,p.hasPermission("playercare.senior")?"escalated":"closed",0);
        else if(slot==49){ if(staff) staffDashboard(p); else playerHome(p); }
    }
    /**
     * Staff tools menu; toggles redraw the same menu so it shows the new setting.
     */
    private void clickStaff(Player p,int slot){
        if(!p.hasPermission("playercare.staff")) return;
        switch(slot){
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
        Inventory inv=make(p,"&8✦ &cConfirm Action","confirm",""+action,0,id);
        put(inv,13,Material.PAPER,"&e"+label,"&7Case #"+id,"&cThis action is added to the case audit trail.");
        put(inv,20,Material.LIME_WOOL,"&aYES - Confirm Action","&7Proceed and save the case.");
        put(inv,24,Material.RED_WOOL,"&cNO - Go Back","&7Return without making changes.");
        show(p,inv);
    }
    private void clickCase(Player p,int id,int action,boolean confirmed){ if(!plugin.canViewCase(p,plugin.cases.get(id))) return;
        // Outcome slots never act on the first click; they detour through confirmAction and run
        // only when re-entered with confirmed true.
        if(!confirmed&&(action==32||action==33||action==34||action==41||action==42||action==43)){confirmAction(p,id,action);return;}
        CaseFile c=plugin.cases.get(id); if(c==null) return;
        switch(action){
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
            case 32->{ if(c.kind!=CaseFile.Kind.PLAYER){ plugin.msg(p,"&eBug reports use Fixed & Resolved directly; no verification step."); return; } boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.CONFIRMED); if(plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; confirmed player report after investigation":"Marked report as confirmed after investigation")){ plugin.discord.caseResolved(c); plugin.statusChanged(c); } }
            case 33->{ boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.INSUFFICIENT); if(plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; closed as insufficient evidence / could not reproduce":"Closed: insufficient evidence / could not reproduce")){ plugin.discord.caseResolved(c); plugin.statusChanged(c); } }
            // The same button closes player reports as FALSE_REPORT and bug reports as REJECTED.
            case 34->{ CaseFile.State decision=c.kind==CaseFile.Kind.PLAYER?CaseFile.State.FALSE_REPORT:CaseFile.State.REJECTED; boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,decision); if(plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked report as false / rejected after investigation":"Marked report as false / rejected after review")){ plugin.discord.caseResolved(c); plugin.statusChanged(c); } }
            case 37->relatedCases(p,id,0);
            case 38->plugin.ask(p,"link-case",id,"Enter the ID of another report about this same player:");
            // Reopening clears resolvedAt and any reopen request and needs no confirmation.
            case 40->{ c.state=CaseFile.State.REVIEWING; c.resolvedAt=0; c.reopenRequested=false; plugin.saveCase(p,c,"Reopened case"); }
            case 41->approveReward(p,c);
            // Only bug cases can be marked fixed; if canResolveBug refuses, the detail view is
            // redrawn with a hint instead.
            case 42->{ if(c.kind!=CaseFile.Kind.BUG) return; if(!CaseWorkflowPolicy.canResolveBug(c)){ plugin.msg(p,"&eThis bug case is closed. Reopen it before changing the outcome."); caseDetail(p,id); return; } boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.RESOLVED); if(plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked bug fixed":"Marked bug fixed")){ plugin.discord.caseResolved(c); plugin.statusChanged(c); } }
            // A duplicate needs at least one linked case; unlike the other outcomes it posts no
            // Discord resolution notice.
            case 43->{ if(c.kind==CaseFile.Kind.PLAYER&&!plugin.cases.related(c).isEmpty()){ boolean reviewedRequest=CaseWorkflowPolicy.applyFinalDecision(c,CaseFile.State.DUPLICATE); if(plugin.saveCase(p,c,reviewedRequest?"Reviewed reopen request; marked duplicate of linked investigation":"Marked report as duplicate of an approved linked investigation")) plugin.statusChanged(c); } else { plugin.msg(p,"&cLink this report to the relevant case before marking it duplicate."); return; } }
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
    private void clickAdmin(Player p,int slot){ if(!p.hasPermission("playercare.admin"))return; switch(slot){case 10->adminCategory(p,"admin-reporting");case 11->adminCategory(p,"admin-moderation");case 12->adminCategory(p,"admin-rewards");case 13->shopManager(p,0);case 14->adminCategory(p,"admin-appearance");case 15->adminCategory(p,"admin-notifications");case 16->adminCategory(p,"admin-advanced");case 22->p.closeInventory();}}

/*
 * Handles clicks in the admin settings menus. Each admin category click first checks the admin
 * permission, then either opens another menu or changes a config value. Config changes are written
 * with saveConfig, and the same category is then reopened so it shows the new value. Numeric
 * settings step through fixed choice lists using next. The reasons editor pages through the
 * configured report reasons 13 at a time and edits their priorities.
 */
    /**
     * Reason buttons per page, in display order; a reason's list index is page * 13 + its position
     * here, so slot 19 on page 1 is position 7, index 20. Slots 18, 22 and 26 are left out because
     * they are the paging and back buttons.
     */
    private static final int[] REASON_SLOTS = {10,11,12,13,14,15,16,19,20,21,23,24,25};

    private void clickAdminCategory(Player p, String category, int slot) {
        if (!p.hasPermission("playercare.admin")) return;
        // Slot 22 is checked before any category test, so it goes back to the admin home from
        // every category.
        if (slot == 22) { adminHome(p); return; }
        if (category.equals("admin-reporting") && slot == 10) { adminReasons(p, 0); return; }
        if (category.equals("admin-moderation") && slot == 14) { adminBanPresets(p); return; }
        if (category.equals("admin-appearance") && slot == 12) { layoutSelect(p); return; }
        if (category.equals("admin-advanced") && slot == 15) { plugin.createDemoCase(p); return; }
        if (category.equals("admin-advanced") && slot == 16) { plugin.createBackup(p); adminCategory(p, category); return; }
        if (category.equals("admin-notifications") && slot == 15) {
            plugin.discord.testConnection(p);
            return;
        }
        if (category.equals("admin-notifications") && slot == 16) {
            adminCategory(p, category);
            return;
        }
        if (category.equals("admin-rewards") && slot == 15) { shopManager(p, 0); return; }
        if (category.equals("admin-rewards") && slot == 11) {
            String[] modes = {"OFF","CREDITS","COMMANDS","BOTH"};
            String old = plugin.rewardPayoutMode();
            int i = Arrays.asList(modes).indexOf(old);
            // An unknown or missing mode gives indexOf -1, which maps to (−1+1+4)%4 = 0, "OFF";
            // "BOTH" at index 3 wraps to (3+1+4)%4 = 0 as well.
            plugin.getConfig().set("rewards.payout-mode", modes[(i+1+modes.length)%modes.length]);
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        if (category.equals("admin-rewards") && slot == 12) {
            // With the current value 100 the next choice is 250, and 250 wraps to 25; a value
            // outside the list, such as 120, also moves to 250.
            plugin.getConfig().set("rewards.care-credits.credits-per-report", next(new int[]{25,50,100,250}, plugin.getConfig().getInt("rewards.care-credits.credits-per-report", 100)));
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        if (category.equals("admin-rewards") && slot == 14) {
            plugin.getConfig().set("rewards.care-credits.daily-limit", next(new int[]{50,100,250,300,500,1000}, plugin.getConfig().getInt("rewards.care-credits.daily-limit", 300)));
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        if (category.equals("admin-moderation") && slot == 13) {
            plugin.getConfig().set("overdue-alerts.after-minutes", next(new int[]{5,10,15,30}, plugin.getConfig().getInt("overdue-alerts.after-minutes", 10)));
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        // Slots 11 to 14 each map to one reporting limit. getInt without a default returns 0 when
        // the key is unset, so the first click picks the smallest choice.
        if (category.equals("admin-reporting") && slot >= 11 && slot <= 14) {
            String key = switch (slot) { case 11 -> "reporting.cooldown-seconds"; case 12 -> "reporting.same-target-max-reports"; case 13 -> "reporting.same-target-cooldown-minutes"; default -> "reporting.same-target-window-hours"; };
            int[] choices = switch (slot) { case 11 -> new int[]{15,45,90,180}; case 12 -> new int[]{1,2,3,5}; case 13 -> new int[]{1,3,5,10}; default -> new int[]{6,12,24,48}; };
            plugin.getConfig().set(key, next(choices, plugin.getConfig().getInt(key)));
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        if (category.equals("admin-advanced") && slot == 13) {
            plugin.getConfig().set("retention.closed-case-days", next(new int[]{30,90,180,365}, plugin.getConfig().getInt("retention.closed-case-days", 90)));
            plugin.saveConfig(); adminCategory(p, category); return;
        }
        if (category.equals("admin-advanced") && slot == 14) {
            // The config is reloaded before the flags and appearance are refreshed, so both read
            // the newly loaded values.
            plugin.reloadConfig();
            plugin.refreshRuntimeFlags();
            reloadAppearance();
            plugin.msg(p, "&aConfig and menus reloaded.");
            adminCategory(p, category);
            return;
        }

        // Remaining slots toggle a boolean config option
        String key = switch (category + ":" + slot) {
            case "admin-rewards:10" -> "rewards.enabled";
            case "admin-rewards:13" -> "rewards.care-credits.reward-shop";
            case "admin-rewards:16" -> "rewards.automatic-on-verified";
            case "admin-reporting:15" -> "evidence-links.enabled";
            case "admin-appearance:10" -> "visuals.use-sounds";
            case "admin-notifications:10" -> "notifications.staff-in-game";
            case "admin-notifications:11" -> "notifications.player-status-updates";
            case "admin-notifications:12" -> "notifications.staff-join-summary";
            case "admin-notifications:13" -> "notifications.quiet-mode";
            case "admin-notifications:14" -> "discord.enabled";
            case "admin-moderation:10" -> "punishments.enabled";
            case "admin-moderation:11" -> "investigations.suggest-links";
            case "admin-moderation:12" -> "escalation.enabled";
            case "admin-moderation:15" -> "overdue-alerts.enabled";
            case "admin-advanced:10" -> "evidence.record-public-chat";
            case "admin-advanced:11" -> "evidence.record-block-actions";
            case "admin-advanced:12" -> "evidence.record-pvp-actions";
            default -> null;
        };
        if (key == null) return;
        // An unset key counts as true only for rewards.automatic-on-verified, so the first click
        // turns that one off and turns every other unset toggle on.
        boolean result = !plugin.getConfig().getBoolean(key, key.equals("rewards.automatic-on-verified"));
        // Only switching the shop on is blocked while credits are disabled; switching it off is
        // always allowed.
        if (key.equals("rewards.care-credits.reward-shop") && result && !plugin.creditsEnabled()) {
            plugin.msg(p, "&cEnable Master Rewards and Care Credits before the shop.");
            return;
        }
        plugin.getConfig().set(key, result);
        plugin.saveConfig();
        // Among the toggles, only public chat recording triggers a refresh of runtime flags after
        // saving.
        if (key.equals("evidence.record-public-chat")) plugin.refreshRuntimeFlags();
        adminCategory(p, category);
    }

    // First option greater than current, wrapping around to the first option
    private int next(int[] options, int current) {
        // The options must be in ascending order for the wrap to work; an empty array would throw
        // ArrayIndexOutOfBoundsException.
        for (int x : options) if (x > current) return x;
        return options[0];
    }

    /**
     * Slot 2 asks the player to type a new reason, slot 6 merges in the recommended defaults,
     * slots 18 and 26 change page and slot 22 goes back. Reason slots act only on a right click.
     */
    private void clickAdminReasons(Player p, Page page, int slot, boolean right, boolean shift) {
        if (!p.hasPermission("playercare.admin")) return;
        if (slot == 2) { plugin.ask(p, "addreason", 0, "Type the new reporting reason:"); return; }
        if (slot == 6) {
            List<String> existing = plugin.getConfig().getStringList("report-reasons");
            List<String> merged = ReasonPriority.withMissingDefaults(existing);
            // The merged list keeps the existing reasons, so the difference in size is the number
            // of defaults added. Nothing is saved when it is zero.
            int added = merged.size() - existing.size();
            if (added > 0) {
                plugin.getConfig().set("report-reasons", merged);
                // Priorities are filled in only for reasons that have none, so priorities already
                // set are not overwritten.
                for (String reason : merged) if (!plugin.getConfig().isSet("report-priorities." + reason)) plugin.getConfig().set("report-priorities." + reason, ReasonPriority.defaultFor(reason).name());
                plugin.saveConfig();
            }
            plugin.msg(p, added > 0 ? "&aAdded " + added + " recommended reasons; custom reasons kept." : "&aAll recommended reasons are present.");
            adminReasons(p, 0); return;
        }
        if (slot == 22) { adminCategory(p, "admin-reporting"); return; }
        if (slot == 18 && page.page > 0) { adminReasons(p, page.page-1); return; }
        // The next page opens only if reasons remain past this page. With exactly 13 reasons on
        // page 0, 13 < 13 is false, so nothing happens.
        if (slot == 26 && (page.page+1)*REASON_SLOTS.length < plugin.getConfig().getStringList("report-reasons").size()) { adminReasons(p, page.page+1); return; }
        int local = -1; for (int i=0;i<REASON_SLOTS.length;i++) if (REASON_SLOTS[i] == slot) local = i;
        if (local < 0 || !right) return;
        int idx = page.page * REASON_SLOTS.length + local;
        // The list is copied into an ArrayList so the entry can be removed without relying on the
        // list returned by the config.
        List<String> reasons = new ArrayList<>(plugin.getConfig().getStringList("report-reasons"));
        if (idx >= reasons.size()) return;
        String reason = reasons.get(idx);
        // Right click cycles the priority, shift-right click removes the reason
        if (!shift) {
            CaseFile.Priority current = ReasonPriority.resolve(reason, plugin.getConfig().getString("report-priorities." + reason));
            // Moves to the next Priority constant, wrapping from the last back to the first.
            CaseFile.Priority next = CaseFile.Priority.values()[(current.ordinal()+1) % CaseFile.Priority.values().length];
            plugin.getConfig().set("report-priorities." + reason, next.name());
            plugin.saveConfig(); adminReasons(p, page.page); return;
        }
        // Refuses to delete the last reason, so the reason list never becomes empty.
        if (reasons.size() == 1) { plugin.msg(p, "&cKeep at least one reporting reason."); return; }
        reasons.remove(idx);
        plugin.getConfig().set("report-reasons", reasons);
        // Setting the key to null deletes the reason's priority entry along with the reason.
        plugin.getConfig().set("report-priorities." + reason, null);
        plugin.saveConfig();
        plugin.msg(p, "&eRemoved report reason: &f" + reason);
        // Reopens the menu on a page that still exists. With 14 reasons viewed on page 1, removing
        // one leaves 13, and (13−1)/13 = 0 sends the player back to page 0.
        adminReasons(p, Math.max(0, Math.min(page.page, (reasons.size()-1)/REASON_SLOTS.length)));
    }
}
