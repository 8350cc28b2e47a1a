// Stand-in for the host: Create's interface of blocks that carry rotation.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Create's interface also declares speed-level and stress-display helpers, which this stub leaves
 * out.
 */
public interface IRotate extends IWrenchable {

	boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

	Direction.Axis getRotationAxis(BlockState state);
}
