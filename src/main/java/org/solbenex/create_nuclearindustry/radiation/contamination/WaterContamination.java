package org.solbenex.create_nuclearindustry.radiation.contamination;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.cache.RadiationCaches;

/**
 * Slow, bounded conversion of a contaminated chunk's water into contaminated water. Queued chunks are worked off
 * within a small column budget per level per tick.
 *
 * <p>{@link #convert} is separate from the queue and takes the severity as an argument instead of reading it.
 */
public final class WaterContamination {
    /** Minimum severity at which water is converted. */
    public static final int MIN_SEVERITY = 3;

    /** Per-level queues of packed chunk positions, with weak level keys. */
    private static final Map<Level, LongLinkedOpenHashSet> QUEUES = new WeakHashMap<>();

    private WaterContamination() {
    }

    /** Queue this chunk for conversion if the feature is on. */
    public static void queue(ServerLevel level, ChunkPos pos) {
        // With the feature off or a zero budget nothing is queued, so a later process call finds
        // no queue for this level.
        if (!Config.contaminationEnabled || Config.waterColumnsPerTick <= 0) {
            return;
        }
        // A linked set keeps insertion order and ignores a chunk queued twice, so each chunk is
        // converted once per queueing, oldest first.
        QUEUES.computeIfAbsent(level, l -> new LongLinkedOpenHashSet()).add(pos.toLong());
    }

    public static boolean isQueued(ServerLevel level, ChunkPos pos) {
        LongLinkedOpenHashSet queue = QUEUES.get(level);
        return queue != null && queue.contains(pos.toLong());
    }

    public static int queued(ServerLevel level) {
        LongLinkedOpenHashSet queue = QUEUES.get(level);
        return queue == null ? 0 : queue.size();
    }

    /** Drop every pending chunk on a level. */
    public static void clear(ServerLevel level) {
        // Removing the whole set rather than emptying it also frees the map entry; queue recreates
        // it on demand.
        QUEUES.remove(level);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            process(level, Config.waterColumnsPerTick);
        }
    }

    /** Convert queued chunks until the column budget is spent; each loaded chunk costs 256 columns. */
    public static int process(ServerLevel level, int columnBudget) {
        LongLinkedOpenHashSet queue = QUEUES.get(level);
        int converted = 0;
        int budget = columnBudget;
        // The budget is checked before each chunk, so one chunk can overshoot it: a budget of 100
        // still converts one full chunk of 256 columns.
        while (queue != null && !queue.isEmpty() && budget > 0) {
            // The chunk leaves the queue before it is converted and is not re-added, so each
            // queueing gives one conversion pass.
            long packed = queue.removeFirstLong();
            // Chunks that are not loaded are dropped from the queue without being loaded.
            LevelChunk chunk = Contamination.loaded(level, ChunkPos.getX(packed), ChunkPos.getZ(packed));
            if (chunk == null) {
                continue;
            }
            converted += convert(level, chunk, Contamination.severity(Contamination.read(chunk)), level.random);
            // Only chunks that were converted cost budget; unloaded chunks that were skipped are
            // free.
            budget -= 256;
        }
        return converted;
    }

    /**
     * Convert the exposed water columns of {@code chunk} at a severity-scaled chance. Touches no contamination map
     * entry, whatever value the severity argument carries.
     */
    public static int convert(ServerLevel level, LevelChunk chunk, int severity, RandomSource random) {
        // Below the threshold nothing is rolled, so the random source is not advanced.
        if (severity < MIN_SEVERITY) {
            return 0;
        }
        // Chance grows linearly with severity, e.g. severity 3 at a maximum of 10 converts about
        // 30% of exposed source columns per pass.
        float chance = (float) severity / Contamination.MAX_SEVERITY;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int converted = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // The heightmap gives the first free position above the top blocking block, so
                // this only looks at the surface, never at water under ice or other blocks.
                int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                pos.set(chunk.getPos().getMinBlockX() + x, top, chunk.getPos().getMinBlockZ() + z);
                if (convertColumn(level, pos, chance, random)) {
                    converted++;
                }
            }
        }
        return converted;
    }

    /** Convert one surface position if it is plain source water and the roll succeeds. */
    public static boolean convertColumn(ServerLevel level, BlockPos surface, float chance, RandomSource random) {
        // Only a plain water source converts; flowing water and other fluids are left alone, and
        // the roll is made only for qualifying columns.
        if (level.getBlockState(surface).is(Blocks.WATER)
                && level.getFluidState(surface).isSource()
                && random.nextFloat() < chance) {
            level.setBlock(surface, AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get().defaultBlockState(),
                    Block.UPDATE_CLIENTS);
            // Radiation caches are told about the block change so readings near the new
            // contaminated water are recomputed.
            RadiationCaches.blockChanged(level, surface);
            return true;
        }
        return false;
    }
}
