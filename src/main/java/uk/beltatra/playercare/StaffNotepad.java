/*
 * Keeps staff notes for each player, each player in a YAML file named by their UUID in a
 * staff-notes folder inside the plugin data folder. read builds the list from that file on every
 * call. add and remove each read the list, change it in memory and hand the whole list to save, so
 * no notes are held between calls. A file may hold older plain-string notes under "notes" and
 * titled map entries under "entries". save writes only "entries", so the first change turns older
 * notes into titled entries.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

final class StaffNotepad {
    private final File directory;

    record Note(String title, String body, long savedAt) {}

    StaffNotepad(PlayerCarePlugin plugin) {
        directory = new File(plugin.getDataFolder(), "staff-notes");
        // A failed mkdirs only logs a warning, and construction carries on.
        if (!directory.exists() && !directory.mkdirs()) plugin.getLogger().warning("Cannot create staff-notes directory");
    }

    private File path(UUID id) { return new File(directory, id.toString() + ".yml"); }

    List<Note> read(UUID id) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(path(id)); List<Note> notes = new ArrayList<>();
        // Legacy plain-string entries in the form "timestamp | note".
        for (String raw : yaml.getStringList("notes")) {
            // Example: "42 | hello" gives savedAt 42 and body "hello". Without " | " the whole
            // string is the body and savedAt stays 0, as it also does when the prefix is not a
            // number.
            int separator = raw.indexOf(" | "); long saved = 0L;
            if (separator >= 0) try { saved = Long.parseLong(raw.substring(0, separator)); } catch (Exception ignored) {}
            // Titles are numbered by the running list size, so the third older note becomes
            // "Imported note 3". These notes are kept even when the body is blank.
            notes.add(new Note("Imported note " + (notes.size() + 1), separator >= 0 ? raw.substring(separator + 3) : raw, saved));
        }
        for (Map<?, ?> map : yaml.getMapList("entries")) {
            String title = CaseFile.safe(String.valueOf(map.containsKey("title") ? map.get("title") : "Untitled"), 32);
            String body = CaseFile.safe(String.valueOf(map.containsKey("body") ? map.get("body") : ""), 240);
            // saved-at is used only when it is stored as a number; anything else gives 0.
            long saved = 0L; Object value = map.get("saved-at"); if (value instanceof Number number) saved = number.longValue();
            // Map entries with a blank body are dropped, and a blank title becomes "Untitled".
            if (!body.isBlank()) notes.add(new Note(title.isBlank() ? "Untitled" : title, body, saved));
        }
        return notes;
    }

    boolean add(UUID id, String titleInput, String bodyInput) {
        String title = CaseFile.safe(titleInput, 32), body = CaseFile.safe(bodyInput, 240);
        if (title.isBlank() || body.isBlank()) return false;
        // With 21 or more notes present, the first one is dropped before the new one is appended,
        // so a list of 21 stays at 21. Older plain notes come first, so they go first.
        List<Note> notes = new ArrayList<>(read(id)); if (notes.size() >= 21) notes.remove(0);
        notes.add(new Note(title, body, System.currentTimeMillis())); return save(id, notes);
    }

    boolean remove(UUID id, int index) {
        List<Note> notes = new ArrayList<>(read(id));
        // The index is a position in the combined list that read returns, with older plain notes
        // first, so callers must take it from that same order.
        if (index < 0 || index >= notes.size()) return false;
        notes.remove(index); return save(id, notes);
    }

    private boolean save(UUID id, List<Note> notes) {
        try {
            YamlConfiguration yaml = new YamlConfiguration(); List<Map<String, Object>> mapped = new ArrayList<>();
            for (Note note : notes) { Map<String, Object> map = new LinkedHashMap<>(); map.put("title", note.title()); map.put("body", note.body()); map.put("saved-at", note.savedAt()); mapped.add(map); }
            // The list is written to id.tmp first and then moved over the real file, so a failed
            // write leaves the previous file untouched. When atomic moves are not supported, a
            // plain replacing move is used instead.
            yaml.set("entries", mapped); File file = path(id), temp = new File(directory, id + ".tmp"); yaml.save(temp);
            try { Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException noAtomic) { Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
            return true;
        } catch (IOException ex) { return false; }
    }
}
