/*
 * Runs the player-report plugin as a whole. On enable it builds the case, suggestion, credit,
 * notepad, backup and draft stores. It then points every plugin command at this object and starts
 * repeating tasks for cleanup, overdue alerts, reward retries and backups. Commands either open
 * menus or call ask, which stores a Prompt; the next /pcinput sends the text to processInput,
 * which changes a Draft or a CaseFile, saves it through cases.persist and then notifies people.
 * The per-player maps keyed by UUID hold session state (prompts, drafts, recent activity and chat)
 * and are cleared on quit. Block, PvP and chat events feed short activity buffers, which are
 * copied into a case's evidence when it is submitted.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object acts as plugin, command executor and event listener, so onEnable registers this same
 * instance for every command and for its own event handlers.
 */
public final class PlayerCarePlugin extends JavaPlugin implements Listener, CommandExecutor {
    /**
     * These collaborators are assigned in onEnable and stay null before it runs, so every command
     * and event handler below assumes enable has finished.
     */
    CaseStore cases;
    SuggestionStore suggestions;
    CareMenus menus;
    CareDiscord discord;
    CreditLedger credits;
    StaffNotepad staffNotepad;
    CareBackup backups;
    /**
     * Marked volatile because recordPublicChat reads it on the async chat thread, while
     * refreshRuntimeFlags writes it from wherever it is called.
     */
    private volatile boolean capturePublicChat;
    /**
     * Reads the setting once; later config edits only reach recordPublicChat when this is called
     * again.
     */
    void refreshRuntimeFlags() { capturePublicChat = getConfig().getBoolean("evidence.record-public-chat", false); }

    /**
     * Holds the title typed in step one of the notepad flow until the "staff-notepad" prompt
     * removes it in step two; onQuit also drops it.
     */
    private final Map<UUID, String> pendingNoteTitles = new HashMap<>();

    /**
     * Uses a concurrent set because privateStaffChat checks membership on the async chat thread
     * while commands toggle it on the main thread.
     */
    private final Set<UUID> activeStaffChats = ConcurrentHashMap.newKeySet();

    DraftStore draftStore;
    /**
     * Stored as "<uuid>.<setting>" keys (staff-home, alerts, mute-staff, seen-case.<id>); loaded
     * in onEnable and written to disk after every change and on disable.
     */
    private YamlConfiguration preferences;
    /**
     * In-memory cache in front of draftStore; draft() falls back to disk when a player has no
     * entry here.
     */
    private final Map<UUID, Draft> drafts = new HashMap<>();
    /**
     * Uses a concurrent map because both async chat handlers call containsKey on it while commands
     * add and remove entries on the main thread.
     */
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();
    /**
     * Records the time of each player's last successful submission for the report cooldown; the
     * cleanup task removes entries older than an hour.
     */
    private final Map<UUID, Long> lastSubmitted = new HashMap<>();
    /**
     * Maps each player to a deque with the newest entry last; record trims it by count and by age,
     * so each deque stays short.
     */
    private final Map<UUID, Deque<Activity>> activity = new HashMap<>();
    private final Map<UUID, Deque<Activity>> chats = new HashMap<>();
    final Map<UUID, String> searchTerms = new HashMap<>();
    /**
     * Created without a locale, so month names follow the JVM's default locale and times follow
     * its default time zone.
     */
    private final SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy HH:mm");

    /**
     * Starts description as "" so length checks in confirmDraft and submit never meet null; kind
     * is set again when a bug draft is reused.
     */
    static final class Draft { CaseFile.Kind kind; UUID target; String targetName; String reason; String description = ""; final List<String> evidenceLinks = new ArrayList<>(); Draft(CaseFile.Kind kind){this.kind=kind;} }
    /**
     * type chooses the processInput branch (or the "evidence-" and "shop-" prefix paths); caseId
     * is 0 for prompts not tied to a case.
     */
    record Prompt(String type, int caseId) {}
    record Activity(long time, String details) {}

