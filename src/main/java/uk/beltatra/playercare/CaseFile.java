/*
 * Holds one report case, either a player report or a bug report, as mutable public fields,
 * together with workflow checks, an audit trail and YAML persistence. Callers change fields
 * directly. They then call log to append a sanitized audit entry and advance updatedAt, and call
 * save to write the whole record to its numbered file through a temporary file that is moved over
 * the old one. load reads the same keys back, supplies defaults for absent ones and clamps the
 * reply counters. It rejects records without a positive id, a reporter, or, for player reports, a
 * target. safe is the shared sanitizer for free text, and the ledger uses it too.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Durable case record. */
public final class CaseFile {
    /**
     * A PLAYER case must have a target to load, while a BUG case may have none.
     */
    public enum Kind { PLAYER, BUG }
    /**
     * Only OPEN and REVIEWING count as active. The remaining six are closed outcomes.
     */
    public enum State { OPEN, REVIEWING, CONFIRMED, INSUFFICIENT, REJECTED, RESOLVED, FALSE_REPORT, DUPLICATE }
    /**
     * Declaration order matters because urgentFirst sorts by ordinal in descending order, so
     * URGENT comes first and LOW comes last.
     */
    public enum Priority { LOW, NORMAL, HIGH, URGENT }

    /**
     * Also used as the file name on save, and it must be at least 1 for load to accept the record.
     */
    public int id;
    public Kind kind = Kind.PLAYER;
    public State state = State.OPEN;
    public Priority priority = Priority.NORMAL;
    /**
     * Zero means no link. Grouping in the store only follows positive values.
     */
    public int linkedCaseId = 0;
    public long claimedAt = 0L;
    public long resolvedAt = 0L;
    public String punishmentType = "";
    public String punishmentDetail = "";
    public boolean hasSnapshot = false;
    public String snapshotWorld = "";
    public double snapshotX, snapshotY, snapshotZ;
    /**
     * A null UUID is saved as an empty string and read back as null through parseUuid.
     */
    public UUID reporter, target, handler;
    public String reporterName = "", targetName = "", handlerName = "";
    public String reason = "", description = "";
    /**
     * updatedAt is initialised from createdAt, so a new case starts with both timestamps equal.
     */
    public long createdAt = System.currentTimeMillis(), updatedAt = createdAt;
    public boolean punishmentRecorded = false, rewardApproved = false, rewardClaimed = false, testCase = false;
    public boolean reopenRequested = false, seniorOnly = false, awaitingInfo = false;
    public long lastOverdueAlertAt = 0L;
    public int earnedCarePoints = 0;
    /** -1 means the count was not stored with the case. */
    public int rewardCommandCount = -1;
    public long rewardClaimedAt = 0L;
    /** Advanced whenever a staff reply is recorded on the case. */
    public long staffReplySequence = 0L;
    /** Highest staff reply sequence the reporter has read from the inbox. */
    public long reporterSeenStaffReplySequence = 0L;
    /**
     * These lists are final, so load fills them with addAll rather than replacing them.
     */
    public final List<String> evidence = new ArrayList<>();
    public final List<String> evidenceLinks = new ArrayList<>();
    public final List<String> notes = new ArrayList<>();
    public final List<String> replies = new ArrayList<>();
    public final List<String> audit = new ArrayList<>();

    public boolean active() { return state == State.OPEN || state == State.REVIEWING; }
    /**
     * The ternary binds last, so a bug needs RESOLVED while a player case needs CONFIRMED plus a
     * recorded punishment. Test cases and already-claimed rewards never qualify.
     */
    public boolean canReward() { return !testCase && !rewardClaimed
            && (kind == Kind.BUG ? state == State.RESOLVED : state == State.CONFIRMED && punishmentRecorded); }
    /**
     * Compares the staff reply counter with the reporter's read marker. Both counters are kept in
     * step by the two methods below.
     */
    public boolean hasUnreadStaffReplies() { return ReplyInbox.hasUnread(staffReplySequence, reporterSeenStaffReplySequence); }
    public void recordStaffReply() {
        staffReplySequence = ReplyInbox.recordStaffReply(staffReplySequence);
    }
    public void markStaffRepliesRead() { reporterSeenStaffReplySequence = ReplyInbox.markRead(staffReplySequence); }
    public String identifier() { return "#" + id; }

