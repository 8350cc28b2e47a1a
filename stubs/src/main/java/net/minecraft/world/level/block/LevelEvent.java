// Stand-in for the host: Minecraft's level event numbers (only those the mod names).
package net.minecraft.world.level.block;

public class LevelEvent {
	public static final int PARTICLES_DESTROY_BLOCK = 2001;
}
