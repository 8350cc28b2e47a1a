// Stand-in for the host: Create's gearshift block.
package com.simibubi.create.content.kinetics.transmission;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class GearshiftBlock extends AbstractEncasedShaftBlock implements IBE<GearshiftBlockEntity> {

	/**
	 * Nothing shown here reacts to redstone or reads POWERED; Create's gearshift sets it from
	 * redstone power and then reverses the rotation it passes on.
	 */
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public GearshiftBlock(Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(POWERED);
	}

	@Override
	public Class<GearshiftBlockEntity> getBlockEntityClass() {
		return GearshiftBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends GearshiftBlockEntity> getBlockEntityType() {
		return AllBlockEntityTypes.GEARSHIFT.get();
	}
}
