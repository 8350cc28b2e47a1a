// Stand-in for the host: Minecraft's ProcessorRule (if the block and the spot pass, place the output).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no position predicate or block-entity modifier, unlike Minecraft's ProcessorRule.
 */
public class ProcessorRule {
	private final RuleTest inputPredicate;
	private final RuleTest locPredicate;
	private final BlockState outputState;

	public ProcessorRule(RuleTest inputPredicate, RuleTest locPredicate, BlockState outputState) {
		this.inputPredicate = inputPredicate;
		this.locPredicate = locPredicate;
		this.outputState = outputState;
	}

	public boolean test(BlockState input, BlockState existing, RandomSource random) {
		return inputPredicate.test(input, random) && locPredicate.test(existing, random);
	}

	public BlockState getOutputState() {
		return outputState;
	}
}
