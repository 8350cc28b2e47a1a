// Stand-in for the host: Create's sequenced gearshift block entity and its sequence context.
package com.simibubi.create.content.kinetics.transmission.sequencer;

import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SequencedGearshiftBlockEntity extends SplitShaftBlockEntity {

	public SequencedGearshiftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** What a sequenced move asks of the machines it drives: the instruction and its value. */
	public record SequenceContext(SequencerInstructions instruction, double relativeValue) {
	}
}
