// Stand-in for the host: Minecraft's BlockAgeProcessor (weathering; the stand-in keeps the blocks as they are).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public class BlockAgeProcessor extends StructureProcessor {
	/**
	 * Mossiness is ignored and every block is returned unchanged, unlike Minecraft, which ages
	 * blocks.
	 */
	public BlockAgeProcessor(float mossiness) {
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
			StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
		return current;
	}
}
