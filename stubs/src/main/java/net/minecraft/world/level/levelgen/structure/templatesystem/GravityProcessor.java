// Stand-in for the host: Minecraft's GravityProcessor (moves each block to the surface height plus an offset).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.Heightmap;

public class GravityProcessor extends StructureProcessor {
	private final Heightmap.Types heightmap;
	private final int offset;

	public GravityProcessor(Heightmap.Types heightmap, int offset) {
		this.heightmap = heightmap;
		this.offset = offset;
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos structureOffset, BlockPos pivot,
			StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
		BlockPos pos = current.pos();
		// Takes the heightmap as given; on server levels the game swaps WG types for live ones.
		int surface = level.getHeight(heightmap, pos.getX(), pos.getZ()) + offset + original.pos().getY();
		return new StructureTemplate.StructureBlockInfo(new BlockPos(pos.getX(), surface, pos.getZ()), current.state(), current.nbt());
	}
}
