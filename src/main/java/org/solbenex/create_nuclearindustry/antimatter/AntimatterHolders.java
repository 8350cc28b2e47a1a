package org.solbenex.create_nuclearindustry.antimatter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.multiblock.MasterProxy;

/**
 * Lookup helpers for {@link AntimatterHolder}s, resolving multiblock parts to their master through
 * {@link MasterProxy}.
 */
public final class AntimatterHolders {
    private AntimatterHolders() {}

    /** The holder at the master of {@code pos} (or at {@code pos} itself if it isn't a part), or null. */
    @Nullable
    public static AntimatterHolder at(BlockGetter level, BlockPos pos) {
        BlockPos at = master(level, pos);
        // Resolving through master() first means every part of a multiblock answers with the
        // single holder at its master.
        return level.getBlockEntity(at) instanceof AntimatterHolder holder ? holder : null;
    }

    /** The position of the multiblock's master that owns {@code pos} (or {@code pos} itself). */
    public static BlockPos master(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A block that is not a MasterProxy is taken as its own master, so a lone holder resolves
        // to its own position.
        return state.getBlock() instanceof MasterProxy proxy ? proxy.masterPos(state, pos) : pos;
    }

    /** Is {@code pos} a multiblock part or a holder? Light check (no master resolution). */
    public static boolean isHolder(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof MasterProxy || level.getBlockEntity(pos) instanceof AntimatterHolder;
    }
}
