/*
 * Decides whether a case's reporter may be rewarded automatically, returning false at the first
 * rule that blocks it. It rejects cases that are already approved or not rewardable, and PLAYER
 * cases that ended in a warning, a kick or an external punishment that is not allowed. It also
 * rejects any case whose reporter was already rewarded on a related case.
 */
package uk.beltatra.playercare;

import java.util.Collection;

final class AutoRewardPolicy {
    private AutoRewardPolicy() {
    }

    static boolean eligible(CaseFile c, Collection<CaseFile> reporterCases,
                            Collection<CaseFile> related, boolean allowExternal) {
        if (c == null || c.reporter == null || c.rewardApproved || !c.canReward()) return false;
        if (c.kind == CaseFile.Kind.PLAYER && ("WARNING".equals(c.punishmentType)
            || "KICK".equals(c.punishmentType)
            || ("EXTERNAL".equals(c.punishmentType) && !allowExternal))) return false;
        for (CaseFile other : related) {
            if (other.id != c.id && c.reporter.equals(other.reporter)
                && (other.rewardApproved || other.rewardClaimed)) return false;
        }
        for (CaseFile other : reporterCases) {
            if (other.id == c.id || other.kind != c.kind
                || (!other.rewardApproved && !other.rewardClaimed)) continue;
            if (c.kind == CaseFile.Kind.PLAYER) {
                // A rewarded PLAYER case with the same target and reason counts as a repeat only
                // within 24 hours: cases created at 09:00 and at 08:30 the next day are 23.5 hours
                // apart, so the newer one is blocked.
                if (c.target != null && c.target.equals(other.target)
                    && c.reason.equalsIgnoreCase(other.reason)
                    && Math.abs(other.createdAt - c.createdAt) < 86_400_000L) return false;
            } else if (!c.description.isBlank()
                && c.description.trim().equalsIgnoreCase(other.description.trim())) return false;
        }
        return true;
    }
}
