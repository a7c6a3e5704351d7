/*
 * Keeps every case in an in-memory map keyed by id, loaded from the cases folder at construction,
 * and answers listing, search, grouping and cleanup queries from that map. Changes go through
 * persist, which saves the case file before caching it. New ids come from nextId, which hands them
 * out and records the next one in next-id.txt. Most queries return newest first by createdAt.
 * cleanup deletes old closed case files and drops them from the map.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

public final class CaseStore {
    private final JavaPlugin plugin;
    private final File dir;
    private final Map<Integer, CaseFile> cases = new HashMap<>();
    /**
     * This is the next unused id, so it is always greater than any loaded case id.
     */
    private int nextId = 1;

    CaseStore(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dir = new File(plugin.getDataFolder(), "cases");
        if (!dir.exists() && !dir.mkdirs()) plugin.getLogger().severe("Cannot create case directory!");
        // Only names made entirely of digits plus ".yml" match, so temporary ".yml.tmp" files are
        // ignored.
        File[] files = dir.listFiles((d, n) -> n.matches("[0-9]+\\.yml"));
        // A file that fails to load is logged and skipped, and loading carries on with the rest.
        if (files != null) for (File file : files) try {
            CaseFile c = CaseFile.load(file); cases.put(c.id, c); nextId = Math.max(nextId, c.id + 1);
        } catch (Exception e) { plugin.getLogger().warning("Unable to load case " + file.getName() + ": " + e.getMessage()); }
        File counter = new File(plugin.getDataFolder(), "next-id.txt");
        // The counter can only raise nextId, so ids are not reused after case files are deleted.
        // For example, if the highest loaded id is 41, nextId is 42. A counter reading 40 leaves
        // it at 42, while one reading 50 raises it to 50. An unparseable counter is ignored.
        if (counter.exists()) try { nextId = Math.max(nextId, Integer.parseInt(Files.readString(counter.toPath()).trim())); } catch (Exception ignored) { plugin.getLogger().warning("Invalid next-id.txt, recovering from case IDs."); }
    }

    /**
     * Returns the current value and stores the following one. If the write fails, the id is still
     * returned and only an error is logged.
     */
    public synchronized int nextId() {
        int id = nextId++;
        try { Files.writeString(new File(plugin.getDataFolder(), "next-id.txt").toPath(), nextId + "", StandardCharsets.UTF_8); }
        catch (IOException e) { plugin.getLogger().severe("Unable to persist next case ID: " + e.getMessage()); }
        return id;
    }

    public synchronized boolean persist(CaseFile c) {
        // The case is cached only after the save succeeds, so the cache never holds a case that
        // failed its first save. A later failed save puts the last saved copy back in the cache, so
        // changes that did not reach the disk do not stay in memory either.
        try { c.save(dir); cases.put(c.id, c); return true; }
        catch (IOException e) { plugin.getLogger().severe("CASE SAVE FAILURE #" + c.id + ": " + e.getMessage());
            // Reloads the last saved copy. If there is no file, or the reload throws, the map is
            // left as it was.
            File saved = new File(dir, c.id + ".yml");
            if (saved.exists()) try { cases.put(c.id, CaseFile.load(saved)); } catch (Exception ignored) { }
            return false; }
    }

    public CaseFile get(int id) { return cases.get(id); }
    /**
     * Sorted newest first. Every other listing here builds on this order.
     */
    public List<CaseFile> all() { return cases.values().stream().sorted(Comparator.comparingLong((CaseFile c) -> c.createdAt).reversed()).toList(); }
    /**
     * The id must be non-null, because it is the receiver of equals.
     */
    public List<CaseFile> forReporter(UUID id) { return all().stream().filter(c -> id.equals(c.reporter)).toList(); }
    public List<CaseFile> forTarget(UUID id) { return all().stream().filter(c -> id.equals(c.target)).toList(); }

    /** Returns every case of the same target reachable from the seed through saved links. */
    public List<CaseFile> related(CaseFile seed) {
        if (seed.target == null) return List.of();
        // Grows the set until a full pass adds nothing, so chains are followed in any order. For
        // example, with seed 3, case 5 linked to 3, and case 7 linked to 5, the group becomes {3,
        // 5, 7}, and a final pass confirms that nothing changed.
        Set<Integer> group = new HashSet<>(); group.add(seed.id); boolean changed;
        do { changed = false; for (CaseFile c : forTarget(seed.target))
            if (c.linkedCaseId > 0 && (group.contains(c.id) || group.contains(c.linkedCaseId)))
            { changed |= group.add(c.id); changed |= group.add(c.linkedCaseId); } } while (changed);
        // Linked ids that are not cases of the same target stay in the set but are filtered out
        // here. The seed itself is also excluded.
        return forTarget(seed.target).stream().filter(c -> c.id != seed.id && group.contains(c.id)).toList();
    }

    /** Active, recent, same-category reports that may be part of the same pattern. */
    public List<CaseFile> suggestions(CaseFile seed, long windowMillis) {
        if (seed.target == null) return List.of();
        Set<Integer> already = new HashSet<>(); for (CaseFile link : related(seed)) already.add(link.id);
        String category = ReportRules.category(seed.reason);
        // Skips the seed and anything already linked, and keeps only active cases created within
        // the window on either side. For example, a one-hour window accepts cases created up to an
        // hour before or after the seed.
        return forTarget(seed.target).stream().filter(c -> c.id != seed.id && !already.contains(c.id)
                && c.active() && Math.abs(c.createdAt - seed.createdAt) <= windowMillis
                && ReportRules.category(c.reason).equals(category))
                .sorted(Comparator.comparingLong((CaseFile c) -> c.createdAt).reversed()).toList();
    }

    public List<CaseFile> urgentFirst(Collection<CaseFile> items) {
        // Reversing the ordinal puts URGENT first. Ties are ordered oldest first, so the
        // longest-waiting case leads.
        return items.stream().sorted(Comparator.comparingInt((CaseFile c) -> c.priority.ordinal()).reversed().thenComparingLong(c -> c.createdAt)).toList();
    }

    public List<CaseFile> find(String query) {
        // A "field:term" prefix is recognised only when the colon is not the first character. An
        // unrecognised field name falls to the default branch, which searches with the text after
        // the colon.
        String q = query.toLowerCase(Locale.ROOT).trim(); String field = "all"; int colon = q.indexOf(':');
        if (colon > 0) { field = q.substring(0, colon); q = q.substring(colon + 1).trim(); }
        final String term = q; final String f = field;
        return all().stream().filter(c -> switch (f) {
            // Exact match after removing "#", so "id:#12" finds case 12 only. In the default
            // branch, "12" also matches 112.
            case "id" -> String.valueOf(c.id).equals(term.replace("#", ""));
            case "player" -> has(c.reporterName, term) || has(c.targetName, term);
            case "reason" -> has(c.reason, term) || has(c.description, term);
            case "handler" -> has(c.handlerName, term);
            case "status" -> has(c.state.name(), term);
            default -> String.valueOf(c.id).contains(term) || has(c.reporterName, term) || has(c.targetName, term)
                    || has(c.reason, term) || has(c.description, term) || has(c.handlerName, term);
        }).limit(500).collect(Collectors.toList());
    }
    /**
     * The term is already lower-cased, so both sides compare in the same case.
     */
    private static boolean has(String field, String part) { return field != null && field.toLowerCase(Locale.ROOT).contains(part); }

    public int cleanup(int days) {
        // Days are multiplied as a long so that large values do not overflow int. Zero or negative
        // days delete nothing.
        if (days <= 0) return 0; long deadline = System.currentTimeMillis() - days * 86_400_000L; int count = 0;
        // Iterates over a copy, so entries can be removed from the map inside the loop.
        for (CaseFile c : new ArrayList<>(cases.values()))
            if (!c.active() && !c.reopenRequested && (!c.rewardApproved || c.rewardClaimed) && c.updatedAt < deadline)
                try { if (Files.deleteIfExists(new File(dir, c.id + ".yml").toPath())) { cases.remove(c.id); count++; } }
                catch (IOException e) { plugin.getLogger().warning("Cleanup error case #" + c.id + ": " + e.getMessage()); }
        return count;
    }
}
