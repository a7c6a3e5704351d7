package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Layout rules the editor never exercises: hand-edited menus.yml wishes and refused targets. */
class MenuLayoutCatalogTest {
    private final MenuLayoutCatalog.Screen home = MenuLayoutCatalog.byKey("player-27");

    @Test
    void collidingWishesSwapAndIllegalOnesAreIgnored() {
        // Hand-edited menus.yml: a border (18) and an outside (30) slot are ignored; two wishes for 21
        // are applied in turn, the second mover taking 21 and handing its own slot to the first.
        Map<Integer, Integer> mixed = MenuLayoutCatalog.positions(home, Map.of(4, 18, 13, 30, 15, 21, 20, 21));
        assertEquals(Map.of(4, 4, 11, 11, 13, 13, 15, 20, 20, 21, 22, 22, 23, 23, 24, 24), mixed);
    }

    @Test
    void dynamicAndSideSlotsAreRefusedUnlessAControlLivesThere() {
        MenuLayoutCatalog.Screen shop = MenuLayoutCatalog.byKey("credit-shop-54");
        assertFalse(shop.canMoveTo(22));
        assertTrue(shop.canMoveTo(45));
        assertFalse(shop.canMoveTo(36));
        Map<Integer, Integer> positions = new HashMap<>(MenuLayoutCatalog.defaultPositions(shop));
        assertFalse(MenuLayoutCatalog.swapDestination(shop, positions, 49, 22));
        assertFalse(MenuLayoutCatalog.swapDestination(shop, positions, 22, 50));
        assertEquals(MenuLayoutCatalog.defaultPositions(shop), positions);
    }
}
