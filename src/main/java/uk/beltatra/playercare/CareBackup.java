/*
 * Zips the plugin's data folder into a timestamped archive in its backups subfolder, then prunes
 * older archives. create writes the archive to a .tmp file first and renames it to .zip only once
 * the stream closes without error, so the .zip filter used for pruning skips unfinished files.
 * writeTree recurses through the folder and feeds each file into the shared zip stream.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CareBackup {
    private final PlayerCarePlugin plugin;

    CareBackup(PlayerCarePlugin plugin) {
        this.plugin = plugin;
    }

    boolean create() {
        File home = plugin.getDataFolder();
        File folder = new File(home, "backups");
        if (!folder.exists() && !folder.mkdirs()) return false;
        // The zero-padded stamp, from year down to milliseconds, makes name order match creation
        // order, and the pruning sort relies on that.
        String name = "playercare-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".zip";
        Path temporary = new File(folder, name + ".tmp").toPath();
        Path destination = new File(folder, name).toPath();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(temporary))) {
            writeTree(home.toPath(), home.toPath(), out);
        } catch (IOException e) {
            plugin.getLogger().warning("PlayerCare backup failed: " + e);
            try {
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
            return false;
        }
        try {
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            plugin.getLogger().warning("PlayerCare backup could not be finalized: " + e);
            return false;
        }
        // The keep count is clamped to 1–30. With keep 7 and nine archives, the reversed name sort
        // puts the newest first and deletes the two oldest, at indices 7 and 8.
        int keep = Math.max(1, Math.min(30, plugin.getConfig().getInt("backups.keep", 7)));
        File[] existing = folder.listFiles((directory, file) -> file.startsWith("playercare-") && file.endsWith(".zip"));
        if (existing != null) {
            Arrays.sort(existing, Comparator.comparing(File::getName).reversed());
            for (int i = keep; i < existing.length; i++) {
                if (!existing[i].delete()) plugin.getLogger().warning("Could not remove old backup: " + existing[i]);
            }
        }
        plugin.getLogger().info("Saved PlayerCare backup " + name);
        return true;
    }

    private void writeTree(Path root, Path current, ZipOutputStream out) throws IOException {
        // Skips any non-root entry named backups at any depth, so earlier archives are not zipped
        // into new ones. Symbolic links and non-regular files are skipped too.
        if (!current.equals(root) && current.getFileName().toString().equals("backups")) return;
        if (Files.isSymbolicLink(current)) return;
        if (Files.isDirectory(current)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(current)) {
                for (Path child : children) writeTree(root, child, out);
            }
            return;
        }
        if (!Files.isRegularFile(current)) return;
        String entryName = root.relativize(current).toString().replace('\\', '/');
        if (entryName.endsWith(".tmp")) return;
        out.putNextEntry(new ZipEntry(entryName));
        Files.copy(current, out);
        out.closeEntry();
    }
}
