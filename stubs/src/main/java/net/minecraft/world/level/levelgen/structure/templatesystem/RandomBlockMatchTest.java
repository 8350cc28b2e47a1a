// Stand-in for the host: Minecraft's RandomBlockMatchTest (passes a block with a chance).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class RandomBlockMatchTest extends RuleTest {
	private final Block block;
	private final float probability;

	public RandomBlockMatchTest(Block block, float probability) {
		this.block = block;
		this.probability = probability;
	}

	@Override
	public boolean test(BlockState state, RandomSource random) {
		return state.is(block) && random.nextFloat() < probability;
	}
}
