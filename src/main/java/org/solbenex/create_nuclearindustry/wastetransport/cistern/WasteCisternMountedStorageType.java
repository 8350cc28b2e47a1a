/*
 * Turns a cistern into its storage form for a contraption: mount snapshots only the controller's
 * tank and breach, and the codec passed to the parent type rebuilds a saved storage.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cistern;

import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WasteCisternMountedStorageType extends MountedFluidStorageType<WasteCisternMountedStorage> {

    public WasteCisternMountedStorageType() {
        super(WasteCisternMountedStorage.CODEC);
    }

    @Nullable
    @Override
    public WasteCisternMountedStorage mount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be) {
        // Only the controller carries the group's storage.
        if (be instanceof WasteCisternBlockEntity cistern && cistern.isController()) {
            return WasteCisternMountedStorage.fromCistern(cistern);
        }
        // Non-controller members and other block entities get no storage, so one storage holds the
        // group's contents.
        return null;
    }
}
