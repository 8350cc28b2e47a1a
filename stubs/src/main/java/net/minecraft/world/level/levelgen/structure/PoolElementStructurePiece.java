// Stand-in for the host: Minecraft's PoolElementStructurePiece (a jigsaw pool element placed at a position).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
	private final StructurePoolElement element;
	private final BlockPos position;

	/**
	 * Rotation is dropped; Minecraft's piece keeps it.
	 */
	public PoolElementStructurePiece(StructurePoolElement element, BlockPos position, Rotation rotation, int genDepth, BoundingBox box) {
		super(genDepth, box);
		this.element = element;
		this.position = position;
	}

	public StructurePoolElement getElement() {
		return element;
	}

	public BlockPos getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "PoolElementStructurePiece<" + element + " at " + position + ">";
	}
}
