// Stand-in for the host: Create's view of several mounted fluid storages as one handler.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.ImmutableMap;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class MountedFluidStorageWrapper implements IFluidHandler {

	public final ImmutableMap<BlockPos, MountedFluidStorage> storages;
	private final List<MountedFluidStorage> handlers;

	public MountedFluidStorageWrapper(ImmutableMap<BlockPos, MountedFluidStorage> storages) {
		this.storages = storages;
		this.handlers = new ArrayList<>(storages.values());
	}

	private int[] locate(int tank) {
		int index = tank;
		for (int i = 0; i < handlers.size(); i++) {
			int tanks = handlers.get(i).getTanks();
			if (index < tanks)
				return new int[] { i, index };
			index -= tanks;
		}
		return null;
	}

	@Override
	public int getTanks() {
		int tanks = 0;
		for (MountedFluidStorage handler : handlers)
			tanks += handler.getTanks();
		return tanks;
	}

	@Override
	public FluidStack getFluidInTank(int tank) {
		int[] at = locate(tank);
		return at == null ? FluidStack.EMPTY : handlers.get(at[0]).getFluidInTank(at[1]);
	}

	@Override
	public int getTankCapacity(int tank) {
		int[] at = locate(tank);
		return at == null ? 0 : handlers.get(at[0]).getTankCapacity(at[1]);
	}

	@Override
	public boolean isFluidValid(int tank, FluidStack stack) {
		int[] at = locate(tank);
		return at != null && handlers.get(at[0]).isFluidValid(at[1], stack);
	}

	/** Fills the handlers in order until the fluid is used up. */
	@Override
	public int fill(FluidStack resource, FluidAction action) {
		if (resource.isEmpty())
			return 0;
		FluidStack remaining = resource.copy();
		int filled = 0;
		for (MountedFluidStorage handler : handlers) {
			int amount = handler.fill(remaining, action);
			filled += amount;
			remaining.shrink(amount);
			if (remaining.isEmpty())
				break;
		}
		return filled;
	}

	@Override
	public FluidStack drain(FluidStack resource, FluidAction action) {
		if (resource.isEmpty())
			return FluidStack.EMPTY;
		FluidStack remaining = resource.copy();
		FluidStack drained = FluidStack.EMPTY;
		for (MountedFluidStorage handler : handlers) {
			FluidStack got = handler.drain(remaining, action);
			if (got.isEmpty())
				continue;
			if (drained.isEmpty())
				drained = got.copy();
			else
				drained.grow(got.getAmount());
			remaining.shrink(got.getAmount());
			if (remaining.isEmpty())
				break;
		}
		return drained;
	}

	@Override
	public FluidStack drain(int maxDrain, FluidAction action) {
		for (MountedFluidStorage handler : handlers) {
			FluidStack got = handler.drain(maxDrain, action);
			if (!got.isEmpty())
				return got;
		}
		return FluidStack.EMPTY;
	}
}
