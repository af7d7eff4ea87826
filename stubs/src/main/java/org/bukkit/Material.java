// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

public enum Material {
    AIR(false), STONE, DIRT, COBBLESTONE, OAK_LOG, BREAD, APPLE, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD,
    DIAMOND_SWORD, NETHERITE_SWORD, BEDROCK, WATER(false), LAVA(false), FIRE(false);

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    /** The material of exactly this name, or null when there is none. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
