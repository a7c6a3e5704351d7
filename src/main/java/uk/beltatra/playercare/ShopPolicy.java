/*
 * Checks shop offer ids and purchases. An id is 1 to 64 letters, digits, underscores or hyphens. A
 * purchase needs a price from 1 to 1,000,000 that the balance covers, and a limit of zero or less
 * means unlimited.
 */
package uk.beltatra.playercare;

final class ShopPolicy {
    private ShopPolicy() {}

    static boolean validOfferId(String id) {
        return id != null && id.matches("[A-Za-z0-9_-]{1,64}");
    }

    static boolean canPurchase(int balance, int price, int previouslyBought, int maxPerPlayer,
                               int totalSold, int maxStock) {
        return price >= 1 && price <= 1_000_000 && balance >= price
                && previouslyBought >= 0 && totalSold >= 0
                && (maxPerPlayer <= 0 || previouslyBought < maxPerPlayer)
                && (maxStock <= 0 || totalSold < maxStock)
                && previouslyBought < Integer.MAX_VALUE && totalSold < Integer.MAX_VALUE;
    }
}
