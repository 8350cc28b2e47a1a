package org.solbenex.create_nuclearindustry.radiation.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;

/**
 * The resolved radiation source of a block state, cached per state.
 *
 * <p>A solid block uses the radioactivity data of its item. A fluid uses the data of its bucket,
 * scaled by the fluid amount: an amount of 8 counts as the full rate, lower amounts as a fraction.
 * {@link #invalidate} is called when data maps are updated, so a reload drops the cache.
 */
public final class BlockRadioactivity {

    /**
     * One block's contribution: its radiation per second, and whether it comes from a solid block
     * rather than a fluid.
     */
    public record Source(double perSecond, boolean solid) {}

    /** Sentinel for states without a source, since {@link ConcurrentHashMap} cannot hold null values. */
    private static final Source NONE = new Source(0.0, false);

    private static final Map<BlockState, Source> CACHE = new ConcurrentHashMap<>();

    private BlockRadioactivity() {
    }

    /**
     * The state's radiation source, or {@code null} when it has none.
     */
    public static Source of(BlockState state) {
        // Misses are cached too, as NONE, so air and inert states are resolved once per state
        // until invalidate.
        var source = CACHE.computeIfAbsent(state, BlockRadioactivity::compute);
        return source == NONE ? null : source;
    }

    /**
     * Whether the state radiates at all.
     */
    public static boolean emits(BlockState state) {
        return of(state) != null;
    }

    /**
     * Drops the cache.
     */
    public static void invalidate() {
        // Clearing while another thread computes may leave one entry built from old data until the
        // next invalidate.
        CACHE.clear();
    }

    /**
     * Reads the block item's {@code radioactivity} data for solids, or the bucket's for fluids.
     */
    private static Source compute(BlockState state) {
        if (state.isAir()) return NONE;
        var solid = state.getBlock().asItem().builtInRegistryHolder().getData(AllNuclearRadiation.RADIOACTIVITY);
        if (solid != null) {
            // A solid entry with zero or negative rate still stops the fluid lookup, so a
            // waterlogged block with such data never radiates.
            return solid.perSecond() > 0 ? new Source(solid.perSecond(), true) : NONE;
        }
        var fluidState = state.getFluidState();
        if (fluidState.isEmpty()) return NONE;
        var liquid = fluidState.getType().getBucket().builtInRegistryHolder()
                .getData(AllNuclearRadiation.RADIOACTIVITY);
        // A fluid amount of 8 is a full block: a bucket rate of 10 at amount 4 gives 10 * 4 / 8 =
        // 5 per second.
        var perSecond = liquid == null ? 0.0 : liquid.perSecond() * fluidState.getAmount() / 8.0;
        return perSecond > 0 ? new Source(perSecond, false) : NONE;
    }
}
