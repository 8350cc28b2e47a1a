// Stand-in for the host: Minecraft's DoorBlock (a two-high door).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

	public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
		// The type is ignored here; Minecraft uses it for the door's sounds and for whether a hand
		// can open it.
		super(properties);
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
				.setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(HALF, FACING, OPEN, HINGE, POWERED);
	}

	/** Opens or closes both halves of the door at pos. */
	public void setOpen(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level, BlockState state,
			net.minecraft.core.BlockPos pos, boolean open) {
		if (!state.is(this) || state.getValue(OPEN) == open) return;
		level.setBlock(pos, state.setValue(OPEN, open), 10);
		// Sets the other half directly and plays nothing; Minecraft sets one half, lets neighbour
		// shape updates copy OPEN to the other, and plays the door sound and game event.
		net.minecraft.core.BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		BlockState otherState = level.getBlockState(other);
		if (otherState.is(this)) level.setBlock(other, otherState.setValue(OPEN, open), 10);
	}

	/** A 3-pixel panel on the side the door faces from; swung to the hinge side when open. */
	@Override
	protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
			net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
		Direction facing = state.getValue(FACING);
		if (state.getValue(OPEN)) {
			facing = state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise();
		}
		return panel(facing);
	}

	static net.minecraft.world.phys.shapes.VoxelShape panel(Direction facing) {
		return switch (facing) {
			case EAST -> box(0.0, 0.0, 0.0, 3.0, 16.0, 16.0);
			case WEST -> box(13.0, 0.0, 0.0, 16.0, 16.0, 16.0);
			case SOUTH -> box(0.0, 0.0, 0.0, 16.0, 16.0, 3.0);
			default -> box(0.0, 0.0, 13.0, 16.0, 16.0, 16.0);
		};
	}
}
