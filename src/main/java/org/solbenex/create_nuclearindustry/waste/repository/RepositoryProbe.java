package org.solbenex.create_nuclearindustry.waste.repository;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.solbenex.create_nuclearindustry.waste.WasteConfig;
import org.solbenex.create_nuclearindustry.waste.WastePackage;
import org.solbenex.create_nuclearindustry.waste.WasteTags;

/**
 * Samples geology around a repository site and caches the result per
 * (dimension, position). The host-rock and fluid terms scan a cube of
 * blocks per site, so results are memoised for
 * {@code WasteConfig.probeCacheTicks} rather than re-sampled on every call.
 * The cache is cleared when the server stops.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class RepositoryProbe {
    /** Cube radius around a site sampled for host-rock composition. */
    public static final int HOST_ROCK_RADIUS = 3;

    /** Cube radius sampled for nearby source fluids. */
    public static final int FLUID_RADIUS = 4;

    /** Cache size per dimension above which expired entries are swept. */
    private static final int SWEEP_THRESHOLD = 4096;

    /**
     * expires is an absolute game time, computed as sampling time plus probeCacheTicks.
     */
    private record Cached(RepositoryQuality.Site site, long expires) {}

    /** Per-dimension site cache; outer map is keyed on the dimension, so no long-key collisions. */
    private static final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Cached>> CACHE = new HashMap<>();

    private RepositoryProbe() {}

    public static RepositoryQuality.Breakdown assess(Level level, BlockPos pos, WastePackage pack) {
        return RepositoryQuality.assess(site(level, pos), pack.form(), WasteConfig.weights, WasteConfig.depthSpan);
    }

    /**
     * Synchronized because the static cache is shared across all dimensions and callers.
     */
    public static synchronized RepositoryQuality.Site site(Level level, BlockPos pos) {
        long now = level.getGameTime();
        Long2ObjectOpenHashMap<Cached> sites = CACHE.computeIfAbsent(
                level.dimension(), dimension -> new Long2ObjectOpenHashMap<>());
        long key = pos.asLong();
        Cached cached = sites.get(key);
        // The cache-tick check re-samples promptly if probeCacheTicks is lowered on a live world.
        if (cached != null && cached.expires() > now
                && cached.expires() - now <= WasteConfig.probeCacheTicks) {
            return cached.site();
        }
        // Expired entries are swept only once a dimension holds more than 4096 entries, so small
        // caches never pay for the sweep.
        if (sites.size() > SWEEP_THRESHOLD) {
            sites.values().removeIf(entry -> entry.expires() <= now);
        }
        RepositoryQuality.Site site = sample(level, pos);
        sites.put(key, new Cached(site, now + WasteConfig.probeCacheTicks));
        return site;
    }

    /** Drops every cached site. */
    public static synchronized void clearCache() {
        CACHE.clear();
    }

    /** Number of cached sites across all dimensions. */
    public static synchronized int cachedSites() {
        int total = 0;
        for (Long2ObjectOpenHashMap<Cached> sites : CACHE.values()) total += sites.size();
        return total;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        clearCache();
    }

    /** Samples geology and backfill around {@code pos}; uncached. */
    public static RepositoryQuality.Site sample(Level level, BlockPos pos) {
        int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ());
        // The surface block itself is at depth 0, and positions above the surface are clamped to
        // 0. For example, surface 64 with pos y 50 gives depth 13.
        int depth = Math.max(0, surface - 1 - pos.getY());
        return new RepositoryQuality.Site(
                depth,
                hostRockFraction(level, pos),
                backfilledFaces(level, pos),
                fluidNearby(level, pos));
    }

    /**
     * Fraction of the natural (non-backfill) blocks in the surrounding cube
     * that are repository host rock. Backfill and packages are excluded from
     * both counts, as is the centre block; with nothing natural left the
     * fraction is 1.
     */
    static double hostRockFraction(Level level, BlockPos pos) {
        int rock = 0;
        int natural = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -HOST_ROCK_RADIUS; dx <= HOST_ROCK_RADIUS; dx++) {
            for (int dy = -HOST_ROCK_RADIUS; dy <= HOST_ROCK_RADIUS; dy++) {
                for (int dz = -HOST_ROCK_RADIUS; dz <= HOST_ROCK_RADIUS; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    at.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    BlockState state = level.getBlockState(at);
                    if (isBackfill(state)) continue;
                    natural++;
                    if (state.is(WasteTags.REPOSITORY_HOST_ROCK)) rock++;
                }
            }
        }
        // For example, 200 host-rock blocks out of 300 natural ones gives about 0.67.
        return natural == 0 ? 1.0 : (double) rock / natural;
    }

    /** How many of the six faces touch engineered backfill or another package. */
    static int backfilledFaces(Level level, BlockPos pos) {
        int faces = 0;
        for (Direction direction : Direction.values()) {
            if (isBackfill(level.getBlockState(pos.relative(direction)))) faces++;
        }
        return faces;
    }

    /** Whether any <em>source</em> fluid sits in the cube; flowing fluid is ignored. */
    static boolean fluidNearby(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -FLUID_RADIUS; dx <= FLUID_RADIUS; dx++) {
            for (int dy = -FLUID_RADIUS; dy <= FLUID_RADIUS; dy++) {
                for (int dz = -FLUID_RADIUS; dz <= FLUID_RADIUS; dz++) {
                    at.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    FluidState fluid = level.getFluidState(at);
                    // Stops at the first source block; only whether any exists matters.
                    if (!fluid.isEmpty() && fluid.isSource()) return true;
                }
            }
        }
        return false;
    }

    private static boolean isBackfill(BlockState state) {
        // Other packages count as backfill, so packed neighbours raise the backfill term and are
        // left out of the host-rock count.
        return state.is(WasteTags.REPOSITORY_BACKFILL) || WastePackage.of(state) != null;
    }
}
