/*
 * Registers how a cask block is mounted: the codec saves the storage, and mount copies a cask
 * block entity into a new storage, returning null for any other block entity.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cask;

import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WasteCaskMountedStorageType extends MountedItemStorageType<WasteCaskMountedStorage> {

    public WasteCaskMountedStorageType() {
        super(WasteCaskMountedStorage.CODEC);
    }

    @Override
    @Nullable
    public WasteCaskMountedStorage mount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be) {
        return be instanceof WasteCaskBlockEntity cask ? WasteCaskMountedStorage.fromCask(cask) : null;
    }
}
