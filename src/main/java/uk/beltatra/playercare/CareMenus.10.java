/*
 * Handles clicks in the admin settings menus. Each admin category click first checks the admin
 * permission, then either opens another menu or changes a config value. Config changes are written
 * with saveConfig, and the same category is then reopened so it shows the new value. Numeric
 * settings step through fixed choice lists using next. The reasons editor pages through the
 * configured report reasons 13 at a time and edits their priorities.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

final class CareMenus implements Listener {
    private final PlayerCarePlugin plugin;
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