    /**
     * Each entry reads "millis | who | what", with who cut to 32 and what cut to 240 sanitized
     * characters. Only the newest 80 entries are kept, the oldest being dropped first. Every entry
     * also refreshes updatedAt.
     */
    public void log(String who, String what) {
        audit.add(System.currentTimeMillis() + " | " + safe(who, 32) + " | " + safe(what, 240));
        while (audit.size() > 80) audit.removeFirst();
        updatedAt = System.currentTimeMillis();
    }

    /**
     * Turns CR, LF, other control characters and the section sign into spaces. It then strips
     * ampersand formatting codes case-insensitively, trims, and truncates to the limit. For
     * example, "&cHi\nthere" becomes "Hi there". Null yields "".
     */
    public static String safe(String text, int limit) {
        if (text == null) return "";
        String clean = text.replaceAll("[\\r\\n\\p{Cntrl}§]", " ").replaceAll("(?i)&[0-9a-fk-or]", "").trim();
        return clean.length() > limit ? clean.substring(0, limit) : clean;
    }


    /**
     * Null, empty or malformed text yields null instead of an exception, so one bad field does not
     * abort the whole load.
     */
    public static UUID parseUuid(String value) {
        try { return value == null || value.isEmpty() ? null : UUID.fromString(value); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    private static String uuid(UUID id) { return id == null ? "" : id.toString(); }

    /**
     * The whole record is written to a temporary file first, so the destination file is only
     * replaced once a complete file exists.
     */
    public void save(File folder) throws IOException {
        File destination = new File(folder, id + ".yml");
        File temp = new File(folder, id + ".yml.tmp");
        YamlConfiguration y = new YamlConfiguration();
        y.set("id", id); y.set("kind", kind.name()); y.set("state", state.name());
        y.set("priority", priority.name()); y.set("linked-case", linkedCaseId); y.set("claimed-at", claimedAt); y.set("resolved-at", resolvedAt);
        y.set("punishment-type", punishmentType); y.set("punishment-detail", punishmentDetail);
        y.set("snapshot.available", hasSnapshot); y.set("snapshot.world", snapshotWorld);
        y.set("snapshot.x", snapshotX); y.set("snapshot.y", snapshotY); y.set("snapshot.z", snapshotZ);
        y.set("reporter", uuid(reporter)); y.set("target", uuid(target)); y.set("handler", uuid(handler));
        y.set("reporter-name", reporterName); y.set("target-name", targetName); y.set("handler-name", handlerName);
        y.set("reason", reason); y.set("description", description);
        y.set("created-at", createdAt); y.set("updated-at", updatedAt);
        y.set("punishment-recorded", punishmentRecorded); y.set("reward-approved", rewardApproved);
        y.set("reward-claimed", rewardClaimed); y.set("earned-care-points", earnedCarePoints);
        y.set("reward-claimed-at", rewardClaimedAt); y.set("reward-command-count", rewardCommandCount); y.set("test-case", testCase); y.set("reopen-requested", reopenRequested); y.set("senior-only", seniorOnly); y.set("awaiting-info", awaitingInfo); y.set("last-overdue-alert-at", lastOverdueAlertAt); y.set("staff-reply-sequence", staffReplySequence); y.set("reporter-seen-staff-reply-sequence", reporterSeenStaffReplySequence); y.set("evidence", evidence); y.set("evidence-links", evidenceLinks);
        y.set("notes", notes); y.set("replies", replies); y.set("audit", audit);
        y.save(temp);
        // An atomic replace means readers see either the old file or the new one, never a partly
        // written one.
        try { Files.move(temp.toPath(), destination.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException ignored) {
            // On file systems without atomic moves, it falls back to a plain replacing move.
            Files.move(temp.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING); }
    }

    public static CaseFile load(File path) throws Exception {
        YamlConfiguration y = YamlConfiguration.loadConfiguration(path);
        CaseFile c = new CaseFile();
        // An unknown kind or state name throws from valueOf and fails the load, whereas an unknown
        // priority below falls back to NORMAL.
        c.id = y.getInt("id"); c.kind = Kind.valueOf(y.getString("kind", "PLAYER")); c.state = State.valueOf(y.getString("state", "OPEN"));
        try { c.priority = Priority.valueOf(y.getString("priority", "NORMAL")); } catch (IllegalArgumentException ex) { c.priority = Priority.NORMAL; }
        c.linkedCaseId = y.getInt("linked-case", 0); c.claimedAt = y.getLong("claimed-at", 0L); c.resolvedAt = y.getLong("resolved-at", 0L);
        c.punishmentType = y.getString("punishment-type", ""); c.punishmentDetail = y.getString("punishment-detail", "");
        c.hasSnapshot = y.getBoolean("snapshot.available", false); c.snapshotWorld = y.getString("snapshot.world", "");
        c.snapshotX = y.getDouble("snapshot.x"); c.snapshotY = y.getDouble("snapshot.y"); c.snapshotZ = y.getDouble("snapshot.z");
        c.reporter = parseUuid(y.getString("reporter")); c.target = parseUuid(y.getString("target")); c.handler = parseUuid(y.getString("handler"));
        c.reporterName = y.getString("reporter-name", ""); c.targetName = y.getString("target-name", ""); c.handlerName = y.getString("handler-name", "");
        c.reason = y.getString("reason", ""); c.description = y.getString("description", "");
        // Older records without updated-at take createdAt.
        c.createdAt = y.getLong("created-at"); c.updatedAt = y.getLong("updated-at", c.createdAt);
        c.punishmentRecorded = y.getBoolean("punishment-recorded"); c.rewardApproved = y.getBoolean("reward-approved");
        // A claimed reward without a stored claim time borrows updatedAt, and an unclaimed one
        // gets 0. The reward command count defaults to -1.
        c.rewardClaimed = y.getBoolean("reward-claimed"); c.earnedCarePoints = y.getInt("earned-care-points", 0); c.rewardClaimedAt = y.getLong("reward-claimed-at", c.rewardClaimed ? c.updatedAt : 0L); c.rewardCommandCount = y.getInt("reward-command-count", -1);
        c.testCase = y.getBoolean("test-case"); c.reopenRequested = y.getBoolean("reopen-requested");
        // Both counters are forced non-negative, and the seen marker may not exceed the reply
        // counter. For example, a stored sequence of 5 with a seen value of 9 loads as seen 5, and
        // a negative sequence loads as 0.
        c.seniorOnly = y.getBoolean("senior-only", false); c.awaitingInfo = y.getBoolean("awaiting-info", false); c.lastOverdueAlertAt = y.getLong("last-overdue-alert-at", 0L); c.staffReplySequence = Math.max(0L, y.getLong("staff-reply-sequence", 0L)); c.reporterSeenStaffReplySequence = Math.max(0L, Math.min(c.staffReplySequence, y.getLong("reporter-seen-staff-reply-sequence", 0L)));
        c.evidence.addAll(y.getStringList("evidence")); c.evidenceLinks.addAll(y.getStringList("evidence-links"));
        c.notes.addAll(y.getStringList("notes")); c.replies.addAll(y.getStringList("replies")); c.audit.addAll(y.getStringList("audit"));
        // && binds tighter than ||, so only PLAYER cases require a target. The IOException makes
        // the store skip this file.
        if (c.id < 1 || c.reporter == null || c.kind == Kind.PLAYER && c.target == null) throw new IOException("Invalid case data");
        return c;
    }
}
