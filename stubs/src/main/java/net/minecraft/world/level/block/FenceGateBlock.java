// Stand-in for the host: Minecraft's FenceGateBlock (a fence gate).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends HorizontalDirectionalBlock {
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public FenceGateBlock(WoodType type, BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(OPEN, false).setValue(POWERED, false));
	}

	/** A 4-pixel bar across the block, on the axis the gate faces along; nothing to bump into when open. */
	@Override
	protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
			net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
		return state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X
				? box(6.0, 0.0, 0.0, 10.0, 16.0, 16.0) : box(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
	}

	/**
	 * Shut, the collision here is the same 16-pixel-high bar as the outline, unlike Minecraft,
	 * where a shut gate collides up to 24 pixels high.
	 */
	@Override
	protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, net.minecraft.world.level.BlockGetter level,
			net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
		return state.getValue(OPEN) ? net.minecraft.world.phys.shapes.Shapes.empty() : getShape(state, level, pos, context);
	}

	/** A click opens or shuts it. */
	@Override
	protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
			net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
		level.setBlock(pos, state.cycle(OPEN), 10);
		return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
	}

	/**
	 * There is no IN_WALL property, unlike Minecraft's gate, which sits lower beside walls.
	 */
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN, POWERED);
	}
}
