// Stand-in for the host: Create's mechanical piston block entity; its reach is its rod of poles, which it pushes out with its head and the blocks in front of the head.
package com.simibubi.create.content.contraptions.piston;

import java.util.LinkedHashMap;
import java.util.Map;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class MechanicalPistonBlockEntity extends LinearActuatorBlockEntity {

	/** How many blocks in a line in front of the head it pushes. */
	private static final int MAX_PUSHED = 64;

	protected int extensionLength;

	public MechanicalPistonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** The rod: the poles in line behind the piston, up to the pole cap, plus those already out with the head. */
	@Override
	protected void assemble() {
		Direction back = getBlockState().getValue(MechanicalPistonBlock.FACING).getOpposite();
		BlockPos cursor = worldPosition.relative(back);
		extensionLength = 0;
		while (extensionLength < MechanicalPistonBlock.maxAllowedPistonPoles()
				&& PistonExtensionPoleBlock.PlacementHelper.get().matchesAxis(level.getBlockState(cursor), back.getAxis())) {
			extensionLength++;
			cursor = cursor.relative(back);
		}
		extensionLength = Math.min(extensionLength + Math.round(offset), MechanicalPistonBlock.maxAllowedPistonPoles());
		level.setBlock(worldPosition, getBlockState().setValue(MechanicalPistonBlock.STATE, MechanicalPistonBlock.PistonState.MOVING), 3);
	}

	/** The rod (the head at the offset, poles behind it down to the rod's length, the one inside the piston
	 *  unseen) and, going out or when sticky, the blocks in a line in front of the head. */
	@Override
	protected Map<BlockPos, BlockState> collectCarried(boolean extending) {
		Direction facing = getMovementDirection();
		int at = Math.round(offset);
		Map<BlockPos, BlockState> carried = new LinkedHashMap<>();
		BlockState pole = AllBlocks.PISTON_EXTENSION_POLE.get().defaultBlockState().setValue(BlockStateProperties.FACING, facing);
		for (int i = at - extensionLength; i < at; i++)
			carried.put(worldPosition.relative(facing, i), pole);
		carried.put(worldPosition.relative(facing, at),
				AllBlocks.MECHANICAL_PISTON_HEAD.get().defaultBlockState().setValue(BlockStateProperties.FACING, facing));
		if (!extending && !((MechanicalPistonBlock) getBlockState().getBlock()).isSticky())
			return carried;
		// This stub takes only a straight line of blocks up to the first air block, with no check
		// of what may move or what is glued. Create's piston gathers its load with its movement
		// checks, glue included.
		for (int i = at + 1; i <= at + MAX_PUSHED; i++) {
			BlockPos pos = worldPosition.relative(facing, i);
			BlockState state = level.getBlockState(pos);
			if (state.isAir())
				break;
			carried.put(pos, state);
		}
		return carried;
	}

	@Override
	protected void disassemble() {
		level.setBlock(worldPosition, getBlockState().setValue(MechanicalPistonBlock.STATE,
				offset > 0 ? MechanicalPistonBlock.PistonState.EXTENDED : MechanicalPistonBlock.PistonState.RETRACTED), 3);
	}

	@Override
	protected Direction getMovementDirection() {
		return getBlockState().getValue(MechanicalPistonBlock.FACING);
	}

	/** Which way a turn extends the rod follows the facing: against the axis direction, flipped on Z. */
	@Override
	protected float getMovementSpeed() {
		Direction facing = getBlockState().getValue(MechanicalPistonBlock.FACING);
		int sign = facing.getAxisDirection().getStep() * (facing.getAxis() == Direction.Axis.Z ? -1 : 1);
		return -sign * super.getMovementSpeed();
	}

	@Override
	protected int getExtensionRange() {
		return extensionLength;
	}
}
