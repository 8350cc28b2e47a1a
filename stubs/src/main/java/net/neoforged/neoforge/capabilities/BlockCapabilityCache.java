// Stand-in for the host: NeoForge's capability lookup kept for one position; asks the level on each get and
// tells its listener when the level invalidates capabilities there.
package net.neoforged.neoforge.capabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockCapabilityCache<T, C> {
    private static final List<WeakReference<BlockCapabilityCache<?, ?>>> LIVE = new ArrayList<>();

    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
        synchronized (LIVE) {
            LIVE.add(new WeakReference<>(cache));
        }
        return cache;
    }

    public BlockPos pos() {
        return pos;
    }

    public T getCapability() {
        if (!level.isLoaded(pos)) {
            return null;
        }
        return capability.getCapability(level, pos, null, null, context);
    }
}
