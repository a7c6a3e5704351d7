/*
 * Cleans up a pasted Discord webhook URL, checks it against a fixed pattern of official Discord
 * hosts, an optional API version, a numeric id and a token, and turns the HTTP status of a webhook
 * call into a short message. normalizedUrl should run before validUrl, because the pattern allows
 * no surrounding spaces or quotes.
 */
package uk.beltatra.playercare;

import java.util.regex.Pattern;

/** Discord webhook URL validation and HTTP status mapping. */
final class DiscordWebhookUrl {
    private static final Pattern WEBHOOK = Pattern.compile("https://(?:discord\\.com|discordapp\\.com|canary\\.discord\\.com|ptb\\.discord\\.com)/api/(?:v[0-9]+/)?webhooks/[0-9]+/[A-Za-z0-9_.-]+");

    private DiscordWebhookUrl() {}

    /** Strips whitespace, format characters, byte-order marks and quotes from a pasted URL. */
    static String normalizedUrl(String raw) {
        if (raw == null) return "";
        // Whole code points are filtered rather than chars, so surrogate pairs stay intact. Quotes
        // are removed after the join, so a URL wrapped in quotes collapses to the bare address.
        return raw.codePoints().filter(cp -> !Character.isWhitespace(cp) && !Character.isSpaceChar(cp) && Character.getType(cp) != Character.FORMAT && cp != 0xFEFF)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString().replace("'", "").replace("\"", "");
    }
    static boolean validUrl(String url) { return url != null && WEBHOOK.matcher(url).matches(); }

    static String statusDescription(int status) {
        return switch (status) {
            case 401 -> "HTTP 401: Invalid/revoked token or altered URL.";
            case 403 -> "HTTP 403: Webhook is forbidden. Check Discord permissions.";
            case 404 -> "HTTP 404: Webhook deleted or not found.";
            case 429 -> "HTTP 429: Discord rate limit. Wait before retrying.";
            case 400 -> "HTTP 400: Invalid request. Check Discord payload/settings.";
            default -> status >= 500 ? "HTTP " + status + ": Discord unavailable. Try later." : "HTTP " + status + ": Discord rejected request.";
        };
    }
}
