/*
 * Stores player suggestions in one suggestions.yml, loaded once into a YamlConfiguration that
 * every method reads and changes in memory. Records live under entries.<id> with author, name,
 * message, created and archived fields. Each author's last submission time is under cooldowns, and
 * the next id to try is under next-id. All methods except the constructor are synchronized on the
 * store. Each change is made in memory, written by save, and undone in memory if the write fails,
 * so the tree and the file stay in step.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

final class SuggestionStore {
    record Suggestion(int id, UUID author, String name, String message, long createdAt, boolean archived) {}

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration yaml;

    SuggestionStore(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "suggestions.yml");
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    synchronized List<Suggestion> all(boolean includeArchived) {
        List<Suggestion> result = new ArrayList<>();
        ConfigurationSection section = yaml.getConfigurationSection("entries");
        if (section == null) return result;
        // A key that is not an integer, or a record whose author is missing or not a UUID, throws
        // IllegalArgumentException. That record is logged and skipped, and the rest are still
        // listed.
        for (String key : section.getKeys(false)) {
            try {
                int id = Integer.parseInt(key);
                String base = "entries." + id + ".";
                UUID author = UUID.fromString(yaml.getString(base + "author", ""));
                boolean archived = yaml.getBoolean(base + "archived", false);
                if (!includeArchived && archived) continue;
                result.add(new Suggestion(id, author, yaml.getString(base + "name", "Unknown"),
                        yaml.getString(base + "message", ""), yaml.getLong(base + "created", 0L), archived));
            } catch (IllegalArgumentException ignored) { plugin.getLogger().warning("Ignoring invalid suggestion record " + key); }
        }
        // Sorted newest id first, so ids 3, 10 and 7 come back as 10, 7, 3.
        result.sort(Comparator.comparingInt(Suggestion::id).reversed());
        return result;
    }

    synchronized Suggestion get(int requestedId) {
        // Scans the full list, archived records included, and returns null when no valid record
        // has that id.
        return all(true).stream().filter(item -> item.id() == requestedId).findFirst().orElse(null);
    }

    /**
     * Counts only records that are not archived.
     */
    synchronized int unreadCount() { return all(false).size(); }

    synchronized long secondsUntilAllowed(UUID author, long nowMillis, long cooldownMinutes) {
        long last = yaml.getLong("cooldowns." + author, 0L);
        // The cooldown is raised to at least one minute, so zero or negative settings still mean a
        // 60000 ms wait.
        long wait = SuggestionPolicy.waitMillis(last, nowMillis, Math.max(1L, cooldownMinutes) * 60_000L);
        // Rounds milliseconds up to whole seconds: 1 ms gives 1, 60000 gives 60, and 0 gives 0.
        return (wait + 999L) / 1000L;
    }

    synchronized int submit(UUID author, String senderName, String rawMessage, long cooldownMinutes) {
        // Returns -1 for a null author, for text that fails SuggestionPolicy.valid, or once 5000
        // readable records exist, archived ones included.
        if (author == null || !SuggestionPolicy.valid(rawMessage) || all(true).size() >= 5000) return -1;
        long now = System.currentTimeMillis();
        if (secondsUntilAllowed(author, now, cooldownMinutes) > 0L) return -1;
        // next-id is only a starting point, and the loop steps past ids already in use. For
        // example, next-id 4 with entries 4 and 5 yields 6.
        int next = Math.max(1, yaml.getInt("next-id", 1));
        while (yaml.contains("entries." + next)) next++;
        String base = "entries." + next + ".";
        // The old cooldown and next-id are read before any set, so a failed save can restore them.
        long previousCooldown = yaml.getLong("cooldowns." + author, 0L);
        int previousNext = yaml.getInt("next-id", 1);
        yaml.set(base + "author", author.toString()); yaml.set(base + "name", CaseFile.safe(senderName, 16));
        yaml.set(base + "message", CaseFile.safe(rawMessage, SuggestionPolicy.MAX_LENGTH));
        yaml.set(base + "created", now); yaml.set(base + "archived", false);
        yaml.set("cooldowns." + author, now); yaml.set("next-id", next + 1);
        // On a failed write the new record is removed and next-id goes back to its old value, then
        // -1 is returned. A cooldown that was 0 (never set) is cleared rather than written back as
        // 0.
        if (!save()) { yaml.set("entries." + next, null); yaml.set("cooldowns." + author, previousCooldown == 0L ? null : previousCooldown); yaml.set("next-id", previousNext); return -1; }
        return next;
    }

    synchronized boolean archive(int id, boolean archived) {
        if (!yaml.contains("entries." + id)) return false;
        String key = "entries." + id + ".archived";
        boolean previous = yaml.getBoolean(key, false);
        yaml.set(key, archived);
        // If the write fails, the old flag is put back.
        if (!save()) { yaml.set(key, previous); return false; }
        return true;
    }

    synchronized boolean delete(int id) {
        String base = "entries." + id;
        // Only a section counts as a record, so a plain value at this path gives false.
        if (!yaml.isConfigurationSection(base)) return false;
        Map<String, Object> backup = new LinkedHashMap<>();
        var section = yaml.getConfigurationSection(base);
        // Copies the record's direct fields so a failed write can rebuild them under the same id.
        for (String field : section.getKeys(false)) backup.put(field, section.get(field));
        yaml.set(base, null);
        if (!save()) {
            for (var entry : backup.entrySet()) yaml.set(base + "." + entry.getKey(), entry.getValue());
            return false;
        }
        return true;
    }

    private boolean save() {
        // The temporary file sits beside suggestions.yml, so a failed write leaves the old file in
        // place. When atomic moves are not supported, a plain replacing move is used instead.
        File temporary = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            yaml.save(temporary);
            try { Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
            catch (AtomicMoveNotSupportedException ex) { Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
            return true;
        } catch (IOException ex) { plugin.getLogger().severe("Suggestions could not be saved: " + ex.getMessage()); return false; }
    }
}
