/* Stand-in for the Bukkit API's Sound: the sounds the plug-in plays. */
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK
}
