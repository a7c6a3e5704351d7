/*
 * Builds the plugin's administrator chest menus and handles some of their clicks: a layout editor
 * that moves buttons between slots, the settings category pages, the ban-length presets and the
 * report reason list. Each screen is built into an inventory, filled with labelled items and
 * shown. Click handlers check the admin permission again, change config.yml or menus.yml, save,
 * and redraw the same screen so it shows the stored values. Per-player state sits in maps keyed by
 * UUID, which quit events clear. Drags into the top inventory of a Page-held menu are cancelled,
 * so items only move through the click handlers.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class CareMenus implements Listener {
  private final PlayerCarePlugin plugin;
  /**
   * Holds the menus.yml overrides. Keys read here are items.<screen id>.<slot>.material and .name
   * for icons and labels, and layout.<screen id>.<size> for button positions; the reset in
   * clickLayoutEditor clears the layout keys.
   */
  private YamlConfiguration menuOverrides;
  /**
   * Per player, then per screen key, then per original slot: items the layout editor shows instead
   * of its own preview icon. Their material and display name win over menus.yml and the name
   * guess. The map is cleared in onQuit.
   */
  private final Map<UUID, Map<String, Map<Integer, ItemStack>>> ownEditorPreviews = new HashMap<>();

  /**
   * Per-player entries, removed in onStaffQuit so nothing is kept for players who have left.
   */
  private final Map<UUID, CaseListOrigin> caseListOrigins = new HashMap<>();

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
    for (int slot = 0; slot < 54; slot++) {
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

  /**
   * 13 reason slots per page; slot 22 is left out because it holds the Back button.
   */
  private static final int[] REASON_SLOTS = {10,11,12,13,14,15,16,19,20,21,23,24,25};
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

}
