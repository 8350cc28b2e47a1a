// Stand-in for the host: Create's belt block.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Unlike Create's belt block, this stub defines no slope, part or casing state.
 */
public class BeltBlock extends HorizontalKineticBlock implements IBE<BeltBlockEntity> {

	public BeltBlock(Properties properties) {
		super(properties);
	}

	@Override
	public Class<BeltBlockEntity> getBlockEntityClass() {
		return BeltBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends BeltBlockEntity> getBlockEntityType() {
		return AllBlockEntityTypes.BELT.get();
	}
}
