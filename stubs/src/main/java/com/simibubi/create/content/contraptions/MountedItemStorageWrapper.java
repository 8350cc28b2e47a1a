// Stand-in for the host: Create's view of several mounted item storages as one handler.
package com.simibubi.create.content.contraptions;

import com.google.common.collect.ImmutableMap;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

public class MountedItemStorageWrapper extends CombinedInvWrapper {

	public MountedItemStorageWrapper(ImmutableMap<BlockPos, MountedItemStorage> storages) {
		super(storages.values().toArray(IItemHandlerModifiable[]::new));
	}
}
