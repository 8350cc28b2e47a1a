package org.solbenex.create_nuclearindustry.multiblock;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Per-level spatial index of multiblock controllers.
 *
 * <p>Each controller is recorded with the bounds returned by
 * {@link MultiblockController#interestBounds()} and indexed under every chunk those bounds
 * span, plus its own chunk. Position queries look only at the controllers indexed under the
 * queried chunk; area queries walk the recorded entries.
 *
 * <p>Only server-side levels are indexed. Queries re-check that a controller is not removed and
 * still belongs to the queried level, and drop the stale entries they meet.
 *
 * <p>Not thread-safe; confine all access to the server thread.
 */
public final class MultiblockRegistry {

    /** One index per level; keys vanish when the level does. */
    private static final Map<Level, LevelIndex> LEVELS = new WeakHashMap<>();

    /** The indexed controllers of one level. */
    private static final class LevelIndex {
        /** controller position -> controller registered there. */
        private final Map<BlockPos, MultiblockController> byPos = new HashMap<>();
        /** controller -> recorded bounds + the chunks it touches, for removal bookkeeping. */
        private final Map<MultiblockController, Entry> entries = new IdentityHashMap<>();
        /** chunk -> every controller whose recorded bounds or own position touch it. */
        private final Long2ObjectMap<Set<MultiblockController>> byChunk = new Long2ObjectOpenHashMap<>();

        private void add(MultiblockController controller) {
            // Re-registering at an occupied position evicts the old controller's chunk entries, so
            // one position never stays indexed under two controllers.
            MultiblockController previous = byPos.put(controller.getBlockPos().immutable(), controller);
            if (previous != null && previous != controller) {
                removeFromChunks(previous);
            }
            // Clears this controller's own earlier entry first, so a repeat add never leaves it
            // under chunks its new bounds no longer touch.
            removeFromChunks(controller);
            // Counts every bounds read; add is the only place bounds are read into the index.
            MultiblockRegistry.boundsReads++;
            BoundingBox bounds = controller.interestBounds();
            long[] chunks = chunksTouched(bounds, controller.getBlockPos());
            entries.put(controller, new Entry(bounds, chunks));
            for (long chunk : chunks) {
                byChunk.computeIfAbsent(chunk, c -> new LinkedHashSet<>()).add(controller);
            }
        }

        private void remove(MultiblockController controller) {
            // The two-argument remove only drops the mapping if it still points at this
            // controller, so removing a controller that was replaced at its position leaves the
            // replacement alone.
            byPos.remove(controller.getBlockPos(), controller);
            removeFromChunks(controller);
        }

        /**
         * Also drops chunk sets that become empty, so the chunk map never holds empty sets.
         */
        private void removeFromChunks(MultiblockController controller) {
            Entry entry = entries.remove(controller);
            if (entry == null) {
                return;
            }
            for (long chunk : entry.chunks) {
                Set<MultiblockController> set = byChunk.get(chunk);
                if (set != null) {
                    set.remove(controller);
                    if (set.isEmpty()) {
                        byChunk.remove(chunk);
                    }
                }
            }
        }

        /**
         * Every chunk the bounds span, plus the controller's own chunk when it lies outside
         * them, so the controller is also found from its own position.
         */
        private static long[] chunksTouched(BoundingBox bounds, BlockPos controller) {
            int minX = SectionPos.blockToSectionCoord(bounds.minX());
            int maxX = SectionPos.blockToSectionCoord(bounds.maxX());
            int minZ = SectionPos.blockToSectionCoord(bounds.minZ());
            int maxZ = SectionPos.blockToSectionCoord(bounds.maxZ());
            int ownX = SectionPos.blockToSectionCoord(controller.getX());
            int ownZ = SectionPos.blockToSectionCoord(controller.getZ());
            // The own chunk only needs a separate slot when it lies outside the bounds' chunk
            // rectangle.
            boolean ownInside = ownX >= minX && ownX <= maxX && ownZ >= minZ && ownZ <= maxZ;

            // Rectangle of chunks plus an optional own chunk. Example: bounds over block x 0..20
            // and z 0..15 give chunk x 0..1 and z 0..0, 2 chunks, or 3 when the controller sits in
            // another chunk.
            long[] chunks = new long[(maxX - minX + 1) * (maxZ - minZ + 1) + (ownInside ? 0 : 1)];
            int i = 0;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    chunks[i++] = ChunkPos.asLong(x, z);
                }
            }
            if (!ownInside) {
                chunks[i] = ChunkPos.asLong(ownX, ownZ);
            }
            return chunks;
        }
    }

    /** What the index remembers about one controller. */
    private record Entry(BoundingBox bounds, long[] chunks) {}

    /** How often a controller's bounds were read into the index. */
    private static long boundsReads;

    private static int lastUnloadVisited;

    private MultiblockRegistry() {}

    /**
     * Client-side or levelless controllers are ignored, so the index holds server levels only.
     */
    public static void register(MultiblockController controller) {
        Level level = controller.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        // Creates the level's index on first registration.
        index(level).add(controller);
    }

    public static void unregister(MultiblockController controller) {
        Level level = controller.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        LevelIndex index = LEVELS.get(level);
        if (index != null) {
            index.remove(controller);
        }
    }

    /** Re-reads the controller's bounds into the index. Call after they were recalculated. */
    public static void reindex(MultiblockController controller) {
        Level level = controller.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        LevelIndex index = LEVELS.get(level);
        // Only reindexes a controller that is already indexed; an unregistered one is not added
        // back.
        if (index != null && index.entries.containsKey(controller)) {
            index.remove(controller);
            index.add(controller);
        }
    }

    /** Drops every registered controller that physically sits in the given chunk. */
    public static void unregisterChunk(Level level, ChunkPos chunk) {
        // Reset even when there is no index, so the counter always reflects this call.
        lastUnloadVisited = 0;
        LevelIndex index = LEVELS.get(level);
        if (index == null) {
            return;
        }
        // Only the controllers indexed under this chunk are visited, not the whole level.
        Set<MultiblockController> candidates = index.byChunk.get(chunk.toLong());
        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        List<MultiblockController> inChunk = null;
        for (MultiblockController controller : candidates) {
            lastUnloadVisited++;
            BlockPos pos = controller.getBlockPos();
            // Controllers whose bounds reach this chunk but which sit elsewhere stay registered.
            if (SectionPos.blockToSectionCoord(pos.getX()) == chunk.x
                    && SectionPos.blockToSectionCoord(pos.getZ()) == chunk.z) {
                if (inChunk == null) {
                    inChunk = new ArrayList<>();
                }
                inChunk.add(controller);
            }
        }
        if (inChunk != null) {
            // Removal happens after the loop because removing changes the set being iterated.
            inChunk.forEach(index::remove);
        }
    }

    /** Whether the level has an index. */
    public static boolean tracks(Level level) {
        return LEVELS.containsKey(level);
    }

    /** Drops the whole per-level index. */
    public static void forget(LevelAccessor level) {
        if (level instanceof Level l) {
            LEVELS.remove(l);
        }
    }

    /**
     * Live controllers whose recorded bounds contain the position.
     *
     * <p>Returns a shared empty list when nothing matches.
     */
    public static List<MultiblockController> affecting(Level level, BlockPos pos) {
        // Client levels never have an index, so they answer empty at once.
        if (level.isClientSide) {
            return List.of();
        }
        LevelIndex index = LEVELS.get(level);
        if (index == null) {
            return List.of();
        }
        // Every controller whose bounds contain pos is indexed under pos's chunk, so this set
        // holds all possible matches.
        Set<MultiblockController> candidates = index.byChunk.get(ChunkPos.asLong(pos));
        if (candidates == null || candidates.isEmpty()) {
            return List.of();
        }
        // Candidates that were removed or left this level are stale and get dropped.
        List<MultiblockController> result = null;
        List<MultiblockController> stale = null;
        for (MultiblockController controller : candidates) {
            if (!isLive(level, controller)) {
                if (stale == null) {
                    stale = new ArrayList<>();
                }
                stale.add(controller);
                continue;
            }
            Entry entry = index.entries.get(controller);
            // The chunk only narrows the search; the exact check is against the recorded bounds,
            // not the current ones.
            if (entry != null && entry.bounds.isInside(pos)) {
                if (result == null) {
                    result = new ArrayList<>(2);
                }
                result.add(controller);
            }
        }
        if (stale != null) {
            // Stale entries are removed after the iteration to avoid changing the set while
            // walking it.
            stale.forEach(index::remove);
        }
        return result == null ? List.of() : result;
    }

    /**
     * Requests structure revalidation from every live controller whose recorded bounds
     * intersect the given area. Stale entries met along the way are dropped.
     *
     * @return how many controllers were flagged.
     */
    public static int areaChanged(Level level, BoundingBox box) {
        if (level.isClientSide) {
            return 0;
        }
        LevelIndex index = LEVELS.get(level);
        if (index == null || index.entries.isEmpty()) {
            return 0;
        }
        List<MultiblockController> hit = null;
        List<MultiblockController> stale = null;
        // Walks every entry of the level, so cost grows with the number of controllers, not with
        // the area size.
        for (Map.Entry<MultiblockController, Entry> entry : index.entries.entrySet()) {
            MultiblockController controller = entry.getKey();
            if (!isLive(level, controller)) {
                if (stale == null) {
                    stale = new ArrayList<>();
                }
                stale.add(controller);
                continue;
            }
            if (entry.getValue().bounds.intersects(box)) {
                if (hit == null) {
                    hit = new ArrayList<>(2);
                }
                hit.add(controller);
            }
        }
        if (stale != null) {
            stale.forEach(index::remove);
        }
        if (hit == null) {
            return 0;
        }
        // Revalidation is requested only after stale removal and the walk, so a callback that
        // registers or unregisters cannot disturb the iteration.
        hit.forEach(controller -> controller.requestStructureRevalidation(null));
        return hit.size();
    }

    public static <C extends MultiblockController> List<C> affecting(Level level,
            BlockPos pos, Class<C> type) {
        // Always a fresh mutable list, unlike the untyped overload.
        List<C> result = new ArrayList<>();
        for (MultiblockController controller : affecting(level, pos)) {
            if (type.isInstance(controller)) {
                result.add(type.cast(controller));
            }
        }
        return result;
    }

    /**
     * Every live controller of the given type in a level. It walks the controllers, not the
     * positions.
     */
    public static <C extends MultiblockController> List<C> all(Level level, Class<C> type) {
        LevelIndex index = LEVELS.get(level);
        if (index == null) {
            return List.of();
        }
        List<C> result = new ArrayList<>();
        for (MultiblockController controller : index.entries.keySet()) {
            if (type.isInstance(controller) && isLive(level, controller)) {
                result.add(type.cast(controller));
            }
        }
        // Stale entries met here are skipped but not removed.
        return Collections.unmodifiableList(result);
    }

    /** The bounds recorded for the controller, or {@code null} when it is not indexed. */
    public static BoundingBox indexedBounds(MultiblockController controller) {
        Level level = controller.getLevel();
        // Reads the recorded bounds, which may differ from current ones until reindex is called.
        LevelIndex index = level == null ? null : LEVELS.get(level);
        Entry entry = index == null ? null : index.entries.get(controller);
        return entry == null ? null : entry.bounds;
    }

    /** Observability: how often controller bounds were read into the index. */
    public static long boundsReads() {
        return boundsReads;
    }

    /** Observability: controllers visited by the most recent chunk unload. */
    public static int lastUnloadVisited() {
        return lastUnloadVisited;
    }

    /** Not removed and still in the queried level. */
    private static boolean isLive(Level level, MultiblockController controller) {
        return !controller.isRemoved() && controller.getLevel() == level;
    }

    private static LevelIndex index(Level level) {
        // The weak map keys the index on the level object, so an unloaded level's index can be
        // reclaimed.
        return LEVELS.computeIfAbsent(level, l -> new LevelIndex());
    }
}
