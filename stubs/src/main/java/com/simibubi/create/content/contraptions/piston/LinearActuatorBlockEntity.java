// Stand-in for the host: Create's block entity of machines that push a contraption along a line; the offset moves with the speed and the blocks it carries, with their block entities' saved data, are set down on whole blocks.
package com.simibubi.create.content.contraptions.piston;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class LinearActuatorBlockEntity extends KineticBlockEntity {

	public float offset;
	public boolean running;
	/** Where a sequenced move ends, -1 with none. */
	private float sequencedOffsetLimit = -1;
	/** The blocks carried while running, by where they stood when it set off, and the whole offset it set off at. */
	private final Map<BlockPos, BlockState> carried = new LinkedHashMap<>();
	/** The saved data of the carried block entities (containers with their cargo), by where they stood. */
	private final Map<BlockPos, CompoundTag> carriedData = new HashMap<>();
	private int assembledAt;
	/** The way it last came to the end of its travel and set its blocks down (1 out, -1 back), 0 when not stopped
	 *  there; it stays put while turning that way and sets off again once its speed changes. */
	private int parkedDirection;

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

	/** Called once it has set its blocks down again. */
	protected void disassemble() {
	}

	/** The way the carried blocks go as the offset grows: down, as a pulley lowers them. */
	protected Direction getMovementDirection() {
		return Direction.DOWN;
	}

	/** The blocks that move with it, by position, as it sets off at a whole offset, outwards or back. */
	protected Map<BlockPos, BlockState> collectCarried(boolean extending) {
		return Map.of();
	}

	/** Blocks a tick, positive outwards: a turn of 512 rpm moves one block a tick. */
	protected float getMovementSpeed() {
		// Not clamped in this stub, so a turn of 512 rpm moves a whole block each tick. Create
		// caps the linear speed at just under half a block a tick.
		return getSpeed() / 512f;
	}

	/** While turning, the offset moves by the movement speed each tick, within the extension range, not past the
	 *  end of a sequenced move and not into a block in the way of what it carries; it lifts its blocks as it sets
	 *  off and, once the rotation stops or it can go no further, sets them down at the nearest whole offset. */
	@Override
	public void tick() {
		super.tick();
		// Moves only on the server in this stub. Create's actuator also advances its offset on the
		// client to animate the move.
		if (level == null || level.isClientSide)
			return;
		float movement = getMovementSpeed();
		if (movement == 0) {
			if (running)
				setDown();
			running = false;
			parkedDirection = 0;
			return;
		}
		if (!running && parkedDirection == (int) Math.signum(movement))
			return;
		if (!running) {
			parkedDirection = 0;
			running = true;
			offset = Math.round(offset);
			assemble();
			assembledAt = Math.round(offset);
			carried.putAll(collectCarried(movement > 0));
			// In this stub the carried blocks leave the world while moving and come back only in
			// setDown, at a whole offset. Create carries them as a contraption entity that moves
			// smoothly between blocks.
			for (BlockPos pos : carried.keySet()) {
				if (pos.equals(worldPosition))
					continue;
				BlockEntity be = level.getBlockEntity(pos);
				if (be != null)
					carriedData.put(pos, be.saveWithFullMetadata(level.registryAccess()));
				// Lifted as moved blocks, so nothing is dropped or spilled on the way out.
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
			}
		}
		float next = Mth.clamp(offset + movement, 0, getExtensionRange());
		if (sequencedOffsetLimit >= 0)
			next = movement > 0 ? Math.min(next, sequencedOffsetLimit) : Math.max(next, sequencedOffsetLimit);
		int reach = movement > 0 ? Mth.ceil(next) : Mth.floor(next);
		if (blocked(reach))
			next = movement > 0 ? Math.max(offset, reach - 1) : Math.min(offset, reach + 1);
		boolean stuck = next == offset;
		offset = next;
		if (stuck) {
			setDown();
			running = false;
			parkedDirection = (int) Math.signum(movement);
		}
	}

	/** Whether a carried block would come into a block of the world at this whole offset. */
	private boolean blocked(int at) {
		for (BlockPos pos : carried.keySet()) {
			BlockPos moved = pos.relative(getMovementDirection(), at - assembledAt);
			if (!moved.equals(worldPosition) && !level.getBlockState(moved).isAir())
				return true;
		}
		return false;
	}

	private void setDown() {
		offset = Math.round(offset);
		for (Map.Entry<BlockPos, BlockState> entry : carried.entrySet()) {
			BlockPos moved = entry.getKey().relative(getMovementDirection(), Math.round(offset) - assembledAt);
			if (moved.equals(worldPosition))
				continue;
			level.setBlock(moved, entry.getValue(), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
			CompoundTag data = carriedData.get(entry.getKey());
			BlockEntity be = data == null ? null : level.getBlockEntity(moved);
			if (be != null) {
				CompoundTag tag = data.copy();
				tag.putInt("x", moved.getX());
				tag.putInt("y", moved.getY());
				tag.putInt("z", moved.getZ());
				be.loadWithComponents(tag, level.registryAccess());
				be.setChanged();
			}
		}
		carried.clear();
		carriedData.clear();
		disassemble();
	}

	/** A sequenced move (turn distance) runs its value times the speed in blocks from where it sets off. */
	@Override
	public void onSpeedChanged(float previousSpeed) {
		super.onSpeedChanged(previousSpeed);
		sequencedOffsetLimit = -1;
		parkedDirection = 0;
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
