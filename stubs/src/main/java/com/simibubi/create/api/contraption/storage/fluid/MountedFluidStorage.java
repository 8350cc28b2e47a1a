// Stand-in for the host: Create's fluid storage mounted on a contraption.
package com.simibubi.create.api.contraption.storage.fluid;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.simibubi.create.api.contraption.storage.MountedStorageTypeCodecs;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public abstract class MountedFluidStorage implements IFluidHandler {

	public static final Codec<MountedFluidStorage> CODEC = MountedStorageTypeCodecs.dispatch(
			CreateBuiltInRegistries.MOUNTED_FLUID_STORAGE_TYPE, storage -> storage.type, type -> type.codec);

	public final MountedFluidStorageType<? extends MountedFluidStorage> type;

	protected MountedFluidStorage(MountedFluidStorageType<?> type) {
		this.type = type;
	}

	public abstract void unmount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be);
}
