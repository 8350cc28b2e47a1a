// Stand-in for the host: Create's encased fan block entity.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EncasedFanBlockEntity extends KineticBlockEntity {

	public AirCurrent airCurrent;

	public EncasedFanBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		airCurrent = new AirCurrent(this);
	}

	/** While the fan turns, its current is worked out and applied each tick. */
	@Override
	public void tick() {
		super.tick();
		airCurrent.tick();
	}

	/** Air blows out of the front when turning one way, and is pulled in when turning the other. */
	public Direction getAirFlowDirection() {
		float speed = getSpeed();
		if (speed == 0 || !getBlockState().hasProperty(BlockStateProperties.FACING))
			return null;
		Direction facing = getBlockState().getValue(BlockStateProperties.FACING);
		speed = convertToDirection(speed, facing);
		return speed > 0 ? facing : facing.getOpposite();
	}
}
