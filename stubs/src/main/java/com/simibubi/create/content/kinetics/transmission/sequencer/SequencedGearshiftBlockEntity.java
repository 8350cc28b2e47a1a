// Stand-in for the host: Create's sequenced gearshift block entity and its sequence context.
package com.simibubi.create.content.kinetics.transmission.sequencer;

import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SequencedGearshiftBlockEntity extends SplitShaftBlockEntity {

	public SequencedGearshiftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** What a sequenced move asks of the machines it drives: the instruction and its value. */
	public record SequenceContext(SequencerInstructions instruction, double relativeValue) {

		public static SequenceContext fromGearshift(SequencerInstructions instruction, double kineticSpeed, int absoluteValue) {
			return instruction.needsPropagation()
					? new SequenceContext(instruction, kineticSpeed == 0 ? 0 : absoluteValue / kineticSpeed)
					: null;
		}

		public double getEffectiveValue(double speedAtTarget) {
			return Math.abs(relativeValue * speedAtTarget);
		}

		public CompoundTag serializeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.putInt("Mode", instruction.ordinal());
			nbt.putDouble("Value", relativeValue);
			return nbt;
		}

		public static SequenceContext fromNBT(CompoundTag nbt) {
			if (nbt.isEmpty())
				return null;
			return new SequenceContext(SequencerInstructions.values()[nbt.getInt("Mode")], nbt.getDouble("Value"));
		}
	}
}
