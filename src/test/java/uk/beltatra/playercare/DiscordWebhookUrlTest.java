/*
 * Checks the static helpers of DiscordWebhookUrl: which webhook URLs pass validation, how a pasted
 * URL is cleaned of stray characters, and the fixed message each HTTP status code maps to.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DiscordWebhookUrlTest {
    @Test
    void onlyHttpsWebhookUrlsOfDiscordsHostsPassAndPastedFormattingIsStripped() {
        // Accepted URLs use https on discord.com, discordapp.com or the canary and ptb subdomains,
        // with an optional api version segment. Each has a numeric id and a token of letters,
        // digits, underscore, dot and dash.
        for (String url : new String[] {"https://discord.com/api/webhooks/1/a_B.c-9", "https://discordapp.com/api/v10/webhooks/12/t",
                "https://canary.discord.com/api/webhooks/3/t", "https://ptb.discord.com/api/v9/webhooks/4/t"})
            assertTrue(DiscordWebhookUrl.validUrl(url), url);
        // Refused forms are plain http, a host that only starts with discord.com, a non-numeric
        // id, an extra path segment, a query string, an empty token, an empty string and null.
        for (String url : new String[] {"http://discord.com/api/webhooks/1/t", "https://discord.com.evil.io/api/webhooks/1/t",
                "https://discord.com/api/webhooks/x1/t", "https://discord.com/api/webhooks/1/t/extra", "https://discord.com/api/webhooks/1/t?wait=true",
                "https://discord.com/api/webhooks/1/", "", null})
            assertFalse(DiscordWebhookUrl.validUrl(url), url);
        // The cleanup removes a byte-order mark, spaces, quotes, a tab, a non-breaking space, and
        // even a newline and a zero-width space inside the URL, leaving one unbroken address.
        assertEquals("https://discord.com/api/webhooks/1/token", DiscordWebhookUrl.normalizedUrl("\uFEFF \"https://discord.com/api/\nwebhooks/1/to\u200Bken\u00A0'\t"));
        // Null is turned into an empty string rather than passed on.
        assertEquals("", DiscordWebhookUrl.normalizedUrl(null));
    }

    @Test
    void statusCodesReadAsTheDocumentedMessages() {
        // Each listed code gets its own text. 502 gets the unavailable message, and the unlisted
        // 302 gets the generic rejection.
        assertEquals("HTTP 401: Invalid/revoked token or altered URL.", DiscordWebhookUrl.statusDescription(401));
        assertEquals("HTTP 403: Webhook is forbidden. Check Discord permissions.", DiscordWebhookUrl.statusDescription(403));
        assertEquals("HTTP 429: Discord rate limit. Wait before retrying.", DiscordWebhookUrl.statusDescription(429));
        assertEquals("HTTP 400: Invalid request. Check Discord payload/settings.", DiscordWebhookUrl.statusDescription(400));
        assertEquals("HTTP 502: Discord unavailable. Try later.", DiscordWebhookUrl.statusDescription(502));
        assertEquals("HTTP 302: Discord rejected request.", DiscordWebhookUrl.statusDescription(302));
    }
}
