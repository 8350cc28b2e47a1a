// Stand-in for the host: Create's blaze burner block and its heat levels.
package com.simibubi.create.content.processing.burner;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BlazeBurnerBlock extends Block {

	public static final EnumProperty<HeatLevel> HEAT_LEVEL = EnumProperty.create("blaze", HeatLevel.class);

	public BlazeBurnerBlock(Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(HEAT_LEVEL, HeatLevel.NONE));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(HEAT_LEVEL);
	}

	/**
	 * Feeds the burner: a burner that is not already seething takes one fuel item and lights up
	 * (kindled); the stack is shrunk unless told not to, and nothing changes when simulating.
	 */
	public static InteractionResultHolder<ItemStack> tryInsert(BlockState state, Level world, BlockPos pos, ItemStack stack,
			boolean doNotConsume, boolean forceOverflow, boolean simulate) {
		// Any non-empty stack counts as fuel here, and the level is never raised past KINDLED.
		// Create's burner first checks the item's fuel type, and a blaze cake sends it to
		// SEETHING.
		if (!state.hasProperty(HEAT_LEVEL) || stack.isEmpty())
			return InteractionResultHolder.fail(ItemStack.EMPTY);
		HeatLevel current = state.getValue(HEAT_LEVEL);
		if (current == HeatLevel.SEETHING && !forceOverflow)
			return InteractionResultHolder.fail(ItemStack.EMPTY);
		if (simulate)
			return InteractionResultHolder.success(ItemStack.EMPTY);
		if (current == HeatLevel.NONE || current == HeatLevel.SMOULDERING || current == HeatLevel.FADING)
			world.setBlock(pos, state.setValue(HEAT_LEVEL, HeatLevel.KINDLED), 3);
		if (!doNotConsume)
			stack.shrink(1);
		return InteractionResultHolder.success(ItemStack.EMPTY);
	}

	public static HeatLevel getHeatLevelOf(BlockState blockState) {
		return blockState.hasProperty(HEAT_LEVEL) ? blockState.getValue(HEAT_LEVEL) : HeatLevel.NONE;
	}

	public enum HeatLevel implements StringRepresentable {
		NONE, SMOULDERING, FADING, KINDLED, SEETHING;

		public boolean isAtLeast(HeatLevel heatLevel) {
			return this.ordinal() >= heatLevel.ordinal();
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
