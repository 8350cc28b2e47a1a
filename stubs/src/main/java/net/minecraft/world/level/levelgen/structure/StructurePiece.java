// Stand-in for the host: Minecraft's StructurePiece (one placed part of a structure, with its box).
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
	protected BoundingBox boundingBox;
	protected int genDepth;

	protected StructurePiece(int genDepth, BoundingBox boundingBox) {
		this.genDepth = genDepth;
		this.boundingBox = boundingBox;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public int getGenDepth() {
		return genDepth;
	}
}
