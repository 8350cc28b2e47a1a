// Stand-in for the host: Create's storages mounted on one contraption, items and fluids, by local position.
package com.simibubi.create.content.contraptions;

import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageType;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MountedStorageManager {

	private ImmutableMap.Builder<BlockPos, MountedItemStorage> itemsBuilder = ImmutableMap.builder();
	private ImmutableMap.Builder<BlockPos, MountedFluidStorage> fluidsBuilder = ImmutableMap.builder();

	private ImmutableMap<BlockPos, MountedItemStorage> allItemStorages;
	protected MountedItemStorageWrapper allItems;
	protected MountedFluidStorageWrapper fluids;

	public MountedStorageManager() {
	}

	/** Builds the merged views; call after every addBlock. */
	public void initialize() {
		if (allItemStorages != null)
			return;
		this.allItemStorages = itemsBuilder.build();
		this.allItems = new MountedItemStorageWrapper(allItemStorages);
		this.fluids = new MountedFluidStorageWrapper(fluidsBuilder.build());
		this.itemsBuilder = null;
		this.fluidsBuilder = null;
	}

	public boolean isInitialized() {
		return allItemStorages != null;
	}

	private void assertInitialized() {
		if (!isInitialized())
			throw new IllegalStateException("MountedStorageManager is uninitialized");
	}

	public void addBlock(Level level, BlockState state, BlockPos globalPos, BlockPos localPos, @Nullable BlockEntity be) {
		if (isInitialized())
			throw new IllegalStateException("Mounted storages cannot be added after initialization");
		MountedItemStorageType<?> itemType = MountedItemStorageType.REGISTRY.get(state.getBlock());
		if (itemType != null) {
			MountedItemStorage storage = itemType.mount(level, state, globalPos, be);
			if (storage != null)
				itemsBuilder.put(localPos, storage);
		}
		MountedFluidStorageType<?> fluidType = MountedFluidStorageType.REGISTRY.get(state.getBlock());
		if (fluidType != null) {
			MountedFluidStorage storage = fluidType.mount(level, state, globalPos, be);
			if (storage != null)
				fluidsBuilder.put(localPos, storage);
		}
	}

	public Map<BlockPos, MountedItemStorage> getAllItemStorages() {
		assertInitialized();
		return allItemStorages;
	}

	public MountedItemStorageWrapper getAllItems() {
		assertInitialized();
		return allItems;
	}

	public MountedFluidStorageWrapper getFluids() {
		assertInitialized();
		return fluids;
	}
}
