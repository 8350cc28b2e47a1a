// Stand-in for the host: Create's mounted fluid storage that hands every call to a wrapped handler.
package com.simibubi.create.api.contraption.storage.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public abstract class WrapperMountedFluidStorage<T extends IFluidHandler> extends MountedFluidStorage {

	protected T wrapped;

	protected WrapperMountedFluidStorage(MountedFluidStorageType<?> type, T wrapped) {
		super(type);
		this.wrapped = wrapped;
	}

	@Override
	public int getTanks() {
		return wrapped.getTanks();
	}

	@Override
	public FluidStack getFluidInTank(int tank) {
		return wrapped.getFluidInTank(tank);
	}

	@Override
	public int getTankCapacity(int tank) {
		return wrapped.getTankCapacity(tank);
	}

	@Override
	public boolean isFluidValid(int tank, FluidStack stack) {
		return wrapped.isFluidValid(tank, stack);
	}

	@Override
	public int fill(FluidStack resource, FluidAction action) {
		return wrapped.fill(resource, action);
	}

	@Override
	public FluidStack drain(FluidStack resource, FluidAction action) {
		return wrapped.drain(resource, action);
	}

	@Override
	public FluidStack drain(int maxDrain, FluidAction action) {
		return wrapped.drain(maxDrain, action);
	}
}
