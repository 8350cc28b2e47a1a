// Stand-in for the host: Create's joining of neighbouring block entities into multiblocks.
package com.simibubi.create.api.connectivity;

import javax.annotation.Nullable;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ConnectivityHandler {

	private ConnectivityHandler() {
	}

	/**
	 * Makes the block entity its own one-block multiblock when it has no controller; joining with
	 * neighbours into larger boxes is not stood in.
	 */
	public static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(T be) {
		if (be.getController() == null || !be.isController() && partAt(be.getType(), be.getLevel(), be.getController()) == null) {
			be.setController(be.getBlockPos());
			be.setWidth(1);
			be.setHeight(1);
			be.notifyMultiUpdated();
		}
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public static <T extends BlockEntity & IMultiBlockEntityContainer> T partAt(BlockEntityType<?> type, BlockGetter level,
			BlockPos pos) {
		if (level == null)
			return null;
		BlockEntity be = level.getBlockEntity(pos);
		if (be != null && be.getType() == type && !be.isRemoved())
			return (T) be;
		return null;
	}

	/**
	 * Breaks up the multiblock the block entity belonged to: every remaining part of it drops its
	 * controller, so the parts form again on their own.
	 */
	public static <T extends BlockEntity & IMultiBlockEntityContainer> void splitMulti(T be) {
		Level level = be.getLevel();
		if (level == null)
			return;
		T controllerBE = be.getControllerBE();
		if (controllerBE == null)
			return;
		BlockPos origin = controllerBE.getBlockPos();
		Direction.Axis axis = controllerBE.getMainConnectionAxis();
		int width = Math.max(1, controllerBE.getWidth());
		int height = Math.max(1, controllerBE.getHeight());
		for (int along = 0; along < height; along++) {
			for (int a = 0; a < width; a++) {
				for (int b = 0; b < width; b++) {
					BlockPos pos = switch (axis) {
						case X -> origin.offset(along, a, b);
						case Y -> origin.offset(a, along, b);
						case Z -> origin.offset(a, b, along);
					};
					T part = partAt(be.getType(), level, pos);
					if (part != null && origin.equals(part.getController()))
						part.removeController(true);
				}
			}
		}
	}

	/** Two positions are connected when both hold parts of the same multiblock. */
	public static boolean isConnected(BlockGetter level, BlockPos pos, BlockPos other) {
		BlockEntity one = level.getBlockEntity(pos);
		BlockEntity two = level.getBlockEntity(other);
		if (!(one instanceof IMultiBlockEntityContainer first) || !(two instanceof IMultiBlockEntityContainer second))
			return false;
		return first.getController() != null && first.getController().equals(second.getController());
	}
}
