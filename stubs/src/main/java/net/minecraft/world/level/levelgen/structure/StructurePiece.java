// Stand-in for the host: Minecraft's StructurePiece (one placed part of a structure, with its box).
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
	protected int genDepth;

	/**
	 * The box is dropped here.
	 */
	protected StructurePiece(int genDepth, BoundingBox boundingBox) {
		this.genDepth = genDepth;
	}

	public int getGenDepth() {
		return genDepth;
	}
}
