/*
 * Accepts an evidence link only when it is an https URL of at most 220 characters (counted before
 * trimming) with no user info, explicit port or fragment, and a host that equals an allowed domain
 * or ends with a dot plus it. It returns the trimmed URL, or null otherwise or on any parse error.
 */
package uk.beltatra.playercare;

import java.net.URI;
import java.util.Collection;
import java.util.Locale;

/** Allowlist for evidence URLs; host matching is exact or a true subdomain. */
public final class EvidenceLinks {
    private EvidenceLinks() {}

    public static String validate(String value, Collection<String> allowedHosts) {
        if (value == null || value.isBlank() || value.length() > 220 || allowedHosts == null) return null;
        try {
            String trimmed = value.trim();
            URI uri = new URI(trimmed);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null
                    || uri.getPort() != -1 || uri.getFragment() != null) return null;
            String host = uri.getHost().toLowerCase(Locale.ROOT);
            for (String allowed : allowedHosts) {
                if (allowed == null) continue;
                String domain = allowed.toLowerCase(Locale.ROOT).trim();
                // The dot prefix stops a host such as notexample.com from matching the domain
                // example.com.
                if (!domain.isBlank() && (host.equals(domain) || host.endsWith("." + domain))) return trimmed;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
