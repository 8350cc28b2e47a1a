// Stand-in for the host: Minecraft's BlockRotProcessor (keeps each block, or each block in a set, with a chance).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

public class BlockRotProcessor extends StructureProcessor {
	private final Optional<HolderSet<Block>> rottableBlocks;
	private final float integrity;

	public BlockRotProcessor(HolderSet<Block> rottableBlocks, float integrity) {
		this(Optional.of(rottableBlocks), integrity);
	}

	public BlockRotProcessor(Optional<HolderSet<Block>> rottableBlocks, float integrity) {
		this.rottableBlocks = rottableBlocks;
		this.integrity = integrity;
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
			StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
		RandomSource random = settings.getRandom(current.pos());
		boolean rottable = rottableBlocks.map(set -> {
			// Checks current's state, which earlier processors may change; the game checks the
			// original template state.
			for (var holder : set) if (current.state().is(holder.value())) return true;
			return false;
		}).orElse(true);
		return rottable && random.nextFloat() > integrity ? null : current;
	}
}
