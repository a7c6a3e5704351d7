/*
 * Validates and describes short ban durations: one to four digits with no leading zero, then a
 * unit of minutes, hours, days or weeks, capped at 365 days. normalized trims and lower-cases the
 * value before checking it, while parse accepts only that exact form. allowed matches a value
 * against the configured options, and friendly turns it into words.
 */
package uk.beltatra.playercare;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** Conservative command syntax: one positive amount and one unit, e.g. 45m or 2w. */
final class BanDuration {
    private BanDuration() {}

    static String normalized(String value) {
        if (value == null) return null;
        String lower = value.trim().toLowerCase(Locale.ROOT);
        if (!lower.matches("[1-9][0-9]{0,3}[mhdw]")) return null;
        return parse(lower) == null ? null : lower;
    }

    static Duration parse(String value) {
        if (value == null || !value.matches("[1-9][0-9]{0,3}[mhdw]")) return null;
        try {
            long count = Long.parseLong(value.substring(0, value.length() - 1));
            Duration duration = switch (value.charAt(value.length() - 1)) {
                case 'm' -> Duration.ofMinutes(count);
                case 'h' -> Duration.ofHours(count);
                case 'd' -> Duration.ofDays(count);
                case 'w' -> Duration.ofDays(count * 7);
                default -> null;
            };
            // The cap rejects 53w (371 days) but accepts 52w (364 days), and 9999m passes because
            // it is under seven days.
            if (duration == null || duration.isNegative()
                || duration.isZero() || duration.compareTo(Duration.ofDays(365)) > 0) return null;
            return duration;
        } catch (RuntimeException invalid) {
            return null;
        }
    }

    static boolean allowed(String duration, List<String> configuredOptions) {
        if (normalized(duration) == null || configuredOptions == null || configuredOptions.isEmpty()) return false;
        for (String option : configuredOptions) {
            // Each option is normalized, but duration is compared as given, so only its trimmed
            // lower-case form can match: 2w matches an option written as ' 2W'.
            if (duration.equals(normalized(option))) return true;
        }
        return false;
    }

    static String friendly(String value) {
        if (normalized(value) == null) return "Invalid";
        String unit = switch (value.charAt(value.length() - 1)) {
            case 'm' -> "minute";
            case 'h' -> "hour";
            case 'd' -> "day";
            case 'w' -> "week";
            default -> "";
        };
        long amount = Long.parseLong(value.substring(0, value.length() - 1));
        return amount + " " + unit + (amount == 1 ? "" : "s");
    }
}
