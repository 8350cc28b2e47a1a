// Stand-in for the host: Minecraft's DamageEffects.
package net.minecraft.world.damagesource;

public enum DamageEffects {
	/**
	 * Minecraft also has THORNS, DROWNING, POKING and FREEZING.
	 */
	HURT, BURNING;
}
