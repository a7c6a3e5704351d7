/*
 * Keeps one unfinished report per reporter in report-drafts.yml under drafts.<uuid>, with each
 * entry stamped with its save time. Every read, put and remove reloads the whole file, so no
 * in-memory copy is held between calls. Every write rewrites the file through a temporary file
 * followed by a move, so a failed write leaves the previous file in place.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Atomic, GUI-free durable report-draft storage. */
final class DraftStore {
    private final File file;

    DraftStore(PlayerCarePlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "report-drafts.yml");
    }

    PlayerCarePlugin.Draft read(UUID reporter, long expiryHours) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        String path = "drafts." + reporter;
        long saved = yaml.getLong(path + ".saved", 0L);
        if (saved <= 0L) return null;
        // Expiry is clamped to at least one hour. For example, expiryHours 0 gives 3,600,000 ms
        // and 24 gives 86,400,000 ms. An older draft is deleted from the file before null is
        // returned.
        if (System.currentTimeMillis() - saved > Math.max(1L, expiryHours) * 60L * 60L * 1000L) {
            remove(reporter);
            return null;
        }
        try {
            PlayerCarePlugin.Draft draft = new PlayerCarePlugin.Draft(CaseFile.Kind.valueOf(yaml.getString(path + ".kind", "PLAYER")));
            draft.target = CaseFile.parseUuid(yaml.getString(path + ".target", ""));
            draft.targetName = CaseFile.safe(yaml.getString(path + ".target-name", ""), 16);
            draft.reason = CaseFile.safe(yaml.getString(path + ".reason", ""), 110);
            draft.description = CaseFile.safe(yaml.getString(path + ".description", ""), 320);
            draft.evidenceLinks.addAll(yaml.getStringList(path + ".evidence-links"));
            // A PLAYER draft is returned only with a parsed target, while other kinds may lack
            // one. An unknown kind name makes valueOf throw IllegalArgumentException, which the
            // catch turns into null.
            return draft.kind != CaseFile.Kind.PLAYER || draft.target != null ? draft : null;
        } catch (IllegalArgumentException ex) { return null; }
    }

    boolean put(UUID reporter, PlayerCarePlugin.Draft draft) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        String path = "drafts." + reporter;
        yaml.set(path + ".saved", System.currentTimeMillis());
        yaml.set(path + ".kind", draft.kind.name());
        yaml.set(path + ".target", draft.target == null ? "" : draft.target.toString());
        yaml.set(path + ".target-name", draft.targetName == null ? "" : CaseFile.safe(draft.targetName, 16));
        yaml.set(path + ".reason", draft.reason == null ? "" : CaseFile.safe(draft.reason, 110));
        yaml.set(path + ".description", CaseFile.safe(draft.description, 320));
        yaml.set(path + ".evidence-links", draft.evidenceLinks);
        return save(yaml);
    }

    boolean remove(UUID reporter) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("drafts." + reporter, null);
        return save(yaml);
    }

    /**
     * Writes to a sibling temp file first so that the real file is replaced in one step. It falls
     * back to a plain replace when the file system refuses atomic moves, and returns false on any
     * IOException.
     */
    private boolean save(YamlConfiguration yaml) {
        try {
            File tmp = new File(file.getParentFile(), "report-drafts.yml.tmp");
            yaml.save(tmp);
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
