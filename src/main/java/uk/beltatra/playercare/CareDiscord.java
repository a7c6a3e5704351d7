/*
 * Sends case notifications to a Discord webhook and tracks how the last request went. Each case
 * event method checks its own config toggle and hands its text to post. post re-reads
 * discord.enabled and the normalized URL, then sends asynchronously. Completion callbacks record
 * the outcome through updateState in volatile fields that connectionStatus reads. testConnection
 * is the admin-driven variant: it reports back to the player on the server thread and may save a
 * cleaned URL to the config. Senior-only cases are announced without reporter, target or reason.
 */
package uk.beltatra.playercare;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class CareDiscord {
    private final PlayerCarePlugin plugin;
    /**
     * The 4-second connect timeout covers opening a connection; each request also carries its own
     * 8-second overall timeout.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(4)).build();

    /**
     * These outcome fields are written from HTTP completion callbacks and read on other threads,
     * hence volatile. testedUrl ties the outcome to the URL it was measured against.
     */
    private volatile String testedUrl = "";
    private volatile State lastState = State.UNTESTED;
    private volatile String lastDiagnostic = "Not tested";

    enum State { UNTESTED, CONNECTED, REJECTED, NETWORK_ERROR }

    CareDiscord(PlayerCarePlugin plugin) {
        this.plugin = plugin;
    }

    private String configuredUrl() {
        return DiscordWebhookUrl.normalizedUrl(plugin.getConfig().getString("discord.webhook-url", ""));
    }

    String connectionStatus() {
        if (!plugin.getConfig().getBoolean("discord.enabled", false)) return "Disabled (optional)";
        String url = configuredUrl();
        if (!DiscordWebhookUrl.validUrl(url)) return "Invalid or missing URL";
        // After the webhook URL is edited, the stored outcome no longer applies, so the status
        // reads not tested until a request to the new URL completes.
        if (!url.equals(testedUrl)) return "Configured - not tested";
        return switch (lastState) {
            case UNTESTED -> "Configured - not tested";
            case CONNECTED -> "Connected (last request)";
            case REJECTED -> "Rejected: " + lastDiagnostic;
            case NETWORK_ERROR -> "Connection failed";
        };
    }

    boolean isConfigured() {
        return DiscordWebhookUrl.validUrl(configuredUrl());
    }

    boolean hadCopyPasteWhitespace() {
        String stored = plugin.getConfig().getString("discord.webhook-url", "");
        // True only when the saved value differs from its normalized form; testConnection uses the
        // same comparison to decide whether to save a cleaned copy.
        return stored != null && !stored.equals(DiscordWebhookUrl.normalizedUrl(stored));
    }

    void caseCreated(CaseFile c) {
        if (!plugin.getConfig().getBoolean("discord.notify-on-new-case", true)) return;
        if (c.seniorOnly) {
            post("**SENIOR-ONLY CASE #" + c.id + "** needs review. Open in-game with senior permission.");
            return;
        }
        // Bug reports have no target player, so the label Bug stands in for the target name.
        post("**NEW CASE #" + c.id + "** • " + c.kind.name() + " • Priority **" + c.priority.name()
            + "**\nReporter: `" + c.reporterName + "` | Target: `"
            + (c.kind == CaseFile.Kind.BUG ? "Bug" : c.targetName) + "`\nReason: " + c.reason
            + "\nOpen using `/pcstaff case " + c.id + "`");
    }

    void caseEscalated(CaseFile c) {
        if (plugin.getConfig().getBoolean("discord.notify-on-escalate", true)) {
            post("**SENIOR-ONLY CASE #" + c.id + "** requires senior review. Open in-game with /pcstaff case " + c.id);
        }
    }

    void caseOverdue(CaseFile c) {
        if (plugin.getConfig().getBoolean("discord.notify-on-overdue", true)) {
            post("**URGENT CASE #" + c.id + "** remains unclaimed. " + (c.seniorOnly ? "Senior staff only." : "Check /pcstaff."));
        }
    }

    void caseResolved(CaseFile c) {
        if (!plugin.getConfig().getBoolean("discord.notify-on-close", true)) return;
        if (c.seniorOnly) {
            post("**SENIOR-ONLY CASE #" + c.id + " UPDATED**. Review in-game.");
            return;
        }
        post("**CASE #" + c.id + " UPDATED** • " + c.state.name()
            + "\nHandler: `" + (c.handlerName.isBlank() ? "Unassigned" : c.handlerName) + "`");
    }

    void caseAssigned(CaseFile c) {
        // Unlike the other notifications, claim messages default to off.
        if (!plugin.getConfig().getBoolean("discord.notify-on-claim", false)) return;
        if (c.seniorOnly) {
            post("**SENIOR-ONLY CASE #" + c.id + " CLAIMED**. Review in-game.");
            return;
        }
        post("**CASE #" + c.id + " CLAIMED** by `" + c.handlerName + "`");
    }

    private HttpRequest request(String url, String text) {
        // An empty parse list in allowed_mentions stops Discord from pinging anyone named in the
        // text, such as a reason that contains @everyone.
        String json = "{\"content\":\"" + escape(text) + "\",\"allowed_mentions\":{\"parse\":[]}}";
        return HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(8))
            .header("Content-Type", "application/json; charset=utf-8")
            .POST(HttpRequest.BodyPublishers.ofString(json))
            .build();
    }

    private void updateState(String url, HttpResponse<?> response, Throwable error) {
        testedUrl = url;
        // Any 2xx status counts as connected. Other statuses are marked rejected, with a
        // description from DiscordWebhookUrl. An error from the client counts as a network error.
        if (error != null) {
            lastState = State.NETWORK_ERROR;
            lastDiagnostic = "Network error";
        } else if (response.statusCode() >= 200 && response.statusCode() < 300) {
            lastState = State.CONNECTED;
            lastDiagnostic = "Accepted";
        } else {
            lastState = State.REJECTED;
            lastDiagnostic = DiscordWebhookUrl.statusDescription(response.statusCode());
        }
    }

    private void post(String text) {
        // Checked here because each event method tests only its own toggle, not whether Discord is
        // enabled at all.
        if (!plugin.getConfig().getBoolean("discord.enabled", false)) return;
        String url = configuredUrl();
        if (!DiscordWebhookUrl.validUrl(url)) {
            plugin.getLogger().warning("Discord enabled but webhook is missing or malformed. Check /pcadmin > Notifications.");
            return;
        }
        try {
            // The response body is discarded because only the status code matters. The callback
            // may run off the server thread, so it only updates state and logs, and its log lines
            // leave out the URL.
            client.sendAsync(request(url, text), HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> {
                    updateState(url, response, error);
                    if (error != null) plugin.getLogger().warning("Discord request failed (network error). Secret URL not logged.");
                    else if (response.statusCode() < 200 || response.statusCode() >= 300) {
                        plugin.getLogger().warning("Discord request failed: " + DiscordWebhookUrl.statusDescription(response.statusCode()));
                    }
                });
        } catch (Exception e) {
            // Catches failures while building or submitting the request, such as a URL that
            // URI.create rejects, so the exception does not reach the caller.
            plugin.getLogger().warning("Discord request failed before sending. Check URL format.");
        }
    }

    void testConnection(final Player admin) {
        if (!admin.hasPermission("playercare.admin")) return;
        if (!plugin.getConfig().getBoolean("discord.enabled", false)) {
            plugin.msg(admin, "&eDiscord is disabled. Enable Discord Alerts in Notifications first.");
            return;
        }
        String raw = plugin.getConfig().getString("discord.webhook-url", "");
        final String url = DiscordWebhookUrl.normalizedUrl(raw);
        if (!DiscordWebhookUrl.validUrl(url)) {
            plugin.msg(admin, "&cInvalid or missing webhook URL. See docs/DISCORD-SETUP.md.");
            return;
        }
        // If normalization changed the saved text, the cleaned URL is the one tested, and it is
        // written back only after that test succeeds.
        if (!url.equals(raw)) plugin.msg(admin, "&eFound hidden spaces/formatting in the saved URL. Testing a cleaned copy.");
        plugin.msg(admin, "&eSending a private test message to Discord...");
        try {
            client.sendAsync(request(url, "PlayerCare connection test: webhook notifications are working."),
                HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                    updateState(url, response, error);
                    if (error == null && response.statusCode() >= 200 && response.statusCode() < 300 && !url.equals(raw)) {
                        // The cleaned URL is saved even if the admin has logged off, because the
                        // online check comes afterwards.
                        plugin.getConfig().set("discord.webhook-url", url);
                        plugin.saveConfig();
                        plugin.msg(admin, "&aCleaned webhook saved to config.yml automatically.");
                    }
                    if (!admin.isOnline()) return;
                    if (error != null) plugin.msg(admin, "&cDiscord network error. Check server internet/proxy, then retry.");
                    else if (response.statusCode() >= 200 && response.statusCode() < 300) {
                        plugin.msg(admin, "&aConnected! Test message delivered to Discord.");
                    } else plugin.msg(admin, "&c" + DiscordWebhookUrl.statusDescription(response.statusCode())
                        + " &7See docs/DISCORD-SETUP.md");
                }));
        } catch (Exception e) {
            plugin.msg(admin, "&cCould not prepare Discord request. Check the webhook URL.");
        }
    }

    /**
     * Escapes quotes, backslashes and newlines for a JSON string and turns other control
     * characters into spaces.
     */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            // A tab or carriage return becomes a space and a newline becomes \n. Characters from
            // space upward, including non-ASCII, pass through unchanged.
            if (c == '"' || c == '\\') escaped.append('\\').append(c);
            else if (c == '\n') escaped.append("\\n");
            else if (c < 0x20) escaped.append(' ');
            else escaped.append(c);
        }
        return escaped.toString();
    }
}
