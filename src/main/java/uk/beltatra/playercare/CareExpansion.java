/*
 * Serves PlaceholderAPI placeholders under the playercare prefix, using case counts from
 * plugin.cases. open_cases is a server-wide count of active cases. The other parameters come from
 * a per-player snapshot: reports made, bug reports, reports received, confirmed reports received
 * and the player's own active reports. Each count is cached for 10 seconds to limit repeated
 * scans.
 */
package uk.beltatra.playercare;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/** Read-only reporter statistic placeholders. */
public final class CareExpansion extends PlaceholderExpansion {
    private final PlayerCarePlugin plugin;
    private record MetricSnapshot(long at, long made, long bugs, long received, long confirmed, long reportsOpen) {
    }
    private final Map<UUID, MetricSnapshot> cache = new HashMap<>();
    private long globalUpdatedAt;
    private long globalOpen;

    CareExpansion(PlayerCarePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "playercare";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String parameter) {
        long now = System.currentTimeMillis();
        if (parameter.equalsIgnoreCase("open_cases")) {
            // globalUpdatedAt starts at 0, so the first request always computes the count. A
            // request 9 s later reuses it, and one more than 10 s later recomputes it.
            if (now - globalUpdatedAt > 10_000) {
                globalOpen = plugin.cases.all().stream().filter(CaseFile::active).count();
                globalUpdatedAt = now;
            }
            return String.valueOf(globalOpen);
        }
        // This check comes after open_cases, so that placeholder works without a player. Every
        // other parameter, known or not, yields 0 here.
        if (player == null) return "0";
        UUID id = player.getUniqueId();
        MetricSnapshot value = cache.get(id);
        if (value == null || now - value.at() > 10_000) {
            List<CaseFile> made = plugin.cases.forReporter(id);
            List<CaseFile> received = plugin.cases.forTarget(id);
            value = new MetricSnapshot(now, made.stream().filter(c -> c.kind == CaseFile.Kind.PLAYER).count(),
                made.stream().filter(c -> c.kind == CaseFile.Kind.BUG).count(), received.size(),
                received.stream().filter(c -> c.state == CaseFile.State.CONFIRMED).count(),
                made.stream().filter(CaseFile::active).count());
            // Rather than evicting single entries, the whole cache is dropped once it holds 2,000
            // players.
            if (cache.size() >= 2_000) cache.clear();
            cache.put(id, value);
        }
        return switch (parameter.toLowerCase(Locale.ROOT)) {
            case "reports_made" -> String.valueOf(value.made());
            case "bugs_reported" -> String.valueOf(value.bugs());
            case "reports_received" -> String.valueOf(value.received());
            case "reports_confirmed" -> String.valueOf(value.confirmed());
            case "reports_open" -> String.valueOf(value.reportsOpen());
            // Null tells PlaceholderAPI the parameter is not one of these placeholders.
            default -> null;
        };
    }
}
