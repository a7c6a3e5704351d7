/* Stand-in for the Bukkit API's Item: an item stack lying in a world. */
package org.bukkit.entity;

public class Item {
}
