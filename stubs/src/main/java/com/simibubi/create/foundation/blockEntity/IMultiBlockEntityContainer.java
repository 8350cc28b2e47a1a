// Stand-in for the host: Create's interface of block entities that join into one multiblock.
package com.simibubi.create.foundation.blockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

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

	default Direction.Axis getMainAxisOf(BlockEntity be) {
		return Direction.Axis.Y;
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
