/* Stand-in for the Bukkit API's Material: the item and block types the plug-in names, plus a few
   everyday items for shop offers, with their stack sizes. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64, false), WATER(64, false),
    ARROW, BARREL, BARRIER, BELL, BLACK_STAINED_GLASS_PANE, BOOK, BREAD, CHAIN, CHEST, CLOCK, COMMAND_BLOCK,
    COMPARATOR, COMPASS, COOKED_BEEF, COOKIE, CRAFTING_TABLE, CYAN_STAINED_GLASS_PANE, CYAN_WOOL,
    DAYLIGHT_DETECTOR, DIAMOND, DIRT, EMERALD, EMERALD_BLOCK, EXPERIENCE_BOTTLE, GOLD_BLOCK, GOLD_INGOT,
    GOLD_NUGGET, GOLDEN_APPLE, GRASS_BLOCK, GRAY_DYE, GRAY_STAINED_GLASS_PANE, GRAY_WOOL, HEART_OF_THE_SEA,
    HOPPER, IRON_INGOT, KNOWLEDGE_BOOK(1), LECTERN, LIGHT_BLUE_STAINED_GLASS_PANE, LIME_DYE, LIME_WOOL, MAP,
    NAME_TAG, NOTE_BLOCK, OAK_LOG, ORANGE_STAINED_GLASS_PANE, PAINTING, PAPER, PLAYER_HEAD,
    PURPLE_STAINED_GLASS_PANE, PURPLE_WOOL, RECOVERY_COMPASS, RED_DYE, RED_STAINED_GLASS_PANE, RED_WOOL,
    REDSTONE, REDSTONE_TORCH, STICK, STONE, TNT, YELLOW_STAINED_GLASS_PANE, YELLOW_WOOL,
    CHEST_MINECART(1), GRAY_BANNER(16), PURPLE_BANNER(16), ENDER_PEARL(16), IRON_AXE(1), IRON_PICKAXE(1),
    IRON_SWORD(1), SPYGLASS(1), WRITABLE_BOOK(1);

    private final int maxStackSize;
    private final boolean item;

    Material() { this(64, true); }

    Material(int maxStackSize) { this(maxStackSize, true); }

    Material(int maxStackSize, boolean item) {
        this.maxStackSize = maxStackSize;
        this.item = item;
    }

    public int getMaxStackSize() { return maxStackSize; }

    public boolean isItem() { return item; }

    /** Accepts "diamond", "DIAMOND", "minecraft:diamond" or "golden apple"; unknown names give null. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replaceAll("[ -]+", "_");
        for (Material material : values()) if (material.name().equals(key)) return material;
        return null;
    }
}
