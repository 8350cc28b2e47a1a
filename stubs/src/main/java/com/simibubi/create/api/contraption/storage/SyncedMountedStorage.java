// Stand-in for the host: Create's mounted storage whose contents are copied to clients when changed.
package com.simibubi.create.api.contraption.storage;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;

public interface SyncedMountedStorage {

	boolean isDirty();

	void markClean();

	void afterSync(Contraption contraption, BlockPos localPos);
}
