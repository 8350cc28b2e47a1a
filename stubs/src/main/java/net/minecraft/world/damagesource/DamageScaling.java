// Stand-in for the host: Minecraft's DamageScaling.
package net.minecraft.world.damagesource;

public enum DamageScaling {
	/**
	 * Minecraft also has ALWAYS.
	 */
	NEVER, WHEN_CAUSED_BY_LIVING_NON_PLAYER;
}
