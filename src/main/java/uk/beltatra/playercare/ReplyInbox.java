/*
 * Tracks unread staff replies with received and seen counters. The count stops rising at
 * Long.MAX_VALUE, and negative values count as zero.
 */
package uk.beltatra.playercare;

final class ReplyInbox {
    private ReplyInbox() {}

    static long recordStaffReply(long count) {
        if (count < 0) count = 0;
        return count == Long.MAX_VALUE ? Long.MAX_VALUE : count + 1;
    }

    static boolean hasUnread(long received, long seen) {
        return received > Math.max(0, seen);
    }

    static long markRead(long received) {
        return Math.max(0, received);
    }
}
