// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_ITEM_PICKUP
}
