// Stand-in for the host: Minecraft's MobCategory.
package net.minecraft.world.entity;

public enum MobCategory {
	/**
	 * Minecraft has more categories, such as AMBIENT and WATER_CREATURE.
	 */
	MONSTER, CREATURE, MISC;
}
