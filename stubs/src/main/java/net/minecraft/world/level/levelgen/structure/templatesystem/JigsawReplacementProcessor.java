// Stand-in for the host: Minecraft's JigsawReplacementProcessor (a jigsaw block becomes its final state).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class JigsawReplacementProcessor extends StructureProcessor {
	public static final JigsawReplacementProcessor INSTANCE = new JigsawReplacementProcessor();

	private JigsawReplacementProcessor() {
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
			StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
		if (!current.state().is(Blocks.JIGSAW)) return current;
		// A jigsaw without NBT becomes air here; the game keeps it and logs a warning.
		String finalState = current.nbt() == null ? "minecraft:air" : current.nbt().getString("final_state");
		if (finalState.isEmpty()) finalState = "minecraft:air";
		BlockState state = StructureTemplate.parseBlockState(finalState);
		return state.is(Blocks.STRUCTURE_VOID) ? null : new StructureTemplate.StructureBlockInfo(current.pos(), state, null);
	}
}
