// Stand-in for the host: Create's joining of neighbouring block entities into multiblocks.
package com.simibubi.create.api.connectivity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class ConnectivityHandler {

	private ConnectivityHandler() {
	}

	/**
	 * Joins the block entity with its neighbours of the same type and main axis into the largest box
	 * that holds it (at most {@code getMaxWidth()} square across, {@code getMaxLength(axis, width)}
	 * long; ties go to the box that starts lowest). Parts of other multiblocks caught in the box are
	 * split off first: what is left of those re-forms on its own.
	 */
	public static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(T be) {
		Level level = be.getLevel();
		if (level == null)
			return;
		Direction.Axis axis = be.getMainConnectionAxis();
		int maxWidth = Math.max(1, be.getMaxWidth());
		BlockPos here = be.getBlockPos();
		BlockPos bestOrigin = here;
		int bestWidth = 1, bestLength = 1;
		for (int width = 1; width <= maxWidth; width++) {
			int maxLength = Math.max(1, be.getMaxLength(axis, width));
			for (int back = maxLength - 1; back >= 0; back--)
				for (int a = width - 1; a >= 0; a--)
					for (int b = width - 1; b >= 0; b--) {
						BlockPos origin = at(here, axis, -back, -a, -b);
						int length = 0;
						while (length < maxLength && layerComplete(be, level, origin, axis, width, length))
							length++;
						if (length > back && width * width * length > bestWidth * bestWidth * bestLength) {
							bestOrigin = origin;
							bestWidth = width;
							bestLength = length;
						}
					}
		}
		T controller = partAt(be.getType(), level, bestOrigin);
		if (controller == null || controller.isController() && controller.getWidth() == bestWidth
				&& controller.getHeight() == bestLength && bestOrigin.equals(be.getController()))
			return;
		List<T> parts = new ArrayList<>();
		for (int along = 0; along < bestLength; along++)
			for (int a = 0; a < bestWidth; a++)
				for (int b = 0; b < bestWidth; b++)
					parts.add(partAt(be.getType(), level, at(bestOrigin, axis, along, a, b)));
		for (T part : parts)
			if (!part.isController() || part.getWidth() > 1 || part.getHeight() > 1)
				splitMulti(part);
		FluidStack fluid = FluidStack.EMPTY;
		for (T part : parts) {
			if (part instanceof FluidTankBlockEntity tank && part != controller) {
				FluidStack held = tank.getTankInventory().getFluid();
				if (fluid.isEmpty())
					fluid = held.copy();
				else if (FluidStack.isSameFluidSameComponents(fluid, held))
					fluid.grow(held.getAmount());
				tank.getTankInventory().setFluid(FluidStack.EMPTY);
			}
			part.setController(bestOrigin);
			part.preventConnectivityUpdate();
		}
		controller.setWidth(bestWidth);
		controller.setHeight(bestLength);
		if (controller instanceof FluidTankBlockEntity tank) {
			tank.applyFluidTankSize(bestWidth * bestWidth * bestLength);
			if (!fluid.isEmpty())
				tank.getTankInventory().fill(fluid, IFluidHandler.FluidAction.EXECUTE);
		}
		for (T part : parts)
			part.notifyMultiUpdated();
	}

	private static BlockPos at(BlockPos origin, Direction.Axis axis, int along, int a, int b) {
		return switch (axis) {
			case X -> origin.offset(along, a, b);
			case Y -> origin.offset(a, along, b);
			case Z -> origin.offset(a, b, along);
		};
	}

	private static <T extends BlockEntity & IMultiBlockEntityContainer> boolean layerComplete(T be, Level level,
			BlockPos origin, Direction.Axis axis, int width, int along) {
		for (int a = 0; a < width; a++)
			for (int b = 0; b < width; b++) {
				T part = partAt(be.getType(), level, at(origin, axis, along, a, b));
				if (part == null || part.getMainConnectionAxis() != axis)
					return false;
			}
		return true;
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
	 * controller, so the parts form again on their own. A tank's fluid is shared out among the
	 * remaining parts, one block's capacity each; what no longer fits is lost.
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
		FluidStack toDistribute = FluidStack.EMPTY;
		if (controllerBE instanceof FluidTankBlockEntity tank) {
			toDistribute = tank.getTankInventory().getFluid().copy();
			tank.getTankInventory().setFluid(FluidStack.EMPTY);
			tank.applyFluidTankSize(1);
		}
		for (int along = 0; along < height; along++) {
			for (int a = 0; a < width; a++) {
				for (int b = 0; b < width; b++) {
					T part = partAt(be.getType(), level, at(origin, axis, along, a, b));
					if (part != null && origin.equals(part.getController())) {
						part.removeController(true);
						if (!toDistribute.isEmpty() && part instanceof FluidTankBlockEntity tank)
							toDistribute.shrink(tank.getTankInventory().fill(toDistribute.copyWithAmount(
									Math.min(toDistribute.getAmount(), FluidTankBlockEntity.getCapacityMultiplier())),
									IFluidHandler.FluidAction.EXECUTE));
					}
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
