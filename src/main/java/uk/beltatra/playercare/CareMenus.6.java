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
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps only the plugin reference; per-menu state such as the slot-to-offer map is read from and
 * written to the Page holder of each inventory rather than to fields here.
 */
final class CareMenus implements Listener {
  private final PlayerCarePlugin plugin;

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
        plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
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
        plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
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
          : defaults.getConfigurationSection("rewards.care-credits.shop-items");
      if (starter != null) {
        List<String> deleted = new ArrayList<>(cfg.getStringList("rewards.care-credits.deleted-shop-items"));
        for (String id : starter.getKeys(false)) {
          // Default keys that fail ShopPolicy.validOfferId are skipped and not counted.
          if (!ShopPolicy.validOfferId(id)) continue;
          // Only these nine attributes are copied per offer; any other key under a default offer
          // is left out of the live config.
          for (String attribute : List.of("name", "material", "amount", "cost", "enabled",
              "delivery", "lore", "stock", "limit-per-player")) {
            cfg.set("rewards.care-credits.shop-items." + id + "." + attribute,
                starter.get(id + "." + attribute));
          }
          // Clears any earlier deletion mark for the imported id, so it no longer sits in the list
          // that editShopText consults when choosing ids for new offers.
          deleted.remove(id);
          imported++;
        }
        cfg.set("rewards.care-credits.deleted-shop-items", deleted);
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
    String key = "rewards.care-credits.shop-items." + id;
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
                            .getConfigurationSection("rewards.care-credits.shop-items"),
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
            new ArrayList<>(plugin.getConfig().getStringList("rewards.care-credits.deleted-shop-items"));
        // Adds the id to deleted-shop-items only once, so repeated deletes of a re-created id
        // leave no duplicates.
        if (!deleted.contains(id)) deleted.add(id);
        plugin.getConfig().set("rewards.care-credits.deleted-shop-items", deleted);
        // Setting the path to null removes the whole offer section.
        plugin.getConfig().set("rewards.care-credits.shop-items." + id, null);
        List<String> order =
            new ArrayList<>(plugin.getConfig().getStringList("rewards.care-credits.shop-order"));
        // Drops the id from the stored order so shop-order keeps no entry for a removed offer.
        order.remove(id);
        plugin.getConfig().set("rewards.care-credits.shop-order", order);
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
    plugin.getConfig().set("rewards.care-credits.shop-order", ids);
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
          plugin.getConfig().getConfigurationSection("rewards.care-credits.shop-items");
      // Adds _2, _3 and so on while the id is taken by a live offer or listed in
      // deleted-shop-items, so a new offer never takes the id of a removed one.
      while (
          (sec != null && sec.contains(id))
              || plugin.getConfig().getStringList("rewards.care-credits.deleted-shop-items").contains(id)) {
        id = base + "_" + (suffix++);
      }
      // New offers use the held item as their material, or STICK when the hand is empty or holds a
      // non-item.
      Material mat = p.getInventory().getItemInMainHand().getType();
      if (!mat.isItem() || mat == Material.AIR) mat = Material.STICK;
      String key = "rewards.care-credits.shop-items." + id;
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
    String key = "rewards.care-credits.shop-items." + id;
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
            || number > (field.equals("shop-cost") ? 1000000 : 1000000)) {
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
}
