// Stand-in for the host: Create's block entity of machines that push a contraption along a line; the offset moves with the speed, no block is moved.
package com.simibubi.create.content.contraptions.piston;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class LinearActuatorBlockEntity extends KineticBlockEntity {

	public float offset;
	public boolean running;
	/** Where a sequenced move ends, -1 with none. */
	private float sequencedOffsetLimit = -1;

	public LinearActuatorBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
		super(typeIn, pos, state);
	}

	protected abstract int getExtensionRange();

	protected boolean isPassive() {
		return false;
	}

	/** Called as the actuator sets off from rest. */
	protected void assemble() {
	}

	/** Blocks a tick, positive outwards: a turn of 512 rpm moves one block a tick. */
	protected float getMovementSpeed() {
		return getSpeed() / 512f;
	}

	/** While turning, the offset moves by the movement speed each tick, within the extension range and not past
	 *  the end of a sequenced move; it stops with the rotation. */
	@Override
	public void tick() {
		super.tick();
		if (level == null || level.isClientSide)
			return;
		float movement = getMovementSpeed();
		if (movement == 0) {
			running = false;
			return;
		}
		if (!running) {
			running = true;
			assemble();
		}
		float next = Mth.clamp(offset + movement, 0, getExtensionRange());
		if (sequencedOffsetLimit >= 0)
			next = movement > 0 ? Math.min(next, sequencedOffsetLimit) : Math.max(next, sequencedOffsetLimit);
		offset = next;
	}

	/** A sequenced move (turn distance) runs its value times the speed in blocks from where it sets off. */
	@Override
	public void onSpeedChanged(float previousSpeed) {
		super.onSpeedChanged(previousSpeed);
		sequencedOffsetLimit = -1;
		float movement = getMovementSpeed();
		if (movement != 0 && sequenceContext != null && sequenceContext.instruction() == SequencerInstructions.TURN_DISTANCE)
			sequencedOffsetLimit = Math.max(0, offset + Math.signum(movement) * (float) (sequenceContext.relativeValue() * Math.abs(getSpeed())));
	}

	@Override
	protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		compound.putBoolean("Running", running);
		compound.putFloat("Offset", offset);
		super.write(compound, registries, clientPacket);
	}

	@Override
	protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		running = compound.getBoolean("Running");
		offset = compound.getFloat("Offset");
		super.read(compound, registries, clientPacket);
	}
}
