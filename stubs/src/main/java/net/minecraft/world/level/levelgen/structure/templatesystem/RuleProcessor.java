// Stand-in for the host: Minecraft's RuleProcessor (the first passing rule replaces the block).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;

public class RuleProcessor extends StructureProcessor {
	private final List<ProcessorRule> rules;

	public RuleProcessor(List<? extends ProcessorRule> rules) {
		this.rules = List.copyOf(rules);
	}

	@Override
	public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
			StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
		// Seeded from pos.asLong() here, where Minecraft seeds from Mth.getSeed of the position.
		RandomSource random = RandomSource.create(current.pos().asLong());
		var existing = level.getBlockState(current.pos());
		for (ProcessorRule rule : rules) {
			if (rule.test(current.state(), existing, random)) {
				return new StructureTemplate.StructureBlockInfo(current.pos(), rule.getOutputState(), current.nbt());
			}
		}
		return current;
	}
}