    /**
     * Order matters: config and flags first, then stores, then the reward warning and migration,
     * and only then the menus, commands, listeners and timers that use them.
     */
    @Override public void onEnable() {
        saveDefaultConfig(); reloadConfig(); refreshRuntimeFlags(); cases = new CaseStore(this); suggestions = new SuggestionStore(this); credits = new CreditLedger(this);
        // Warns when a single report's credits are larger than the daily limit. With the defaults,
        // 100 against 300 passes quietly, while 500 against 300 logs the warning.
        if (RewardPayoutPolicy.usesCredits(rewardPayoutMode())
                && getConfig().getInt("rewards.care-credits.credits-per-report", 100)
                > getConfig().getInt("rewards.care-credits.daily-limit", 300))
            getLogger().warning("PlayerCare reward setup: credits-per-report exceeds daily-limit. Pending rewards will wait until you fix this in /pcadmin > Rewards.");
        // upgradeDefaultReasons runs before any menu exists, so reason lists and priorities are
        // already updated when they are first shown.
        staffNotepad = new StaffNotepad(this); backups = new CareBackup(this); draftStore = new DraftStore(this); upgradeDefaultReasons();
        // importEarned returns false when the ledger could not be saved; enable goes on, and the
        // cleanup timer repeats the same gate before it removes cases.
        if (!credits.importEarned(cases.all()))
            getLogger().severe("Care Credits migration not saved. Case cleanup will wait for a successful retry.");
        // Preferences are loaded before menus is built, and menus is built last because it uses
        // the stores created above.
        File prefFile = new File(getDataFolder(), "preferences.yml"); preferences = YamlConfiguration.loadConfiguration(prefFile); discord = new CareDiscord(this); menus = new CareMenus(this);
        // getCommand returns null for a name missing from plugin.yml, so requireNonNull makes
        // enable fail there rather than leave a command with no executor.
        for (String cmd : List.of("care","report","reportbug","pcstaff","pcadmin","pcinput","pccancel","sc","pc","pcnotepad")) Objects.requireNonNull(getCommand(cmd)).setExecutor(this);
        Bukkit.getPluginManager().registerEvents(this, this); Bukkit.getPluginManager().registerEvents(menus, this);
        // The interval is clamped to 30..1440 minutes and converted to ticks at 1200 per minute;
        // the default 180 gives 216000 ticks.
        long cleanupTicks = 20L * 60L * Math.max(30, Math.min(1440, getConfig().getInt("retention.cleanup-every-minutes", 180)));
        // Cleanup runs only when the credit import succeeds in the same pass, so earned credits
        // are read from cases before any expired case is removed.
        Bukkit.getScheduler().runTaskTimer(this, () -> { int removed = 0;
            if (credits.importEarned(cases.all())) removed = cases.cleanup(getConfig().getInt("retention.closed-case-days", 90));
            else getLogger().warning("Skipping case cleanup: Care Credits import failed; retrying later.");
            if (removed > 0) getLogger().info("Expired " + removed + " resolved cases.");
            // Drops submission times older than an hour so the map does not keep an entry for
            // every reporter since startup.
            long lastHour = System.currentTimeMillis() - 3_600_000L;
            lastSubmitted.entrySet().removeIf(entry -> entry.getValue() < lastHour);
        }, cleanupTicks, cleanupTicks);
        // Checks overdue urgent cases once a minute (1200 ticks), starting one minute after
        // enable.
        Bukkit.getScheduler().runTaskTimer(this, this::checkOverdueCases, 20L * 60L, 20L * 60L);
        // Each minute, retries delivery for everyone online; this picks up rewards held back by
        // the rolling daily credit limit.
        Bukkit.getScheduler().runTaskTimer(this, () -> { if (autoRewardsEnabled()) for (Player online : Bukkit.getOnlinePlayers()) grantPendingRewards(online); }, 20L * 60L, 20L * 60L);
        if (getConfig().getBoolean("backups.enabled", true)) {
            // Clamps the backup interval to 1..168 hours at 72000 ticks per hour; the default 24
            // gives 1728000 ticks.
            long ticks = 20L*60L*60L*Math.max(1, Math.min(168, getConfig().getInt("backups.every-hours", 24)));
            Bukkit.getScheduler().runTaskTimer(this, () -> backups.create(), ticks, ticks);
        }
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // Throwable is caught, not just Exception, so a missing or incompatible PlaceholderAPI
            // class cannot abort enable; the expansion is simply skipped.
            try { new CareExpansion(this).register(); getLogger().info("PlaceholderAPI expansion registered."); }
            catch (Throwable throwable) { getLogger().warning("PlaceholderAPI could not start: " + throwable.getMessage()); }
        }
        getLogger().info("PlayerCare enabled. Cases loaded: " + cases.all().size());
    }
    /**
     * Only preferences are saved on shutdown; cases and drafts are written when they change.
     */
    @Override public void onDisable() { savePreferences(); }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage text; every error is sent
     * as a PlayerCare message.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command works on a player's menus or prompts, so other senders are turned away
        // before the switch.
        if (!(sender instanceof Player p)) { sender.sendMessage("PlayerCare GUIs require an in-game player."); return true; }
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "sc" -> {
                if (!canStaffChat(p)) { msg(p,"&cNo staff-chat permission."); return true; }
                if (!getConfig().getBoolean("staff-chat.enabled", true)) { msg(p,"&cStaff chat is disabled by the server owner."); return true; }
                // With no arguments /sc toggles sticky staff chat; with arguments it sends one
                // message without changing the toggle.
                if (args.length == 0) toggleStaffChat(p); else sendStaffChat(p, String.join(" ", args));
            }
            case "pcinput" -> {
                // /pcinput only does something when a prompt is open; the prompt decides how
                // processInput reads the text.
                Prompt pending = prompts.get(p.getUniqueId());
                if (pending == null) { msg(p,"&7No PlayerCare text field is open. Open /care or /pcstaff first."); return true; }
                if (args.length == 0) { msg(p,"&eEnter: &f/pcinput your message here &7(or /pccancel)"); return true; }
                String input = String.join(" ", args).trim();
                // Rejects text over 320 characters while the prompt is still open, so the player
                // can try again without reopening the field.
                if (input.length() > 320) { msg(p,"&cMaximum 320 characters. Shorten your message and try /pcinput again."); return true; }
                // The prompt is removed before processing so that processInput can call ask again
                // (for blank or invalid input) and leave a fresh prompt in place.
                prompts.remove(p.getUniqueId()); processInput(p, pending, input);
            }
            case "pccancel" -> {
                // remove returns the old prompt, so null means nothing was open; drafts are kept
                // so a report can be resumed from /care.
                if (prompts.remove(p.getUniqueId()) == null) msg(p,"&7There is no active PlayerCare text input.");
                else msg(p,"&eInput cancelled; nothing was sent. If you were writing a report, resume it from /care.");
            }
            // Each menu command discards any pending prompt, so a stale field cannot catch a later
            // /pcinput.
            case "care" -> { if (!permitted(p,"playercare.use")) return true; prompts.remove(p.getUniqueId()); menus.playerHome(p); }
            // With a name, the target is checked and the reason picker opens at once; with no
            // name, the player picks from a list starting at page 0.
            case "report" -> { if (!permitted(p,"playercare.use")) return true; prompts.remove(p.getUniqueId()); if (args.length == 0) menus.targetPicker(p,0); else startNamedReport(p,args[0]); }
            // Starts a fresh bug draft with a fixed reason, so the only input needed is the
            // description prompt.
            case "reportbug" -> { if (!permitted(p,"playercare.use")) return true; prompts.remove(p.getUniqueId()); Draft bug = new Draft(CaseFile.Kind.BUG); bug.reason="Bug Report"; storeDraft(p,bug); ask(p,"bug",0,"Describe the bug and how to reproduce it:"); }
            // "/pcnotepad new" starts the two-step title-then-details prompt; any other argument
            // only shows usage.
            case "pcnotepad" -> { if(!permitted(p,"playercare.staff")) return true; if(args.length==0) menus.staffNotepad(p); else if(args.length==1 && args[0].equalsIgnoreCase("new")) ask(p,"staff-notepad-title",0,"NOTEPAD (1/2) - Enter TITLE via /pcinput:"); else msg(p,"&eUsage: &f/pcnotepad [new]"); }
            // "/pc notepad" and "/pc notes" are aliases; the two-argument form with "new" starts
            // the same two-step prompt as /pcnotepad new.
            case "pc" -> { if(!permitted(p,"playercare.staff")) return true; if(args.length==0 || args[0].equalsIgnoreCase("help")) msg(p,"&bPlayerCare Staff: &f/pc notepad &7(open notes), &f/pc notepad new &7(create note)"); else if((args[0].equalsIgnoreCase("notepad")||args[0].equalsIgnoreCase("notes"))){ if(args.length==1) menus.staffNotepad(p); else if(args.length==2&&args[1].equalsIgnoreCase("new")) ask(p,"staff-notepad-title",0,"NOTEPAD (1/2) - Enter TITLE via /pcinput:"); else msg(p,"&eUsage: &f/pc notepad [new]"); } else msg(p,"&eUsage: &f/pc notepad [new]"); }
            // Subcommands are "case <n>", "search <words...>", "home" and "inbox"; anything else,
            // including "search" with no words, opens the staff home screen.
            case "pcstaff" -> { if (!permitted(p,"playercare.staff")) return true; if (args.length>=2&&args[0].equalsIgnoreCase("case")) try{menus.openCaseFromCommand(p,Integer.parseInt(args[1]));}catch(NumberFormatException error){msg(p,"&cUse /pcstaff case <number>.");} else if(args.length>=2&&args[0].equalsIgnoreCase("search")){searchTerms.put(p.getUniqueId(),String.join(" ",Arrays.copyOfRange(args,1,args.length)));menus.listCases(p,"search",0);} else if(args.length==1&&args[0].equalsIgnoreCase("home")) menus.staffTools(p); else if(args.length==1&&args[0].equalsIgnoreCase("inbox")) menus.listCases(p,"open",0); else menus.staffHome(p); }
            case "pcadmin" -> { if (!permitted(p,"playercare.admin")) return true; menus.adminHome(p); }
        }
        return true;
    }

    /**
     * The regex accepts 3..16 letters, digits or underscores; the player must have joined before
     * or be online, and the typed name is used when the server has no stored name.
     */
    void startNamedReport(Player p, String username) { if(!username.matches("[A-Za-z0-9_]{3,16}")){msg(p,"&cUse /report <MinecraftUsername>.");return;} OfflinePlayer target=Bukkit.getOfflinePlayer(username); if(!target.hasPlayedBefore()&&!target.isOnline()){msg(p,"&cThat player hasn't joined this server. Try /report without a name.");return;} selectTarget(p,target.getUniqueId(),target.getName()==null?username:target.getName()); }
    /**
     * Removes obsolete investigation keys, swaps a reason list equal to an earlier default for the
     * current defaults, and gives each listed reason a priority. It also rewrites two old stock
     * messages, and the config is saved once, only when something changed.
     */
    private void upgradeDefaultReasons() { List<String> old=getConfig().getStringList("report-reasons"); boolean changed=false; for(String obsolete:List.of("investigations.teleport-enabled","investigations.spectator-enabled")) if(getConfig().isSet(obsolete)){getConfig().set(obsolete,null);changed=true;} if(old.equals(ReasonPriority.LEGACY_REASONS)||old.equals(ReasonPriority.PREVIOUS_REASONS)){getConfig().set("report-reasons",new ArrayList<>(ReasonPriority.DEFAULT_REASONS));changed=true;} for(String reason:getConfig().getStringList("report-reasons")) if(!getConfig().isSet("report-priorities."+reason)){getConfig().set("report-priorities."+reason,ReasonPriority.defaultFor(reason).name());changed=true;} if("&aYour report was submitted as case &f#%id%&a.".equals(getConfig().getString("messages.report-created","")))
     {
        // The message is replaced only when it still equals the old stock text, so a server's own
        // wording is left alone.
        getConfig().set("messages.report-created","&aThank you! Report &f#%id% &ahas been sent privately to staff.");
        changed=true;
    }
    if("&aYour bug report was submitted as case &f#%id%&a.".equals(getConfig().getString("messages.bug-created","")))
     {
        getConfig().set("messages.bug-created","&aThank you! Bug report &f#%id% &ahas been sent privately to staff.");
        changed=true;
    }
    // Saving only on change avoids rewriting config.yml on every start.
    if(changed) saveConfig();
     }

    /**
     * The commands option counts only when direct rewards are on and at least one command is
     * configured; RewardPayoutPolicy.resolve then chooses the mode from these flags and the
     * configured value.
     */
    String rewardPayoutMode() { String configured = getConfig().getString("rewards.payout-mode", "AUTO"); boolean commands = getConfig().getBoolean("rewards.direct-rewards", true) && !getConfig().getStringList("rewards.commands").isEmpty(); boolean credits = getConfig().getBoolean("rewards.care-credits.enabled", false); return RewardPayoutPolicy.resolve(configured, credits, commands); }
    /**
     * Rebuilt from config on every call, so the helpers below always reflect the current settings
     * without a reload step.
     */
    RewardSettings rewardSettings() { String mode=rewardPayoutMode(); return new RewardSettings(getConfig().getBoolean("rewards.enabled", true), RewardPayoutPolicy.usesCommands(mode), RewardPayoutPolicy.usesCredits(mode), getConfig().getBoolean("rewards.care-credits.reward-shop", false), !getConfig().getStringList("rewards.commands").isEmpty()); }
    boolean anyRewards() { return rewardSettings().rewardsVisible(); }
    boolean autoRewardsEnabled() { return getConfig().getBoolean("rewards.automatic-on-verified", true); }
    boolean directRewardsEnabled() { return rewardSettings().directAvailable(); }
    boolean creditsEnabled() { return rewardSettings().creditsAvailable(); }
    boolean creditShopEnabled() { return rewardSettings().shopAvailable(); }
    /**
     * Imports this reporter's cases first so the earned total is current; the balance is earned
     * minus spent, floored at 0, and only a warning is logged if the import fails.
     */
    int creditBalance(Player player) { if (!creditsEnabled()) return 0; if (!credits.importEarned(cases.forReporter(player.getUniqueId()))) getLogger().warning("Care Credit balance could not be updated for " + player.getUniqueId()); return Math.max(0, credits.earned(player.getUniqueId()) - credits.spent(player.getUniqueId())); }
    /**
     * Checks shop, amount and balance before spending; credits.spend returning false means the
     * ledger could not be saved and nothing was redeemed.
     */
    boolean spendCredits(Player player,int amount,String reason){ if(!creditShopEnabled()||amount<1||creditBalance(player)<amount){msg(player,"&cYou don't have enough Care Credits, or the shop is disabled.");return false;} if(!credits.spend(player.getUniqueId(),amount,reason)){msg(player,"&cUnable to save your credit balance. Nothing was redeemed.");return false;} return true; }
    /**
     * Cycles dashboard → incoming → mine → dashboard; any stored value other than dashboard or
     * incoming moves to dashboard.
     */
    String staffStart(UUID id) { return preferences.getString(id+".staff-home","dashboard"); } void cycleStaffStart(Player p) { String current=staffStart(p.getUniqueId()); String next=current.equals("dashboard")?"incoming":current.equals("incoming")?"mine":"dashboard"; preferences.set(p.getUniqueId()+".staff-home",next); savePreferences(); msg(p,"&aYour /pcstaff start screen: &f"+next); }
    /**
     * A case is unread when its updatedAt is later than the stored seen time; markCaseRead stores
     * the later of updatedAt and now, so the case reads as seen until its updatedAt moves past
     * that stored time.
     */
    boolean isCaseUnread(Player staff, CaseFile c) { return c.updatedAt>preferences.getLong(staff.getUniqueId()+".seen-case."+c.id,0L); } void markCaseRead(Player staff,CaseFile c) { preferences.set(staff.getUniqueId()+".seen-case."+c.id,Math.max(c.updatedAt,System.currentTimeMillis())); savePreferences(); }
    /**
     * Sends the configured no-permission message on denial, so callers only need to return.
     */
    boolean permitted(Player p,String node){ if(p.hasPermission(node))return true; msg(p,getConfig().getString("messages.no-permission","&cNo permission.")); return false; }
    /**
     * color turns null into an empty string; msg always adds the configured prefix before
     * translating & codes.
     */
    String color(String s){ return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s); } void msg(Player p,String s){ p.sendMessage(color(getConfig().getString("messages.prefix","&bPlayerCare &7")+s)); }
    /**
     * Reaches every online staff member who has not muted alerts, ignoring senior-only limits; use
     * notifyCaseStaff for messages about one case.
     */
    void notifyStaff(String text) { if(!getConfig().getBoolean("notifications.staff-in-game",true))return; for(Player p:Bukkit.getOnlinePlayers()) if(p.hasPermission("playercare.staff") && !muted(p)) msg(p,text); }

    /**
     * && binds tighter than ||, so the explicit node always grants access and staff gets it too
     * unless the config option is false.
     */
    boolean canInspect(Player p) { return p.hasPermission("playercare.inspect") || getConfig().getBoolean("permissions.staff-includes-inspect", true)&&p.hasPermission("playercare.staff"); }
    boolean canStaffChat(Player p) { return p.hasPermission("playercare.staffchat") || getConfig().getBoolean("permissions.staff-includes-staffchat", true)&&p.hasPermission("playercare.staff"); }
    boolean staffChatEnabled(Player p) { return activeStaffChats.contains(p.getUniqueId()); }
    /**
     * Repeats the permission and enabled checks because menus may call this directly, not only
     * /sc.
     */
    void toggleStaffChat(Player p) { if(!canStaffChat(p)){msg(p,"&cNo staff-chat permission.");return;} if(!getConfig().getBoolean("staff-chat.enabled", true)){msg(p,"&cStaff chat is disabled.");return;} boolean on=!staffChatEnabled(p); if(on)activeStaffChats.add(p.getUniqueId()); else activeStaffChats.remove(p.getUniqueId()); msg(p,on?"&dStaff Chat ON. Messages now go only to staff. Type /sc to exit.":"&aStaff Chat OFF. Messages now use normal public chat."); }
    /**
     * Recipients are chosen by canStaffChat, not by the toggle, so every staff-chat-capable player
     * sees the message; blank text after CaseFile.safe (limit 260) is dropped.
     */
    void sendStaffChat(Player sender,String message){ if(!getConfig().getBoolean("staff-chat.enabled", true))return; String safe=CaseFile.safe(message,260); if(safe.isBlank())return; String prefix=getConfig().getString("staff-chat.prefix","&8[&dStaff&8] &f"); String rendered=color(prefix+"&b"+sender.getName()+"&7: &f"+safe); for(Player viewer:Bukkit.getOnlinePlayers()) if(canStaffChat(viewer)) viewer.sendMessage(rendered); getLogger().info("[Staff Chat] "+sender.getName()+": "+safe); }
    /**
     * Runs at LOWEST and skips players with an open prompt, leaving those to guardPendingChat. The
     * message is cancelled here and sent again on the main thread, where the player's presence and
     * permission are checked once more.
     */
    @EventHandler(priority=EventPriority.LOWEST) public void privateStaffChat(AsyncPlayerChatEvent event){ UUID uuid=event.getPlayer().getUniqueId(); if(!getConfig().getBoolean("staff-chat.enabled", true)||prompts.containsKey(uuid)) return; if(!staffChatEnabled(event.getPlayer())) return; event.setCancelled(true); String message=event.getMessage(); Bukkit.getScheduler().runTask(this,()->{Player online=Bukkit.getPlayer(uuid); if(online!=null&&canStaffChat(online))sendStaffChat(online,message);}); }
    /**
     * Unlike visibleToStaff, this tells the player when a senior-only case blocks them; callers
     * use it for direct actions.
     */
    boolean canViewCase(Player staff,CaseFile c){ if(c==null||!staff.hasPermission("playercare.staff")) return false; if(c.seniorOnly&&!staff.hasPermission("playercare.senior")){msg(staff,"&cThis case has been escalated to senior staff.");return false;} return true; }
    /**
     * Silent check used to filter who receives case notifications.
     */
    boolean visibleToStaff(Player staff,CaseFile c){ return staff.hasPermission("playercare.staff")&&c!=null&&(!c.seniorOnly||staff.hasPermission("playercare.senior")); }
    void notifyCaseStaff(CaseFile c,String text){ if(!getConfig().getBoolean("notifications.staff-in-game",true))return; for(Player staff:Bukkit.getOnlinePlayers()) if(staff.hasPermission("playercare.staff")&&visibleToStaff(staff,c)&&!muted(staff))msg(staff,text); }
    /**
     * Escalating clears the handler so a senior picks the case up; returning it to the normal
     * queue needs the senior node. A non-senior who escalates can no longer view the case, so they
     * are sent to the dashboard.
     */
    void toggleEscalation(Player staff,CaseFile c){ if(!canViewCase(staff,c))return; if(!c.seniorOnly){if(!getConfig().getBoolean("escalation.enabled",true)){msg(staff,"&eEscalation is disabled.");return;} c.seniorOnly=true;c.handler=null;c.handlerName="";c.log(staff.getName(),"Escalated to senior staff; handler cleared");} else {if(!permitted(staff,"playercare.senior"))return;c.seniorOnly=false;c.log(staff.getName(),"Returned to normal staff queue");} if(!cases.persist(c)){msg(staff,"&cEscalation change failed to save.");return;} if(c.seniorOnly){notifyCaseStaff(c,"&cSenior-only case #"+c.id+" needs attention. &7/pcstaff case "+c.id);discord.caseEscalated(c);} else notifyCaseStaff(c,"&aCase #"+c.id+" returned to the normal staff queue."); if(c.seniorOnly&&!staff.hasPermission("playercare.senior")){msg(staff,"&aEscalated case #"+c.id+" to senior staff."); menus.staffDashboard(staff);}else menus.caseDetail(staff,c.id); }
    /**
     * Returns null both when evidence links are disabled and when EvidenceLinks.validate rejects
     * the input; callers treat the two cases the same.
     */
    String checkedEvidenceUrl(String input){ if(!getConfig().getBoolean("evidence-links.enabled",true)) return null; return EvidenceLinks.validate(input,getConfig().getStringList("evidence-links.allowed-hosts")); }
    /**
     * Alerts only for unassigned, active, non-test URGENT cases. The delay is at least 1 minute
     * and the repeat at least 15 minutes: with defaults, a case 12 minutes old and never alerted
     * gets an alert now and the next one 60 minutes later. The alert time is saved before
     * notifying, and a failed save skips that case.
     */
    void checkOverdueCases(){ if(!getConfig().getBoolean("overdue-alerts.enabled",true)) return; long now=System.currentTimeMillis(); long after=Math.max(1,getConfig().getLong("overdue-alerts.after-minutes",10))*60_000L; long repeat=Math.max(15,getConfig().getLong("overdue-alerts.repeat-minutes",60))*60_000L; for(CaseFile c:cases.all()) if(!c.testCase&&c.active()&&c.handler==null&&c.priority==CaseFile.Priority.URGENT&&now-c.createdAt>=after&&now-c.lastOverdueAlertAt>=repeat){ c.lastOverdueAlertAt=now; if(!cases.persist(c)){getLogger().warning("Could not record overdue alert for case #"+c.id); continue;} notifyCaseStaff(c,"&cUrgent report #"+c.id+" is awaiting a moderator! &7/pcstaff case "+c.id); discord.caseOverdue(c);} }
    /**
     * The target is a random UUID, so the demo case can never match a real player's reports.
     */
    void createDemoCase(Player admin){ if(!permitted(admin,"playercare.admin")) return; if(!getConfig().getBoolean("testing.enabled",true)){msg(admin,"&cTest Mode is disabled.");return;} CaseFile c=new CaseFile(); c.id=cases.nextId(); c.testCase=true; c.reporter=admin.getUniqueId(); c.reporterName=admin.getName(); c.target=UUID.randomUUID(); c.targetName="DemoPlayer"; c.reason="Cheating / Hacked client"; c.description="TEST ONLY: simulated case for staff training"; c.priority=CaseFile.Priority.HIGH; c.log("SYSTEM","TEST CASE - no real punishments or rewards permitted"); if(!cases.persist(c)){msg(admin,"&cCould not save test case.");return;} msg(admin,"&aTest case #"+c.id+" created (punishments/rewards disabled)."); menus.openCaseFromCommand(admin,c.id); }
    /**
     * Only the reporter may ask, and only when config and CaseWorkflowPolicy allow it; staff are
     * notified only after the flag is saved.
     */
    void requestReopen(Player player,int id){ CaseFile c=cases.get(id); if(!getConfig().getBoolean("reopen.player-requests-enabled",true)||c==null||!player.getUniqueId().equals(c.reporter)||!CaseWorkflowPolicy.canRequestReopen(c)){msg(player,"&cThis case cannot be requested for reopening.");return;} c.reopenRequested=true;c.log(player.getName(),"Reporter requested reopen; waiting for staff review"); if(cases.persist(c)){msg(player,"&aStaff have received your request to reopen case #"+id);notifyCaseStaff(c,"&eReopen requested for case #"+id);menus.myCase(player,id);} else msg(player,"&cCould not save request; try again."); }
    void createBackup(Player admin){ if(!permitted(admin,"playercare.admin")) return; msg(admin,backups.create()?"&aBackup saved in plugins/PlayerCare/backups/":"&cBackup failed; check server logs."); }

    /**
     * Defaults to false, so staff hear alerts until they mute them.
     */
    boolean muted(Player p){ return preferences.getBoolean(p.getUniqueId()+".mute-staff",false); }
    /**
     * Defaults to true, so players hear status updates until they turn them off.
     */
    boolean alerts(Player p){ return preferences.getBoolean(p.getUniqueId()+".alerts",true); }
    void toggleAlerts(Player p){ preferences.set(p.getUniqueId()+".alerts",!alerts(p)); savePreferences(); }
    void toggleStaffMute(Player p){ preferences.set(p.getUniqueId()+".mute-staff",!muted(p)); savePreferences(); }
    void savePreferences(){ try{preferences.save(new File(getDataFolder(),"preferences.yml"));}catch(IOException error){getLogger().severe("Unable to save user preferences: "+error.getMessage());} }

    /**
     * Replaces any open prompt, and closes the inventory so the player can type the /pcinput
     * command.
     */
    void ask(Player p,String type,int id,String message){ prompts.put(p.getUniqueId(),new Prompt(type,id)); p.closeInventory(); msg(p,"&b"+message); msg(p,"&aType &f/pcinput your message here &ato submit privately."); msg(p,"&7To cancel, type &c/pccancel&7. Public chat is paused while this field is open."); }
    /**
     * Cancels all public chat while a prompt is open so half-typed details are not broadcast; the
     * reminder is sent on the main thread and only if the prompt is still open.
     */
    @EventHandler(priority=EventPriority.LOWEST) public void guardPendingChat(AsyncPlayerChatEvent event) { UUID uuid=event.getPlayer().getUniqueId(); if(!prompts.containsKey(uuid)) return; event.setCancelled(true); Bukkit.getScheduler().runTask(this,()->{Player p=Bukkit.getPlayer(uuid); if(p!=null&&prompts.containsKey(uuid)) msg(p,"&eNothing sent. Use &f/pcinput your message &eto submit details, or &c/pccancel &eto exit.");}); }
    /**
     * MONITOR with ignoreCancelled means only messages that really went public are kept; the text
     * is cut on the async thread and stored on the main thread because record changes plain
     * HashMaps.
     */
    @EventHandler(priority=EventPriority.MONITOR,ignoreCancelled=true) public void recordPublicChat(AsyncPlayerChatEvent event){ if(!capturePublicChat) return; UUID uuid=event.getPlayer().getUniqueId(); String text=CaseFile.safe(event.getMessage(),180); Bukkit.getScheduler().runTask(this,()->record(chats,uuid,"Public chat: "+text)); }
    private void processInput(Player p,Prompt prompt,String raw) {
        // Evidence input is only trimmed, because EvidenceLinks.validate needs the exact URL;
        // every other type goes through CaseFile.safe with limit 320.
        String value = prompt.type().startsWith("evidence-") ? raw.trim() : CaseFile.safe(raw, 320);
        // Reopens the same prompt type and case rather than dropping the player out of the flow.
        if(value.isBlank()){ ask(p,prompt.type(),prompt.caseId(),"Please enter something before continuing:"); return; }
        // Shop prompts all share the "shop-" prefix and go to menus.editShopText with the full
        // type, after an admin check.
        if(prompt.type().startsWith("shop-")){ if(!p.hasPermission("playercare.admin")){msg(p,"&cAdministrator access required.");return;} menus.editShopText(p,prompt.type(),value); return; }
        switch(prompt.type()) {
            // The cooldown is clamped to 1..1440 minutes, and the wait in seconds is rounded up to
            // whole minutes: 61 seconds shows as 2 minutes. An id of 0 or below means the
            // suggestion was not saved.
            case "server-suggestion" -> { if(!p.hasPermission("playercare.use")||!getConfig().getBoolean("suggestions.enabled",true))return; if(!SuggestionPolicy.valid(value)){ask(p,"server-suggestion",0,"Please write an idea between 8 and 320 characters:");return;} long cooldown=Math.max(1L,Math.min(1440L,getConfig().getLong("suggestions.cooldown-minutes",10L))); long wait=suggestions.secondsUntilAllowed(p.getUniqueId(),System.currentTimeMillis(),cooldown); if(wait>0){msg(p,"&ePlease wait "+((wait+59L)/60L)+" minute(s) before sending another suggestion.");menus.playerHome(p);return;} int id=suggestions.submit(p.getUniqueId(),p.getName(),value,cooldown); if(id<=0){msg(p,"&cYour suggestion could not be saved. Try again later.");return;} msg(p,"&aThanks! Suggestion #"+id+" was sent privately to staff. No reply needed."); menus.playerHome(p); }
            // Same rules as startNamedReport, plus a self-report check here with the config
            // default of false.
            case "target" -> { String name=value.trim(); if(!name.matches("[A-Za-z0-9_]{3,16}")){msg(p,"&cEnter a valid Minecraft username.");return;} OfflinePlayer found=Bukkit.getOfflinePlayer(name); if(!found.hasPlayedBefore()&&!found.isOnline()){msg(p,"&cThat player has not joined this server before.");return;} if(found.getUniqueId().equals(p.getUniqueId())&&!getConfig().getBoolean("reporting.allow-self-report")){msg(p,"&cYou cannot report yourself.");return;} selectTarget(p,found.getUniqueId(),found.getName()==null?name:found.getName()); }
            // A custom reason is cut to reporting.custom-reason-max-length (110 by default);
            // without a draft the input is ignored.
            case "reason" -> { Draft d=drafts.get(p.getUniqueId()); if(d==null)return; d.reason=CaseFile.safe(value,getConfig().getInt("reporting.custom-reason-max-length",110)); storeDraft(p,d); menus.reportReview(p); }
            case "description" -> { Draft d=drafts.get(p.getUniqueId()); if(d==null)return; d.description=value; storeDraft(p,d); menus.reportReview(p); }
            // The description is stored before the length check so that a short answer is not lost
            // when the prompt is asked again.
            case "bug" -> { Draft d=drafts.computeIfAbsent(p.getUniqueId(),id -> new Draft(CaseFile.Kind.BUG)); d.kind=CaseFile.Kind.BUG; d.reason="Bug Report"; d.description=value; storeDraft(p,d); if(value.length()<6){ask(p,"bug",0,"Give at least 6 characters describing the bug:");return;} menus.reportReview(p); }
            case "search" -> { if(!p.hasPermission("playercare.staff"))return; searchTerms.put(p.getUniqueId(),value); menus.listCases(p,"search",0); }
            case "note" -> modifyText(p,prompt.caseId(),"note",value);
            // Only the first 32 characters of the title are kept, but the next prompt shows the
            // title as typed.
            case "staff-notepad-title" -> { if(!permitted(p,"playercare.staff"))return; pendingNoteTitles.put(p.getUniqueId(),CaseFile.safe(value,32)); ask(p,"staff-notepad",0,"NOTEPAD (2/2) - Enter DETAILS for '"+value+"':"); }
            // The title is missing when the player left between the two steps, since onQuit clears
            // pendingNoteTitles.
            case "staff-notepad" -> { if(!permitted(p,"playercare.staff"))return; String title=pendingNoteTitles.remove(p.getUniqueId()); if(title==null||title.isBlank()){msg(p,"&cNote title missing. Start again from Notepad.");menus.staffNotepad(p);return;} if(staffNotepad.add(p.getUniqueId(),title,value)){msg(p,"&aNote saved to your staff notepad.");menus.staffNotepad(p);} else msg(p,"&cNotepad couldn't save. Check disk permissions and retry."); }
            case "reply" -> modifyText(p,prompt.caseId(),"reply",value);
            // The link limit is clamped to 1..3 (default 2); a link already in the list is
            // silently skipped, but the draft is still saved.
            case "evidence-draft" -> { Draft d=draft(p); if(d==null){msg(p,"&cYour report draft was not found.");return;} String url=checkedEvidenceUrl(value); if(url==null){msg(p,"&cEnter an approved HTTPS screenshot/video link. No links were saved.");menus.reportReview(p);return;} if(d.evidenceLinks.size()>=Math.max(1,Math.min(3,getConfig().getInt("evidence-links.max-per-report",2)))){msg(p,"&eMaximum evidence links reached.");menus.reportReview(p);return;} if(!d.evidenceLinks.contains(url))d.evidenceLinks.add(url); storeDraft(p,d); menus.reportReview(p); }
            // Only the reporter may add links; staff are told only when the link is new and the
            // case was saved.
            case "evidence-case" -> { CaseFile c=cases.get(prompt.caseId()); if(c==null||!p.getUniqueId().equals(c.reporter)){msg(p,"&cThat isn't your report.");return;} String url=checkedEvidenceUrl(value); if(url==null){msg(p,"&cOnly approved HTTPS screenshot/video links are accepted.");menus.myCase(p,c.id);return;} if(c.evidenceLinks.size()>=Math.max(1,Math.min(3,getConfig().getInt("evidence-links.max-per-report",2)))){msg(p,"&eThis report already has the maximum number of links.");menus.myCase(p,c.id);return;} if(!c.evidenceLinks.contains(url)){c.evidenceLinks.add(url);c.log(p.getName(),"Reporter attached an unverified evidence link");if(!cases.persist(c)){msg(p,"&cCould not save evidence link.");return;}notifyCaseStaff(c,"&eNew evidence link on case #"+c.id+'.');} menus.myCase(p,c.id); }
            // canViewCase also rejects a null case, so the second lookup below finds a case that
            // exists.
            case "request-info" -> { if(!canViewCase(p,cases.get(prompt.caseId())))return; CaseFile c=cases.get(prompt.caseId()); if(!c.active()){msg(p,"&eThis report is closed.");return;} c.awaitingInfo=true; c.replies.add(date.format(new Date())+" | Staff request: "+CaseFile.safe(value,240)); c.recordStaffReply(); c.log(p.getName(),"Requested more information from reporter"); if(!cases.persist(c)){msg(p,"&cCould not save information request.");return;} Player reporter=Bukkit.getPlayer(c.reporter); if(reporter!=null&&alerts(reporter))msg(reporter,"&eStaff need more details for case #"+c.id+". Use /care to reply."); msg(p,"&aInformation requested. The player can reply later."); menus.caseDetail(p,c.id); }
            // A reporter's reply clears awaitingInfo, which stops the join reminder about extra
            // details.
            case "player-reply" -> { CaseFile c=cases.get(prompt.caseId()); if(c==null||!p.getUniqueId().equals(c.reporter)){msg(p,"&cCannot reply to this case.");return;} c.replies.add(date.format(new Date())+" | Player "+p.getName()+": "+CaseFile.safe(value,240)); c.awaitingInfo=false; c.log(p.getName(),"Player sent follow-up information"); if(!cases.persist(c)){msg(p,"&cCould not save reply. Try again.");return;} notifyCaseStaff(c,"&bPlayer replied to case &f#"+c.id+"&b. Open /pcstaff."); msg(p,"&aYour reply was sent to staff."); menus.myCase(p,c.id); }
            // A punishment can be recorded only on a confirmed, non-test player report, with at
            // least 5 characters of details.
            case "external-punishment" -> { if(!permitted(p,"playercare.punish"))return; CaseFile c=cases.get(prompt.caseId()); if(!canViewCase(p,c))return; if(c!=null&&c.testCase){msg(p,"&eTest case: punishments are disabled.");return;} if(c==null||c.kind!=CaseFile.Kind.PLAYER||c.target==null||c.state!=CaseFile.State.CONFIRMED){msg(p,"&cThe player report must be confirmed before recording a punishment.");return;} if(value.length()<5){msg(p,"&cPlease give an actual punishment and reference, not just 'done'.");return;} recordPunishment(p,c,"EXTERNAL","Staff statement: "+CaseFile.safe(value,160)); }
            // Strips "#" so both "12" and "#12" work; linking needs two different cases with the
            // same target.
            case "link-case" -> { if(!permitted(p,"playercare.staff"))return; CaseFile c=cases.get(prompt.caseId()); int otherId; try{otherId=Integer.parseInt(value.replace("#","").trim());}catch(NumberFormatException error){msg(p,"&cEnter a numeric case ID.");return;} CaseFile other=cases.get(otherId); if(c==null||other==null||c.id==otherId||c.target==null||!c.target.equals(other.target)){msg(p,"&cCases must be different reports about the same player.");return;} linkCase(p,c,other); }
            // At most 36 reasons, each truncated to 55 characters. A new reason starts at NORMAL
            // priority; one already listed keeps its own.
            case "addreason" -> { if(!p.hasPermission("playercare.admin"))return; List<String> reasons=new ArrayList<>(getConfig().getStringList("report-reasons")); if(reasons.size()>=36){msg(p,"&cMaximum 36 reasons.");return;} if(value.length()>55)value=value.substring(0,55); if(!reasons.contains(value)){reasons.add(value); getConfig().set("report-priorities."+value,"NORMAL");} getConfig().set("report-reasons",reasons); saveConfig(); menus.adminReasons(p,0); }
        }
    }

    /**
     * Merges both investigation groups under the smallest case id as root. The root gets
     * linkedCaseId 0 and every other member points to it; for example, groups {4, 9} and {7}
     * become root 4, with 7 and 9 set to 4. Each member gets a log line and is saved in turn.
     */
    void linkCase(Player moderator,CaseFile c,CaseFile other){ if(!permitted(moderator,"playercare.staff") || !canViewCase(moderator,c) || !canViewCase(moderator,other)) return; if(c==null||other==null||c.id==other.id||c.target==null||!c.target.equals(other.target)){msg(moderator,"&cOnly different reports about the same player can be linked.");return;} if(cases.related(c).stream().anyMatch(x->x.id==other.id)){msg(moderator,"&eThose reports are already linked.");return;} List<CaseFile> group=new ArrayList<>(cases.related(c)); group.add(c); List<CaseFile> otherGroup=new ArrayList<>(cases.related(other)); otherGroup.add(other); int root=Stream.concat(group.stream(),otherGroup.stream()).mapToInt(x->x.id).min().orElse(c.id); for(CaseFile member:Stream.concat(group.stream(),otherGroup.stream()).distinct().toList()){ member.linkedCaseId=member.id==root?0:root; member.log(moderator.getName(),"Staff linked case into investigation #"+root); if(!cases.persist(member)){msg(moderator,"&cCould not save all links. Check server logs and retry.");return;} } msg(moderator,"&aCases linked for review. Each allegation stays separate."); menus.relatedCases(moderator,c.id,0); }
    /**
     * Only a child (linkedCaseId not 0) can be unlinked here; its former root and siblings keep
     * their links.
     */
    void unlinkCase(Player moderator,CaseFile c){ if(!permitted(moderator,"playercare.staff") || !canViewCase(moderator,c)) return; if(c==null||c.linkedCaseId==0){msg(moderator,"&eThis case is not a linked child.");return;} c.linkedCaseId=0; saveCase(moderator,c,"Unlinked this case from investigation group"); }
    /**
     * Starts a new player draft, replacing any earlier one, so switching targets drops the old
     * reason and links.
     */
    void selectTarget(Player p, UUID target, String targetName){ if(target.equals(p.getUniqueId())&&!getConfig().getBoolean("reporting.allow-self-report",false)){msg(p,"&cYou cannot report yourself.");return;} Draft d=new Draft(CaseFile.Kind.PLAYER); d.target=target; d.targetName=CaseFile.safe(targetName,16); storeDraft(p,d); menus.reasonPicker(p,0); }
    void setDraftReason(Player p,String reason){ Draft d=drafts.get(p.getUniqueId()); if(d==null)return; d.reason=reason; storeDraft(p,d); menus.reportReview(p); }
    void startBugDraft(Player p,Draft d){ storeDraft(p,d); ask(p,"bug",0,"Describe the bug and how to reproduce it:"); }
    /**
     * Checks memory first, then a disk draft younger than reporting.draft-expiration-hours (24 by
     * default), and caches what it finds.
     */
    Draft draft(Player p){ Draft active=drafts.get(p.getUniqueId()); if(active!=null) return active; Draft saved=draftStore.read(p.getUniqueId(),getConfig().getLong("reporting.draft-expiration-hours",24)); if(saved!=null) drafts.put(p.getUniqueId(),saved); return saved; }
    /**
     * The in-memory copy is updated even when the disk write fails; the player is only warned.
     */
    void storeDraft(Player p,Draft d){ drafts.put(p.getUniqueId(),d); if(!draftStore.put(p.getUniqueId(),d)) msg(p,"&cWarning: could not save report draft to disk."); }
    void cancelDraft(Player p){ drafts.remove(p.getUniqueId()); if(!draftStore.remove(p.getUniqueId())) msg(p,"&cDraft file could not be updated."); }
    /**
     * Checks run in order: reason, a description for "Other…" reasons, bug length, and target.
     * When there is no description, "Reported for: <reason>" is used as the details.
     */
    void confirmDraft(Player p){ Draft d=draft(p); if(d==null||d.reason==null||d.reason.isBlank()){msg(p,"&cSelect a reason first.");return;} if(d.kind==CaseFile.Kind.PLAYER&&d.reason.toLowerCase(Locale.ROOT).startsWith("other")&&d.description.length()<6){ask(p,"description",0,"For Other, tell staff briefly what happened:");return;} if(d.kind==CaseFile.Kind.BUG&&d.description.length()<6){ask(p,"bug",0,"Describe the bug in at least 6 characters:");return;} if(d.kind==CaseFile.Kind.PLAYER&&d.target==null){msg(p,"&cSelect a player first.");return;} String details=d.description.isBlank()?"Reported for: "+d.reason:d.description; submit(p,d,details); }
    /**
     * Blocks a report within the cooldown (45 seconds by default) or at the open-case cap (4 by
     * default). For player reports, ReportRules also enforce a per-target count in a rolling
     * window and a gap between reports; the wait is rounded up, so 61000 ms shows as 2 minutes.
     */
    private void submit(Player reporter, Draft draft, String description) { long now=System.currentTimeMillis(); int cooldown=getConfig().getInt("reporting.cooldown-seconds",45); if(now-lastSubmitted.getOrDefault(reporter.getUniqueId(),0L)<cooldown*1000L){msg(reporter,"&cPlease wait before submitting another report.");return;} long openCount=cases.forReporter(reporter.getUniqueId()).stream().filter(CaseFile::active).count(); if(openCount>=getConfig().getInt("reporting.max-open-per-player",4)){msg(reporter,"&cYou already have too many open reports.");return;} if (draft.kind == CaseFile.Kind.PLAYER) { List<CaseFile> history=cases.forReporter(reporter.getUniqueId()); long period=Math.max(1,getConfig().getLong("reporting.same-target-window-hours",24))*3_600_000L; int limit=Math.max(1,getConfig().getInt("reporting.same-target-max-reports",3)); long cooldownMs=Math.max(0,getConfig().getLong("reporting.same-target-cooldown-minutes",5))*60_000L; if(ReportRules.limitReached(history,draft.target,now,limit,period)){msg(reporter,"&cYou have reached "+limit+" reports about this player within the current "+(period/3_600_000L)+"-hour window.");return;} long wait=ReportRules.waitMillis(history,draft.target,now,cooldownMs); if(wait>0){msg(reporter,"&ePlease wait "+((wait+59_999L)/60_000L)+" more minute(s) before reporting that player again.");return;} }
    // Priority comes from the reason's report-priorities entry. The case is marked senior-only
    // when escalation is on and the reason matches an auto-senior reason, ignoring case. The
    // description limit is the config value capped at 320.
    CaseFile c=new CaseFile(); c.id=cases.nextId(); c.kind=draft.kind; c.reporter=reporter.getUniqueId(); c.reporterName=reporter.getName(); c.target=draft.target; c.targetName=draft.targetName==null?"":draft.targetName; c.reason=CaseFile.safe(draft.reason,110); if(c.kind==CaseFile.Kind.PLAYER){c.priority=ReasonPriority.resolve(c.reason,getConfig().getString("report-priorities."+c.reason)); c.seniorOnly=getConfig().getBoolean("escalation.enabled",true)&&getConfig().getStringList("escalation.auto-senior-reasons").stream().anyMatch(reason->reason.equalsIgnoreCase(c.reason));} c.description=CaseFile.safe(description,Math.min(320,getConfig().getInt("reporting.description-max-length",320))); c.evidenceLinks.addAll(draft.evidenceLinks);
        // The length is checked after cutting, so the text saved is what gets measured; the draft
        // is kept in memory so the prompt can finish the same report.
        if(c.description.length()<6){msg(reporter,"&cPlease include at least six characters of detail."); if(draft.kind==CaseFile.Kind.BUG) ask(reporter,"bug",0,"Describe the bug in more detail:"); else {drafts.put(reporter.getUniqueId(),draft); ask(reporter,"description",0,"Please describe what happened:");} return;}
        // Records submission time, the reporter's world and block position, and
        // getClientBrandName, under the label shown.
        c.evidence.add("Submitted at: "+date.format(new Date(now))); c.evidence.add("Reporter: "+reporter.getName()+" | world: "+reporter.getWorld().getName()+" | XYZ: "+blockLocation(reporter.getLocation())); c.evidence.add("Reported client's Minecraft version: "+reporter.getClientBrandName());
        Player targetOnline=c.target==null?null:Bukkit.getPlayer(c.target);
        // A live snapshot is taken only when the target is online: exact coordinates, recent
        // actions and, if enabled, recent public chat.
        if(targetOnline!=null){ c.evidence.add("Reported player's location at submission: "+targetOnline.getWorld().getName()+" "+blockLocation(targetOnline.getLocation())); c.hasSnapshot=true; c.snapshotWorld=targetOnline.getWorld().getName(); c.snapshotX=targetOnline.getLocation().getX(); c.snapshotY=targetOnline.getLocation().getY(); c.snapshotZ=targetOnline.getLocation().getZ(); appendSnapshot(c,activity.get(c.target)); if(getConfig().getBoolean("evidence.record-public-chat",false)) appendSnapshot(c,chats.get(c.target)); }
        else if(c.target!=null) c.evidence.add("Reported player was offline when ticket submitted (no live snapshot).");
        // The draft is cleared and the cooldown starts only after the case is saved, so a failed
        // save leaves the player free to retry. %id% and %kind% are filled into the configured
        // messages.
        c.log(reporter.getName(),"Created "+c.kind.name().toLowerCase(Locale.ROOT)+" case"); if(!cases.persist(c)){msg(reporter,"&cCould not save your report. Please contact staff.");return;} cancelDraft(reporter); lastSubmitted.put(reporter.getUniqueId(),now); String messageKey=c.kind==CaseFile.Kind.BUG?"messages.bug-created":"messages.report-created"; msg(reporter,getConfig().getString(messageKey,"&aReport received! Thank you. Case #%id% is now with staff. No rewards until verified.").replace("%id%","" + c.id)); notifyCaseStaff(c,getConfig().getString("messages.staff-new-case","&eNew %kind% case #%id%").replace("%id%","" + c.id).replace("%kind%",c.kind.name())); discord.caseCreated(c); menus.reportSuccess(reporter,c); }
    /**
     * Filters by the history window again because buffers are only trimmed by age when something
     * new is recorded.
     */
    private void appendSnapshot(CaseFile c,Deque<Activity> recent){ if(recent==null)return; long oldest=historyStart(); for(Activity a:recent) if(a.time()>=oldest) c.evidence.add(date.format(new Date(a.time()))+" | "+a.details()); }
    /** Recorded actions and chat older than this are outside the evidence history window. */
    private long historyStart(){ return System.currentTimeMillis()-60_000L*Math.max(1,getConfig().getInt("evidence.history-minutes",10)); }
    private static String blockLocation(Location loc){ return loc.getBlockX()+", "+loc.getBlockY()+", "+loc.getBlockZ(); }
    /**
     * Appends, then trims from the oldest end: first to the count limit (12 actions or 8 chat
     * lines by default, at least 1), then by age. A thirteenth action pushes out the first one.
     */
    private void record(Map<UUID,Deque<Activity>> buffer,UUID playerId,String message){ Deque<Activity> queue=buffer.computeIfAbsent(playerId,x->new ArrayDeque<>()); queue.addLast(new Activity(System.currentTimeMillis(),CaseFile.safe(message,200))); int max=Math.max(1,getConfig().getInt("evidence.capture-event-limit",12)); if(buffer==chats)max=Math.max(1,getConfig().getInt("evidence.capture-chat-limit",8)); while(queue.size()>max)queue.removeFirst(); long oldest=historyStart(); while(!queue.isEmpty()&&queue.peekFirst().time()<oldest)queue.removeFirst(); }
    /**
     * ignoreCancelled keeps blocked or cancelled breaks out of the evidence; the same applies to
     * placing and combat.
     */
    @EventHandler(ignoreCancelled=true) public void onBreak(BlockBreakEvent event){if(getConfig().getBoolean("evidence.record-block-actions",true))record(activity,event.getPlayer().getUniqueId(),"Broke "+event.getBlock().getType()+" at "+blockLocation(event.getBlock().getLocation()));}
    @EventHandler(ignoreCancelled=true) public void onPlace(BlockPlaceEvent event){if(getConfig().getBoolean("evidence.record-block-actions",true))record(activity,event.getPlayer().getUniqueId(),"Placed "+event.getBlock().getType()+" at "+blockLocation(event.getBlock().getLocation()));}
    /**
     * Records both sides of PvP: the attacker's line includes final damage with one decimal in US
     * format, so "2.5" never becomes "2,5".
     */
    @EventHandler(ignoreCancelled=true) public void onCombat(EntityDamageByEntityEvent event){ if(!getConfig().getBoolean("evidence.record-pvp-actions",true))return; if(event.getDamager() instanceof Player attacker&&event.getEntity() instanceof Player victim){record(activity,attacker.getUniqueId(),"PvP attack on "+victim.getName()+" ("+String.format(Locale.US,"%.1f",event.getFinalDamage())+" damage)");record(activity,victim.getUniqueId(),"Received PvP attack from "+attacker.getName());}}
    /**
     * Clears session state only; disk drafts, lastSubmitted and preferences remain, so a relog
     * does not reset the report cooldown.
     */
    @EventHandler public void onQuit(PlayerQuitEvent event) { UUID id=event.getPlayer().getUniqueId(); prompts.remove(id); drafts.remove(id); activity.remove(id); chats.remove(id); searchTerms.remove(id); pendingNoteTitles.remove(id); activeStaffChats.remove(id); }
    /**
     * Counts active cases at join time, then sends the summary 30 ticks later, only if the player
     * is still online; seniors also get the senior-only count.
     */
    @EventHandler public void onJoin(PlayerJoinEvent event) { Player p=event.getPlayer(); if(p.hasPermission("playercare.staff") && getConfig().getBoolean("notifications.staff-join-summary",true) && !muted(p)) { long open=cases.all().stream().filter(CaseFile::active).count(); if(open>0)Bukkit.getScheduler().runTaskLater(this,()->{if(!p.isOnline())return;msg(p,"&e"+open+" case(s) need attention. &7/pcstaff");if(p.hasPermission("playercare.senior")){long senior=cases.all().stream().filter(c->c.seniorOnly&&c.active()).count();if(senior>0)msg(p,"&c"+senior+" senior-only case(s) are waiting. &7/pcstaff inbox");}},30L); }
        // Player reminders wait 40 ticks and each checks isOnline again, since the player may
        // leave during the delay.
        if(alerts(p) && getConfig().getBoolean("notifications.player-status-updates",true)) { long unreadReplies=cases.forReporter(p.getUniqueId()).stream().filter(CaseFile::hasUnreadStaffReplies).count(); if(unreadReplies>0)Bukkit.getScheduler().runTaskLater(this,()->{if(p.isOnline())msg(p,"&6You have "+unreadReplies+" unread staff repl"+(unreadReplies==1?"y":"ies")+" in /care.");},40L); long infoRequests=cases.forReporter(p.getUniqueId()).stream().filter(c->c.active()&&c.awaitingInfo).count(); if(infoRequests>0)Bukkit.getScheduler().runTaskLater(this,()->{if(p.isOnline())msg(p,"&eStaff need extra details on "+infoRequests+" report(s). Open &f/care&e to reply.");},40L); }
        // Catches up rewards approved while the player was offline, or reminds them if delivery is manual.
        if(anyRewards())
            Bukkit.getScheduler().runTaskLater(this,()->{ if(!p.isOnline())return; if(autoRewardsEnabled()) grantPendingRewards(p); else if(alerts(p)&&getConfig().getBoolean("notifications.player-status-updates",true)){ long waiting=cases.forReporter(p.getUniqueId()).stream().filter(c->c.rewardApproved&&!c.rewardClaimed).count(); if(waiting>0)rewardNotice(p,waiting); } },40L); }

    /**
     * A "note" stays internal, while a "reply" is marked as a staff reply and the reporter is
     * alerted; the reporter is told only after the save succeeds.
     */
    void modifyText(Player staff,int id,String type,String value){ if(!permitted(staff,"playercare.staff")) return; CaseFile c=cases.get(id); if(!canViewCase(staff,c)) return; if(type.equals("note")){c.notes.add(date.format(new Date())+" | "+staff.getName()+": "+CaseFile.safe(value,240));c.log(staff.getName(),"Added internal case note");}else{c.replies.add(date.format(new Date())+" | Staff "+staff.getName()+": "+CaseFile.safe(value,240));c.recordStaffReply();c.log(staff.getName(),"Sent private case reply");} if(!cases.persist(c)){msg(staff,"&cUnable to save changes.");return;} if(type.equals("reply")){Player reporter=Bukkit.getPlayer(c.reporter);if(reporter!=null&&alerts(reporter))msg(reporter,"&6New staff reply on case #"+id+". Open &f/care &6to read it.");} menus.caseDetail(staff,id); }

    /**
     * rewardNotice shows a chat line, a title and a sound. statusChanged only tells an online
     * reporter who has alerts on, and both obey the config and alert checks.
     */
    void rewardNotice(Player p,long count){if(!anyRewards()||!p.isOnline()||!alerts(p))return;msg(p,"&6✦ &aYour helpful report earned a reward! &f"+count+" &awaiting. &eOpen /care to claim."); p.sendTitle(color("&6✦ REPORT REWARDED ✦"),color("&eA reward is waiting in /care"),10,65,20); p.playSound(p.getLocation(),Sound.ENTITY_PLAYER_LEVELUP,0.8f,1.2f);} void statusChanged(CaseFile c){if(!getConfig().getBoolean("notifications.player-status-updates",true))return;Player reporter=Bukkit.getPlayer(c.reporter);if(reporter!=null&&alerts(reporter))msg(reporter,"&bCase #"+c.id+" has been updated. Open /care to view the latest decision.");}
    /**
     * Every staff action that goes through here is logged and saved, then gets an automatic reward
     * check and a refreshed case view; returns false on a failed save so callers can restore
     * fields.
     */
    boolean saveCase(Player actor,CaseFile c,String action){c.log(actor.getName(),action);if(!cases.persist(c)){msg(actor,"&cSaving failed; contact a server administrator.");return false;}autoApproveVerifiedReward(c);menus.caseDetail(actor,c.id);return true;}
    /**
     * Approves a reward once AutoRewardPolicy finds the case eligible; delivery happens in
     * grantApprovedReward.
     */
    void autoApproveVerifiedReward(CaseFile c){
        if(!autoRewardsEnabled()||!anyRewards()||c==null||c.reporter==null)return;
        if(!AutoRewardPolicy.eligible(c,cases.forReporter(c.reporter),cases.related(c),getConfig().getBoolean("rewards.allow-external-punishment-rewards",false)))return;
        // The flag is set back when the save fails, so memory never shows an approval that is not
        // on disk.
        c.rewardApproved=true;c.log("SYSTEM","Reward automatically approved following verified case outcome");if(!cases.persist(c)){c.rewardApproved=false;getLogger().severe("Automatic reward approval could not be saved for case #"+c.id);return;}
        Player reporter=Bukkit.getPlayer(c.reporter);
        // Warns an online reporter whose rolling 24-hour credit total leaves no room for the full
        // prize, then runs grantPendingRewards on the next tick; approved rewards also wait for
        // the minute timer or the next join.
        if(reporter!=null&&reporter.isOnline()) {if(creditsEnabled()){int prize=Math.max(0,getConfig().getInt("rewards.care-credits.credits-per-report",100)); int cap=Math.max(0,getConfig().getInt("rewards.care-credits.daily-limit",300)); long since=System.currentTimeMillis()-86_400_000L; int today=cases.forReporter(reporter.getUniqueId()).stream().filter(other->other.rewardClaimed&&other.rewardClaimedAt>=since).mapToInt(other->other.earnedCarePoints).sum(); if(!RewardPayoutPolicy.fullCreditFits(prize,today,cap))msg(reporter,"&eCase #"+c.id+" reward approved, but waiting for the rolling 24h credit limit. &7It will retry automatically.");} Bukkit.getScheduler().runTask(this,()->{if(reporter.isOnline())grantPendingRewards(reporter);});}
    }
    /**
     * Iterates a copy because granting saves cases while the list is being walked.
     */
    void grantPendingRewards(Player reporter){ if(!autoRewardsEnabled()||!anyRewards()||!reporter.isOnline())return; for(CaseFile c:new ArrayList<>(cases.forReporter(reporter.getUniqueId()))) if(c.rewardApproved&&!c.rewardClaimed&&c.canReward())grantApprovedReward(reporter,c); }
    boolean grantApprovedReward(Player reporter,CaseFile c){
        // Checks owner, approval and linked claims, then the daily credit limit, and returns false
        // without a message when the full prize does not fit. The claim is saved before any
        // command runs and rolled back if the save fails, so prizes are never given for an unsaved
        // claim. Commands lose a leading "/" and are refused if they contain a newline or ";". The
        // method returns true once the claim is saved, even if a command failed.
        if(!anyRewards()||reporter==null||!reporter.isOnline()||c==null||!reporter.getUniqueId().equals(c.reporter)||!c.rewardApproved||!c.canReward())return false; boolean linkedClaim=cases.related(c).stream().anyMatch(other->c.reporter.equals(other.reporter)&&other.rewardClaimed); if(linkedClaim){msg(reporter,"&eA reward from this linked incident was already delivered.");return false;} List<String> commands=directRewardsEnabled()?getConfig().getStringList("rewards.commands"):List.of(); int carePoints=creditsEnabled()?Math.max(0,getConfig().getInt("rewards.care-credits.credits-per-report",100)):0; if(carePoints>0){ int dailyLimit=Math.max(0,getConfig().getInt("rewards.care-credits.daily-limit",300)); long since=System.currentTimeMillis()-86_400_000L; int today=cases.forReporter(reporter.getUniqueId()).stream().filter(other->other.rewardClaimed&&other.rewardClaimedAt>=since).mapToInt(other->other.earnedCarePoints).sum(); if(!RewardPayoutPolicy.fullCreditFits(carePoints,today,dailyLimit))return false; } if(commands.isEmpty()&&carePoints==0){msg(reporter,"&eA reward is approved, but no prize is configured. Ask server staff.");return false;} c.rewardClaimed=true;c.rewardClaimedAt=System.currentTimeMillis();c.earnedCarePoints=carePoints;c.rewardCommandCount=commands.size();c.log("SYSTEM","Verified reward claimed: "+carePoints+" Care Credits, "+commands.size()+" configured command prize(s); payout mode "+rewardPayoutMode());if(!cases.persist(c)){c.rewardClaimed=false;c.rewardClaimedAt=0;c.earnedCarePoints=0;c.rewardCommandCount=-1;msg(reporter,"&cReward could not be safely recorded. Contact staff.");return false;}boolean failed=false;for(String raw:commands){String line=raw.replace("%player%",reporter.getName());if(line.startsWith("/"))line=line.substring(1);if(line.isBlank()||line.contains("\n")||line.contains("\r")||line.contains(";")){failed=true;getLogger().severe("Invalid reward command for case #"+c.id);continue;}try{if(!Bukkit.dispatchCommand(Bukkit.getConsoleSender(),line)){failed=true;getLogger().severe("Reward command rejected for case #"+c.id);}}catch(Exception error){failed=true;getLogger().severe("Reward command failed for case #"+c.id+": "+error.getMessage());}}if(failed){msg(reporter,"&eReward recorded but a prize command failed. Contact staff with case #"+c.id);notifyStaff("&cReward delivery failed for case #"+c.id+". Check console and resolve manually.");}else{msg(reporter,"&6✦ &aCase #"+c.id+" rewarded: &f"+carePoints+" Care Credits"+(commands.isEmpty()?"":" &7and "+commands.size()+" command prize(s)")+"&a.");reporter.sendTitle(color("&6✦ REPORT REWARDED ✦"),color("&aThank you for helping the community"),10,70,20); reporter.playSound(reporter.getLocation(),Sound.ENTITY_PLAYER_LEVELUP,0.7f,1.1f);}return true;}
    /**
     * Keeps the earlier punishment fields and puts them back when saveCase reports a failed save.
     */
    void recordPunishment(Player staff,CaseFile c,String type,String details){if(c==null||c.testCase){msg(staff,"&eNo punishments allowed in test cases.");return;}boolean originalRecorded=c.punishmentRecorded;String originalType=c.punishmentType;String originalDetail=c.punishmentDetail;c.punishmentRecorded=true;c.punishmentType=type;c.punishmentDetail=CaseFile.safe(details,160);if(!saveCase(staff,c,"Recorded punishment: "+type+" - "+c.punishmentDetail)){c.punishmentRecorded=originalRecorded;c.punishmentType=originalType;c.punishmentDetail=originalDetail;}}
    /**
     * Counts every case with this player as target, whatever its state.
     */
    int countReceived(UUID player){ return cases.forTarget(player).size(); }
    int countConfirmed(UUID player){ return (int)cases.forTarget(player).stream().filter(c->c.state==CaseFile.State.CONFIRMED).count(); }
    /**
     * Uses the same shared formatter as case entries, so all displayed times look alike.
     */
    String format(long timestamp){ return date.format(new Date(timestamp)); }
}
