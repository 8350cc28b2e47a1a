// Stand-in for the host: Minecraft's FogType.
package net.minecraft.world.level.material;

/**
 * Only NONE; Minecraft also has LAVA, WATER and POWDER_SNOW.
 */
public enum FogType {
	NONE;
}
