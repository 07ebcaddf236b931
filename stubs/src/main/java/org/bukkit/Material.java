// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    CLOCK, ENDER_EYE, GRASS_BLOCK, LAVA_BUCKET, NETHER_BRICKS, WATER_BUCKET;

    public static Material matchMaterial(String name) {
        try {
            // Case-sensitive, unlike Bukkit's matchMaterial.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
