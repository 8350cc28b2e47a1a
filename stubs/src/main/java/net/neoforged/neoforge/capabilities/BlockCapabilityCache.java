// Stand-in for the host: NeoForge's capability lookup kept for one position; as in the game, it keeps what it found until the level
// invalidates the capabilities of that position (invalidateCapabilities, a block entity placed or removed, the block changed).
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final ICapabilityInvalidationListener listener;
    private boolean cacheValid;
    private T cachedCap;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.listener = () -> {
            if (!isValid.getAsBoolean()) return false;
            cacheValid = false;
            invalidationListener.run();
            return true;
        };
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
        level.registerCapabilityListener(cache.pos, cache.listener);
        return cache;
    }

    public BlockPos pos() {
        return pos;
    }

    public T getCapability() {
        if (!cacheValid) {
            cachedCap = level.isLoaded(pos) ? capability.getCapability(level, pos, null, null, context) : null;
            cacheValid = true;
        }
        return cachedCap;
    }
}
