// Stand-in for the host: NeoForge's capability lookup kept for one position; asks the level on each get and
// tells its listener when the level invalidates capabilities there.
package net.neoforged.neoforge.capabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class BlockCapabilityCache<T, C> {
    private static final List<WeakReference<BlockCapabilityCache<?, ?>>> LIVE = new ArrayList<>();

    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.isValid = isValid;
        this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        return create(capability, level, pos, context, () -> true, () -> {});
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
        synchronized (LIVE) {
            LIVE.add(new WeakReference<>(cache));
        }
        return cache;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos pos() {
        return pos;
    }

    public C context() {
        return context;
    }

    public T getCapability() {
        if (!level.isLoaded(pos)) {
            return null;
        }
        return capability.getCapability(level, pos, null, null, context);
    }

    /**
     * Host hook behind {@code Level.invalidateCapabilities(BlockPos)}: tells every live cache at that
     * position of that level whose owner is still valid. Caches whose owner is gone are dropped.
     */
    public static void invalidate(Level level, BlockPos pos) {
        List<BlockCapabilityCache<?, ?>> hit = new ArrayList<>();
        synchronized (LIVE) {
            for (Iterator<WeakReference<BlockCapabilityCache<?, ?>>> it = LIVE.iterator(); it.hasNext(); ) {
                BlockCapabilityCache<?, ?> cache = it.next().get();
                if (cache == null || !cache.isValid.getAsBoolean()) {
                    it.remove();
                } else if (cache.level == level && cache.pos.equals(pos)) {
                    hit.add(cache);
                }
            }
        }
        hit.forEach(cache -> cache.invalidationListener.run());
    }

    /** Host hook: a whole level's caches (e.g. on chunk unload or level unload). */
    public static void invalidateAll(Level level) {
        List<BlockCapabilityCache<?, ?>> hit = new ArrayList<>();
        synchronized (LIVE) {
            for (Iterator<WeakReference<BlockCapabilityCache<?, ?>>> it = LIVE.iterator(); it.hasNext(); ) {
                BlockCapabilityCache<?, ?> cache = it.next().get();
                if (cache == null || !cache.isValid.getAsBoolean()) {
                    it.remove();
                } else if (cache.level == level) {
                    hit.add(cache);
                }
            }
        }
        hit.forEach(cache -> cache.invalidationListener.run());
    }
}
