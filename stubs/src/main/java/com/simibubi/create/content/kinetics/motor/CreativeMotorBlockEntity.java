// Stand-in for the host: Create's creative motor, a generator whose speed is a plain field.
package com.simibubi.create.content.kinetics.motor;

import java.util.List;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {

	public static final int DEFAULT_SPEED = 16;
	public static final int MAX_SPEED = 256;
	/** Stress capacity per RPM, Create's own figure for the creative motor. */
	public static final float STRESS_CAPACITY = 16384;

	public ScrollValueBehaviour generatedSpeed;

	public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);
		generatedSpeed = new ScrollValueBehaviour(Component.literal("Generated speed"), this,
				new CenteredSideValueBoxTransform((state, direction) -> true));
		generatedSpeed.between(-MAX_SPEED, MAX_SPEED);
		generatedSpeed.value = DEFAULT_SPEED;
		generatedSpeed.withCallback(i -> this.updateGeneratedRotation());
		behaviours.add(generatedSpeed);
	}

	@Override
	public float calculateAddedStressCapacity() {
		lastCapacityProvided = STRESS_CAPACITY;
		return STRESS_CAPACITY;
	}

	@Override
	public float getGeneratedSpeed() {
		// Returns the set value as it is; Create's motor first passes it through
		// convertToDirection with the block's facing, so the same setting spins the other way on
		// opposite facings.
		return generatedSpeed == null ? 0 : generatedSpeed.getValue();
	}
}
