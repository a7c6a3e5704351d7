/*
 * Builds the chest menus for the Care Credits shop, the report target and reason pickers, and the
 * reporter and staff case lists. Each screen gets an inventory from make, fills slots with put or
 * item, records on its Page holder which slot shows which offer, player or case, and opens it with
 * show. A purchase is listed by creditShop, quoted by shopConfirm and carried out by redeemShop.
 * Each of the three re-runs shopOffers, so an offer that was disabled, repriced out of range or
 * put behind a permission since the page was drawn is refused, and the player is sent back to
 * rewards.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class CareMenus implements Listener {

    private final PlayerCarePlugin plugin;

    // ------------------------------------------------------------ Care Credits shop
    private List<String> shopOffers(Player p) {
        // Returns the ids this player may buy right now, in allShopIds order. An id is kept only
        // if it is enabled (a missing flag counts as enabled) and costs 1 to 1,000,000. It must
        // also have either a command list or, for ITEM delivery, a valid material and amount. Its
        // permission must be blank or held by the player. A missing section gives an empty list,
        // which the shop shows as empty shelves.
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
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

    /**
     * This is the same config path that shopOffers, creditShop, shopConfirm and redeemShop spell
     * out inline.
     */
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
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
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
        ConfigurationSection sec=plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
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
        ConfigurationSection sec=plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items"); if(sec==null)return;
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
        if (page>0&&inv.getSize()==54) put(inv,45,Material.ARROW,"&ePrevious Page");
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

}
