/*
 * Holds the fixed inventory-menu layouts and works out which slot each screen's control buttons
 * use after requested rearrangements. Each Screen lists its control slots, which may move, and its
 * dynamic slots, which hold list content and never take a control. The static initializer adds
 * every layout once. lookup and byKey find a screen. defaultPositions and positions build a map
 * from each control's own slot to its display slot, and swapDestination edits such a map one swap
 * at a time.
 */
package uk.beltatra.playercare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MenuLayoutCatalog {
    /**
     * A menu layout whose size counts slots in rows of nine. controls are the button slots in
     * their listed order, and dynamic are slots filled with list entries. One id can appear with
     * two sizes, so id and size together identify a screen.
     */
    record Screen(String title, String id, int size, Set<Integer> controls, Set<Integer> dynamic) {
        String key() { return id + "-" + size; }
        /**
         * A target is allowed when it lies inside the menu and is not dynamic, and it is either
         * some control's own slot or outside the edge columns 0 and 8. On a 27-slot screen, slot
         * 18 is in column 0, so it is refused unless 18 is a listed control, as on admin-reasons.
         */
        boolean canMoveTo(int slot) {
            if (slot < 0 || slot >= size || dynamic.contains(slot)) return false;
            int column = slot % 9;
            return controls.contains(slot) || (column != 0 && column != 8);
        }
    }

    private static final List<Screen> SCREENS = new ArrayList<>();
    /**
     * Keeps the given order and drops repeats. That order sets the iteration order in positions
     * and swapDestination. The returned set cannot be modified.
     */
    private static Set<Integer> nums(int... values) {
        Set<Integer> set = new LinkedHashSet<>();
        for (int value : values) set.add(value);
        return Collections.unmodifiableSet(set);
    }
    private static void add(String title, String id, int size, int[] controls, int[] dynamic) {
        SCREENS.add(new Screen(title, id, size, nums(controls), nums(dynamic)));
    }

    static {
        // Sizes are 27, 45 or 54. In most 54-slot list screens the dynamic slots are columns 1 to
        // 7 of rows 1 to 4, that is 10 to 16 through 37 to 43. Several 27-slot lists use only 10
        // to 16.
        add("Player Home", "player", 27, new int[]{4,11,13,15,20,22,23,24}, new int[]{});
        add("Report Review", "report-review", 27, new int[]{11,13,15,20,22}, new int[]{});
        add("Report Submitted", "report-success", 27, new int[]{13,15,22}, new int[]{});
        add("My Rewards", "reward-centre", 27, new int[]{11,13,15,20,22}, new int[]{});
        add("Reward History", "reward-history", 27, new int[]{4,22}, new int[]{10,11,12,13,14,15,16});
        add("Care Credits Shop (compact)", "credit-shop", 27, new int[]{4,22}, new int[]{10,11,12,13,14,15,16});
        add("Care Credits Shop (expanded)", "credit-shop", 54, new int[]{4,45,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Confirm Shop Purchase", "shop-confirm", 27, new int[]{11,13,15,22}, new int[]{});
        add("Choose Player (compact)", "targets", 27, new int[]{20,22}, new int[]{10,11,12,13,14,15,16});
        add("Choose Player (expanded)", "targets", 54, new int[]{45,49,50,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Choose Reason (compact)", "reasons", 27, new int[]{20,22}, new int[]{10,11,12,13,14,15,16});
        add("Choose Reason (expanded)", "reasons", 54, new int[]{45,49,50,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("My Reports", "mine", 54, new int[]{4,45,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Staff Case List", "staff-list", 54, new int[]{4,45,46,47,48,49,50,51,52,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("My Case Details", "my-case", 54, new int[]{4,13,22,24,30,31,32,49}, new int[]{});
        add("Staff Dashboard", "dashboard", 45, new int[]{11,13,15,20,22,24,30,31,32,40}, new int[]{});
        add("Staff Workspace", "staff", 27, new int[]{10,12,14,16,20,22,24}, new int[]{});
        add("Staff Profile", "staff-profile", 27, new int[]{4,10,12,14,16,22}, new int[]{19,20,21});
        add("Staff Guide", "staff-guide", 54, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,40,49}, new int[]{});
        add("Personal Notepad", "staff-notepad", 54, new int[]{4,49}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34});
        add("Staff Case Overview", "case", 45, new int[]{4,6,7,10,12,14,16,19,21,22,23,25,28,30,32,34,40}, new int[]{});
        add("Case Decisions", "case-outcomes", 27, new int[]{4,11,13,15,20,22,24}, new int[]{});
        add("Attach Staff Note", "notepad-attach", 54, new int[]{4,49}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34});
        add("Player Case Profile", "profile", 54, new int[]{4,45,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Case Evidence / Timeline", "detail", 54, new int[]{4,45,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Case Entry Details", "evidence-entry", 27, new int[]{13,15,22}, new int[]{});
        add("Suggestions Inbox", "suggestion-inbox", 54, new int[]{4,45,48,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("View Suggestion", "suggestion-detail", 27, new int[]{11,13,15,22}, new int[]{});
        add("Delete Suggestion", "suggestion-delete", 27, new int[]{11,15,22}, new int[]{});
        add("Related Cases", "related", 54, new int[]{4,45,48,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Confirm Related Case", "link-confirm", 27, new int[]{11,15,22}, new int[]{});
        add("Punishments", "punishments", 54, new int[]{13,19,21,23,25,30,32,49}, new int[]{});
        add("Temporary Ban Durations", "punish-durations", 27, new int[]{4,22}, new int[]{10,11,12,13,14,15,16});
        add("Confirm Punishment", "punish-confirm", 54, new int[]{13,22,24,49}, new int[]{});
        add("Confirm Case Action", "confirm", 27, new int[]{13,20,24,22}, new int[]{});
        add("Administration", "admin", 27, new int[]{10,11,12,13,14,15,16,22}, new int[]{});
        add("Shop Manager", "shop-manager", 54, new int[]{4,45,46,47,49,53}, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43});
        add("Shop Item Editor", "shop-item-edit", 27, new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25}, new int[]{});
        add("Delete Shop Item", "shop-delete", 27, new int[]{11,15,22}, new int[]{});
        add("Reporting Settings", "admin-reporting", 27, new int[]{10,11,12,13,14,15,22}, new int[]{});
        add("Moderation Settings", "admin-moderation", 27, new int[]{10,11,12,13,14,15,22}, new int[]{});
        add("Rewards Settings", "admin-rewards", 27, new int[]{10,11,12,13,14,15,16,22}, new int[]{});
        add("Appearance Settings", "admin-appearance", 27, new int[]{10,11,12,22}, new int[]{});
        add("Notifications Settings", "admin-notifications", 27, new int[]{10,11,12,13,14,15,16,22}, new int[]{});
        add("Advanced Settings", "admin-advanced", 27, new int[]{10,11,12,13,14,15,16,22}, new int[]{});
        add("Report Reasons Editor", "admin-reasons", 27, new int[]{2,6,18,22,26}, new int[]{10,11,12,13,14,15,16,19,20,21,23,24,25});
        add("Temporary Ban Presets", "admin-ban-presets", 27, new int[]{4,22}, new int[]{10,11,12,13,14,15,16});
    }

    /**
     * A read-only view over the list filled at class load.
     */
    static List<Screen> all() { return Collections.unmodifiableList(SCREENS); }
    /**
     * Returns null when no layout matches. credit-shop with 27 and with 54 are two different
     * screens.
     */
    static Screen lookup(String id, int size) {
        for (Screen screen : SCREENS) if (screen.id().equals(id) && screen.size() == size) return screen;
        return null;
    }
    /**
     * Compares the whole id-size key, such as credit-shop-54, instead of splitting it, because ids
     * contain hyphens themselves.
     */
    static Screen byKey(String key) {
        for (Screen screen : SCREENS) if (screen.key().equals(key)) return screen;
        return null;
    }
    static LinkedHashMap<Integer, Integer> defaultPositions(Screen screen) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        for (int source : screen.controls()) result.put(source, source);
        return result;
    }
    /**
     * Keys in wishes that are not controls are ignored, and controls without a wish stay on their
     * own slot.
     */
    static LinkedHashMap<Integer, Integer> positions(Screen screen, Map<Integer, Integer> wishes) {
        if (wishes.isEmpty()) return defaultPositions(screen);
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        for (int source : screen.controls()) result.put(source, source);
        // First pass: the whole wish set is taken as is only if every control's resulting target
        // is allowed and no two controls share a slot.
        HashSet<Integer> reserved = new HashSet<>();
        boolean complete = true;
        for (int source : screen.controls()) {
            int target = wishes.getOrDefault(source, source);
            if (!screen.canMoveTo(target) || !reserved.add(target)) { complete = false; break; }
        }
        if (complete) {
            for (int source : screen.controls()) result.put(source, wishes.getOrDefault(source, source));
            return result;
        }
        // Fallback applies wishes one at a time in control order, skips refused targets and swaps
        // with the control already at the target. Take controls 11 and 13 with wishes 11 to 13 and
        // 13 to 13. The first pass fails on the repeated 13. Here 11 first moves to 13 and 13 to
        // 11, then 13's own wish moves it back to 13 and 11 back to 11.
        for (int source : screen.controls()) {
            Integer target = wishes.get(source);
            if (target == null || !screen.canMoveTo(target)) continue;
            int current = result.get(source);
            Integer occupant = null;
            for (Map.Entry<Integer, Integer> entry : result.entrySet()) {
                if (entry.getValue() == target && entry.getKey() != source) { occupant = entry.getKey(); break; }
            }
            result.put(source, target);
            if (occupant != null) result.put(occupant, current);
        }
        return result;
    }
    /**
     * Changes positions in place: source takes target, and the other control at target takes
     * source's old slot. Absent entries count as a control at its own slot. Returns false and
     * changes nothing when source is not a control or the target is refused.
     */
    static boolean swapDestination(Screen screen, Map<Integer, Integer> positions, int source, int target) {
        if (!screen.controls().contains(source) || !screen.canMoveTo(target)) return false;
        int old = positions.getOrDefault(source, source);
        for (int other : screen.controls()) {
            if (other != source && positions.getOrDefault(other, other) == target) {
                positions.put(other, old);
                break;
            }
        }
        positions.put(source, target);
        return true;
    }
    private MenuLayoutCatalog() {}
}
