// Stand-in for the host: Create's mechanical pump; it turns like a small cogwheel on the axis it faces along.
package com.simibubi.create.content.fluids.pump;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Not an ICogWheel here, unlike Create's pump; RotationPropagator meshes it with small cogwheels
 * as a special case.
 */
public class PumpBlock extends DirectionalKineticBlock implements IBE<PumpBlockEntity> {

	public PumpBlock(Properties properties) {
		super(properties);
	}

	@Override
	public Class<PumpBlockEntity> getBlockEntityClass() {
		return PumpBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends PumpBlockEntity> getBlockEntityType() {
		return AllBlockEntityTypes.MECHANICAL_PUMP.get();
	}
}
