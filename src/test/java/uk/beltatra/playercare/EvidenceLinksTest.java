/*
 * Checks EvidenceLinks.validate, which returns the trimmed link when it is a plain https URL on an
 * allowed host or one of its subdomains, and null otherwise.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class EvidenceLinksTest {
    /**
     * The padding and capitals in the host entries show that allowed hosts are trimmed and
     * compared without regard to case.
     */
    static final List<String> HOSTS = List.of("imgur.com", " YouTube.com ");

    @Test
    void onlyPlainHttpsLinksOnAllowedHostsOrTheirSubdomainsPass() {
        // Surrounding spaces are trimmed from the returned link. A subdomain of an allowed host
        // passes.
        assertEquals("https://i.imgur.com/a.png", EvidenceLinks.validate("  https://i.imgur.com/a.png ", HOSTS));
        assertEquals("https://www.youtube.com/watch?v=x", EvidenceLinks.validate("https://www.youtube.com/watch?v=x", HOSTS));
        // Refused forms are plain http, a host that only ends in the allowed name, the allowed
        // name followed by another domain, user info, a port, a fragment, a missing scheme, a
        // space, and an overlong path.
        for (String refused : new String[] {"http://imgur.com/a", "https://badimgur.com/a", "https://imgur.com.evil.net/a",
                "https://user@imgur.com/a", "https://imgur.com:8443/a", "https://imgur.com/a#x", "imgur.com/a", "https://imgur.com/a b",
                "https://imgur.com/" + "a".repeat(203)})
            assertNull(EvidenceLinks.validate(refused, HOSTS), refused);
        // A null host list refuses every link.
        assertNull(EvidenceLinks.validate("https://imgur.com/a", null));
    }
}
