// Stand-in for the host: Create's interface of block entities that join into one multiblock.
package com.simibubi.create.foundation.blockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IMultiBlockEntityContainer {

	BlockPos getController();

	<T extends BlockEntity & IMultiBlockEntityContainer> T getControllerBE();

	boolean isController();

	void setController(BlockPos pos);

	void removeController(boolean keepContents);

	BlockPos getLastKnownPos();

	void preventConnectivityUpdate();

	void notifyMultiUpdated();

	default void setExtraData(@Nullable Object data) {
	}

	@Nullable
	default Object getExtraData() {
		return null;
	}

	default Object modifyExtraData(Object data) {
		return data;
	}

	Direction.Axis getMainConnectionAxis();

	/** The horizontal axis a block lies along (as a vault's), otherwise upright. */
	default Direction.Axis getMainAxisOf(BlockEntity be) {
		BlockState state = be.getBlockState();
		return state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS) ? state.getValue(BlockStateProperties.HORIZONTAL_AXIS)
				: Direction.Axis.Y;
	}

	int getMaxLength(Direction.Axis longAxis, int width);

	int getMaxWidth();

	int getHeight();

	void setHeight(int height);

	int getWidth();

	void setWidth(int width);

	interface Inventory extends IMultiBlockEntityContainer {

		default boolean hasInventory() {
			return false;
		}
	}

	interface Fluid extends IMultiBlockEntityContainer {
	}
}
