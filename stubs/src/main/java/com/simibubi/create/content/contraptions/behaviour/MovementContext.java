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

	/** The item storage mounted at this block, or null; the host's contraptions are always in step, so nothing throws. */
	public MountedItemStorage getItemStorage() {
		return contraption.getStorage().getAllItemStorages().get(localPos);
	}

	public MountedFluidStorage getFluidStorage() {
		return contraption.getStorage().getFluids().storages.get(localPos);
	}
}
