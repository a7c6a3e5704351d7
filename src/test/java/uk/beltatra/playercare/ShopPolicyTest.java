/*
 * Checks ShopPolicy's purchase decision over six int arguments and its check that an offer id can
 * serve as a config key.
 */
package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShopPolicyTest {
    @Test
    void limitsStockPriceAndBalanceDecideAPurchase() {
        assertTrue(ShopPolicy.canPurchase(100, 100, 1, 2, 4, 5));
        assertFalse(ShopPolicy.canPurchase(100, 100, 2, 2, 0, 0));
        assertFalse(ShopPolicy.canPurchase(100, 100, 0, 0, 5, 5));
        assertTrue(ShopPolicy.canPurchase(100, 100, 50, 0, 50, 0));
        // Sets the first value one below the second with every other argument zero, and expects a
        // refusal.
        assertFalse(ShopPolicy.canPurchase(99, 100, 0, 0, 0, 0));
        // Even with the first value far above the second, a second value of 1,000,001 is refused.
        assertFalse(ShopPolicy.canPurchase(2_000_000, 1_000_001, 0, 0, 0, 0));
        // A second value of zero is refused rather than treated as free.
        assertFalse(ShopPolicy.canPurchase(10, 0, 0, 0, 0, 0));
    }

    @Test
    void offerIdsMustBeSafeConfigKeys() {
        assertTrue(ShopPolicy.validOfferId("golden_apple-2"));
        assertFalse(ShopPolicy.validOfferId("golden.apple"));
        // Ids of 65 characters, empty ids and null are all rejected; letters, digits, underscores
        // and hyphens pass, dots do not.
        assertFalse(ShopPolicy.validOfferId("a".repeat(65)) || ShopPolicy.validOfferId("") || ShopPolicy.validOfferId(null));
    }
}
