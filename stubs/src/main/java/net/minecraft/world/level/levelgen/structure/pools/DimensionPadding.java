// Stand-in for the host: Minecraft's DimensionPadding (space kept free at the top and bottom of the world).
package net.minecraft.world.level.levelgen.structure.pools;

public record DimensionPadding(int bottom, int top) {
	public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
