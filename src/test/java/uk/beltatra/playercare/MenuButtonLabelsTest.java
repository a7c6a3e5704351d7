package uk.beltatra.playercare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuButtonLabelsTest {
    @Test
    void everyMovableControlHasItsOwnEditorLabel() {
        // A missing label only shows as "Control in slot N" in the layout editor.
        for (MenuLayoutCatalog.Screen screen : MenuLayoutCatalog.all())
            assertEquals(screen.controls(), MenuButtonLabels.labeledSlots(screen.key()), screen.key());
        assertEquals(MenuLayoutCatalog.all().size(), MenuButtonLabels.variants().size());
    }
}
