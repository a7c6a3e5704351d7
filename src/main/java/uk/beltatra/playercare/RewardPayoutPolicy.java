/*
 * Decides how rewards are paid: OFF, CREDITS, COMMANDS or BOTH.
 */
package uk.beltatra.playercare;

final class RewardPayoutPolicy {
    private RewardPayoutPolicy() {}

    /**
     * A known mode name wins after trimming and upper-casing. Null, AUTO or any other text falls
     * back to the two legacy flags.
     */
    static String resolve(String configured, boolean legacyCredits, boolean legacyCommands) {
        String mode = configured == null ? "AUTO" : configured.trim().toUpperCase(java.util.Locale.ROOT);
        if (mode.equals("OFF") || mode.equals("CREDITS") || mode.equals("COMMANDS") || mode.equals("BOTH")) return mode;
        if (legacyCredits && legacyCommands) return "BOTH";
        if (legacyCredits) return "CREDITS";
        if (legacyCommands) return "COMMANDS";
        return "OFF";
    }

    static boolean usesCredits(String mode) { return mode.equals("CREDITS") || mode.equals("BOTH"); }
    static boolean usesCommands(String mode) { return mode.equals("COMMANDS") || mode.equals("BOTH"); }

    /**
     * Earned plus promised must stay within the limit, tested as a subtraction. With a limit of
     * 100 and 70 earned, 30 fits and 31 does not.
     */
    static boolean fullCreditFits(int promised, int earnedLast24Hours, int dailyLimit) {
        if (promised <= 0) return true;
        return promised <= dailyLimit && earnedLast24Hours >= 0 && earnedLast24Hours <= dailyLimit - promised;
    }
}
