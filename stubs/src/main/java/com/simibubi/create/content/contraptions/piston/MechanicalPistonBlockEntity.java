// Stand-in for the host: Create's mechanical piston block entity; its reach is the line of poles behind it.
package com.simibubi.create.content.contraptions.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalPistonBlockEntity extends LinearActuatorBlockEntity {

	protected int extensionLength;

	public MechanicalPistonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** Counts the poles in line behind the piston, up to the pole cap. */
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
