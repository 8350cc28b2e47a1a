/*
 * Base block for rocket engine controllers, parameterised by their block entity type. It uses a
 * six-way FACING set from where the placer looks. On the server, any neighbour change asks the
 * block entity to rescan its structure, and comparators read a signal the block entity supplies.
 * Removal is handed to Create's IBE helper, so the block entity is cleared when the block is
 * replaced.
 */
package org.solbenex.create_nuclearindustry.propulsion.block;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.solbenex.create_nuclearindustry.propulsion.blockentity.RocketEngineBlockEntity;

/**
 * The controller of a rocket engine. Its {@link #FACING} is the exhaust direction: the segments
 * and the nozzle follow it in a straight line. A neighbour change asks the engine to check its
 * structure again, and a comparator reads the thrust.
 */
public abstract class RocketEngineBlock<T extends RocketEngineBlockEntity> extends DirectionalBlock implements IBE<T> {

	protected RocketEngineBlock(final BlockBehaviour.Properties properties) {
		super(properties);
		// NORTH is only the registry default, because placement always sets FACING.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		// FACING is the only property, so subclasses that need more must override this and add
		// them.
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		// The exhaust leaves the way the player looks, so the engine is built on ahead of them.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor,
			final BlockPos neighborPos, final boolean movedByPiston) {
		super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
		// A segment or nozzle added or taken away next to the controller is seen on the next tick
		// instead of at the next periodic scan.
		if (!level.isClientSide) {
			// This only flags the engine, through requestScan, and nothing is done if no block
			// entity is present.
			withBlockEntityDo(level, pos, RocketEngineBlockEntity::requestScan);
		}
	}

	@Override
	protected boolean hasAnalogOutputSignal(final BlockState state) {
		// Always true, so comparators always ask getAnalogOutputSignal.
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(final BlockState state, final Level level, final BlockPos pos) {
		final T engine = getBlockEntity(level, pos);
		// A missing block entity reads as 0 instead of throwing.
		return engine == null ? 0 : engine.comparatorSignal();
	}

	@Override
	protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState,
			final boolean movedByPiston) {
		// IBE.onRemove stands in for the superclass removal and drops the block entity only when
		// the block itself changes. A state change on the same block keeps it.
		IBE.onRemove(state, level, pos, newState);
	}
}
