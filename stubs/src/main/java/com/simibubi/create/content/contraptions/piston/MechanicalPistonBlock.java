// Stand-in for the host: Create's mechanical piston block.
package com.simibubi.create.content.contraptions.piston;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class MechanicalPistonBlock extends DirectionalKineticBlock implements IBE<MechanicalPistonBlockEntity> {

	public static final EnumProperty<PistonState> STATE = EnumProperty.create("state", PistonState.class);
	/** Which of the two axes across its facing the shaft takes (the first in x, y, z order when true). */
	public static final BooleanProperty AXIS_ALONG_FIRST_COORDINATE = BooleanProperty.create("axis_along_first");
	private static int maxPoles = 64;
	private final boolean sticky;

	public MechanicalPistonBlock(Properties properties, boolean sticky) {
		super(properties);
		this.sticky = sticky;
		registerDefaultState(defaultBlockState().setValue(STATE, PistonState.RETRACTED));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(STATE, AXIS_ALONG_FIRST_COORDINATE);
		super.createBlockStateDefinition(builder);
	}

	@Override
	public Class<MechanicalPistonBlockEntity> getBlockEntityClass() {
		return MechanicalPistonBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends MechanicalPistonBlockEntity> getBlockEntityType() {
		return AllBlockEntityTypes.MECHANICAL_PISTON.get();
	}

	/** The piston takes its shaft from the sides, across the line it pushes along. */
	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		// In this stub every face across the facing takes a shaft, whatever
		// AXIS_ALONG_FIRST_COORDINATE holds. In Create only the two faces on the axis that
		// property picks do.
		return face.getAxis() != state.getValue(FACING).getAxis();
	}

	/** A sticky piston pulls back the blocks in front of its head. */
	public boolean isSticky() {
		return sticky;
	}

	public static int maxAllowedPistonPoles() {
		// Fixed at 64 in this stub, while Create reads this cap from its server config.
		return maxPoles;
	}

	public static boolean isPiston(BlockState state) {
		return state.getBlock() instanceof MechanicalPistonBlock;
	}

	public static boolean isPistonHead(BlockState state) {
		return state.getBlock() instanceof MechanicalPistonHeadBlock;
	}

	public enum PistonState implements StringRepresentable {
		RETRACTED, MOVING, EXTENDED;

		@Override
		public String getSerializedName() {
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}
}
