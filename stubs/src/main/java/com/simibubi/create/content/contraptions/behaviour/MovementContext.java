// Stand-in for the host: Create's context of one moving block of a contraption.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MovementContext {

	public Vec3 position;
	public Level world;
	public BlockPos localPos;
	public Contraption contraption;

	/** The item storage mounted at this block; missing storages throw like an unsynced contraption. */
	public MountedItemStorage getItemStorage() {
		MountedItemStorage storage = contraption.getStorage().getAllItemStorages().get(localPos);
		if (storage == null)
			throw new IllegalStateException("No item storage at " + localPos);
		return storage;
	}

	public MountedFluidStorage getFluidStorage() {
		MountedFluidStorage storage = contraption.getStorage().getFluids().storages.get(localPos);
		if (storage == null)
			throw new IllegalStateException("No fluid storage at " + localPos);
		return storage;
	}
}
