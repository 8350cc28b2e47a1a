package org.solbenex.create_nuclearindustry.multiblock;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid capabilities reachable from the six neighbours of one block entity.
 *
 * <p>Each side gets a {@link BlockCapabilityCache}, created on first use. Whether a side is
 * skipped is decided once and decided again after that side's cache reports an invalidation.
 * A change of level drops all caches.
 *
 * <p>Not thread-safe.
 */
public final class NeighbourFluidHandlers {

    private final BlockEntity owner;

    /** Decides, for the block entity at a neighbour position, whether to ignore that side. */
    @Nullable
    private final Predicate<BlockEntity> skip;

    private final BlockCapabilityCache<IFluidHandler, Direction>[] caches = new BlockCapabilityCache[6];

    private final boolean[] skipKnown = new boolean[6];

    private final boolean[] skipped = new boolean[6];

    @Nullable
    private ServerLevel cacheLevel;

    private int lookups;

    public NeighbourFluidHandlers(BlockEntity owner, @Nullable Predicate<BlockEntity> skip) {
        this.owner = owner;
        this.skip = skip;
    }

    /**
     * The fluid handler of the neighbour on the given side of the owner, or {@code null} when
     * the side is skipped, has none, or the owner is removed or not on a server level.
     */
    @Nullable
    public IFluidHandler get(Direction side) {
        if (!(owner.getLevel() instanceof ServerLevel level) || owner.isRemoved()) {
            return null;
        }
        // Caches are bound to one level; a different level object means all sides must be rebuilt.
        if (level != cacheLevel) {
            Arrays.fill(caches, null);
            Arrays.fill(skipKnown, false);
            cacheLevel = level;
        }

        int i = side.ordinal();
        BlockCapabilityCache<IFluidHandler, Direction> cache = caches[i];
        if (cache == null) {
            BlockPos pos = owner.getBlockPos().relative(side);
            // The cache stays valid while the owner is not removed; its invalidation listener
            // clears this side's skip decision so it is decided again.
            cache = BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK, level, pos,
                    side.getOpposite(),
                    () -> !owner.isRemoved(),
                    () -> skipKnown[i] = false);
            caches[i] = cache;
        }

        if (!skipKnown[i]) {
            lookups++;
            BlockPos pos = cache.pos();
            // An unloaded neighbour is never skipped, and no block entity is read from it.
            skipped[i] = skip != null && level.isLoaded(pos)
                    && skip.test(level.getBlockEntity(pos));
            skipKnown[i] = true;
        }

        // The capability is always read, even for a skipped side.
        IFluidHandler handler = cache.getCapability();
        // A skipped side reads as absent.
        return skipped[i] ? null : handler;
    }

    /** Observability: how often a side's skip decision was evaluated. */
    public int lookups() {
        return lookups;
    }
}
