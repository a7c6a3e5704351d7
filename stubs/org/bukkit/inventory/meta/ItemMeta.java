/* Stand-in for the Bukkit API's ItemMeta: an item's display name, lore and glint. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Boolean glint;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    /**
     * No lore gives an empty list here, unlike Bukkit, which gives null; the list handed back is
     * the stored one, not a copy.
     */
    public List<String> getLore() { return lore == null ? List.of() : lore; }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public void setEnchantmentGlintOverride(Boolean override) { glint = override; }

    public boolean isEmpty() { return displayName == null && lore == null && glint == null; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public boolean equals(Object other) {
        return other instanceof ItemMeta meta && other.getClass() == getClass() && Objects.equals(displayName, meta.displayName)
            && Objects.equals(lore, meta.lore) && Objects.equals(glint, meta.glint);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, glint); }
}
