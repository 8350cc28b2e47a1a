// Stand-in for the host: Minecraft's RenderShape.
package net.minecraft.world.level.block;

public enum RenderShape {
	/**
	 * There is no ENTITYBLOCK_ANIMATED, which Minecraft has.
	 */
	INVISIBLE, MODEL;
}
