// Stand-in for the host: Minecraft's OreConfiguration (which blocks an ore vein replaces, with what, and how big).
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OreConfiguration implements FeatureConfiguration {
	/**
	 * Drops all arguments; Minecraft's keeps targets, size and discard chance.
	 */
	public OreConfiguration(List<TargetBlockState> targetStates, int size, float discardChanceOnAirExposure) {
	}

	public static TargetBlockState target(RuleTest target, BlockState state) {
		return new TargetBlockState();
	}

	public static class TargetBlockState {
		TargetBlockState() {
		}
	}
}
