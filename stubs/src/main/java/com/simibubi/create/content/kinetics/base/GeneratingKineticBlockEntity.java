// Stand-in for the host: Create's generating block entity; it sets its own speed from getGeneratedSpeed().
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {

	public GeneratingKineticBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
		super(typeIn, pos, state);
	}

	@Override
	public boolean isSource() {
		return true;
	}

	@Override
	public void initialize() {
		super.initialize();
		if (!hasSource() || getGeneratedSpeed() > getTheoreticalSpeed())
			updateGeneratedRotation();
	}

	/** Takes the generated speed as this block entity's speed and hands it down the blocks coupled to it. */
	public void updateGeneratedRotation() {
		// Unlike Create's version, this stub rebuilds no network and recomputes no stress
		// capacity. It only stores the new speed and hands it on.
		float speed = getGeneratedSpeed();
		float prevSpeed = this.speed;
		if (prevSpeed == speed)
			return;
		this.speed = speed;
		onSpeedChanged(prevSpeed);
		if (level != null && !level.isClientSide)
			com.simibubi.create.content.kinetics.RotationPropagator.handleAdded(level, worldPosition, this);
		sendData();
		setChanged();
	}
}
