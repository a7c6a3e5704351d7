/* Stand-in for PlaceholderAPI's PlaceholderExpansion: answers %identifier_parameter%
   placeholders once registered. */
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    /** The value of one placeholder, or null when this expansion does not know it. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.register(this); }
}
