// Stand-in for the host: Create's fluid tank block.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Wrenching falls to IWrenchable's default here, which leaves this state as it is because none of
 * the properties it turns are present; Create's tank toggles its windows instead.
 */
public class FluidTankBlock extends Block implements IWrenchable, IBE<FluidTankBlockEntity> {

	public static final BooleanProperty TOP = BooleanProperty.create("top");
	public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");

	/**
	 * The creative flag is ignored here; Create uses it for its creative fluid tank.
	 */
	public FluidTankBlock(Properties properties, boolean creative) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(TOP, true).setValue(BOTTOM, true));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(TOP, BOTTOM);
		super.createBlockStateDefinition(builder);
	}

	/** A tank placed by hand joins the tanks around it at once. */
	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
		if (oldState.getBlock() == state.getBlock() || isMoving)
			return;
		withBlockEntityDo(level, pos, FluidTankBlockEntity::updateConnectivity);
	}

	/** A broken tank leaves its multiblock: the rest splits and re-forms without it. */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		if (state.getBlock() == newState.getBlock() || !(level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank))
			return;
		level.removeBlockEntity(pos);
		ConnectivityHandler.splitMulti(tank);
	}

	@Override
	public Class<FluidTankBlockEntity> getBlockEntityClass() {
		return FluidTankBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends FluidTankBlockEntity> getBlockEntityType() {
		return AllBlockEntityTypes.FLUID_TANK.get();
	}
}
