package org.solbenex.create_nuclearindustry.radiation;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A per-level spatial index of {@link RadiationEmitter}s, so a player sample only ever considers the
 * emitters near them — not an ever-growing global list walked in full.
 *
 * <p>Levels are keyed weakly, so an unloaded level's index can be collected. Emitters within a level
 * are held by identity; removed ones are pruned on the next reindex.
 */
public final class RadiationEmitters {
    /**
     * Full re-sync period in ticks: {@link #near} reconciles stored chunk buckets against each entity's
     * current {@link RadiationEmitter#radiationOrigin()} at most once per window.
     */
    static final int REINDEX_INTERVAL = 20;

    /** Filed emitters keyed by level. Weak keys: prune a level automatically once it is unloaded. */
    private static final Map<Level, Index> INDEX = new WeakHashMap<>();

    private static final class Filed {
        final RadiationEmitter emitter;
        Vec3 origin;
        /**
         * The chunk is cached so unfile can find the old bucket after the origin has changed.
         */
        long chunk;

        Filed(RadiationEmitter emitter, Vec3 origin) {
            this.emitter = emitter;
            this.origin = origin;
            this.chunk = chunkKey(origin);
        }
    }

    private record Found(RadiationEmitter emitter, double distanceSqr) {
    }

    private static final Comparator<Found> NEAREST_FIRST = Comparator.comparingDouble(Found::distanceSqr);

    /** Emitters bucketed by chunk column, plus the entity-identity map the bucketing hangs off. */
    private static final class Index {
        /** Chunk key -> the filed emitters whose origin is in that column. */
        final Long2ObjectOpenHashMap<Set<Filed>> byChunk = new Long2ObjectOpenHashMap<>();
        /** Every filed emitter by entity identity. Hard keys: {@link #reindex} drops removed ones. */
        final Map<RadiationEmitter, Filed> filed = new IdentityHashMap<>();
        /** Far enough in the past that the first query reindexes, without overflowing the subtraction. */
        long lastReindex = Long.MIN_VALUE / 2;

        /** Files a registration, or re-files one whose origin moved since it was stored. */
        void file(RadiationEmitter emitter, Vec3 origin) {
            Filed entry = filed.get(emitter);
            if (entry == null) {
                entry = new Filed(emitter, origin);
                filed.put(emitter, entry);
                add(entry);
            } else {
                move(entry, origin);
            }
        }

        void remove(RadiationEmitter emitter) {
            Filed entry = filed.remove(emitter);
            if (entry != null) {
                unfile(entry);
            }
        }

        /** @return whether the entry crossed a chunk boundary (it was withdrawn and refiled). */
        boolean move(Filed entry, Vec3 origin) {
            // The origin is updated even within the same chunk, because collect measures distance
            // from the stored origin.
            if (origin.equals(entry.origin)) {
                return false;
            }
            entry.origin = origin;
            long chunk = chunkKey(origin);
            if (chunk == entry.chunk) {
                return false;
            }
            unfile(entry);
            entry.chunk = chunk;
            add(entry);
            return true;
        }

        private void add(Filed entry) {
            // Identity sets: entries are matched by reference, never by equals.
            byChunk.computeIfAbsent(entry.chunk, key -> Collections.newSetFromMap(new IdentityHashMap<>()))
                    .add(entry);
        }

        private void unfile(Filed entry) {
            Set<Filed> set = byChunk.get(entry.chunk);
            if (set != null) {
                set.remove(entry);
                if (set.isEmpty()) {
                    // Empty buckets are removed so byChunk.size() counts only populated chunks,
                    // which near() uses to pick its scan.
                    byChunk.remove(entry.chunk);
                }
            }
        }

        /** Drops removed emitters and re-files any whose origin moved across a chunk boundary. Returns moves. */
        int reindex() {
            int moved = 0;
            Iterator<Filed> it = filed.values().iterator();
            while (it.hasNext()) {
                Filed entry = it.next();
                if (entry.emitter.isRemoved()) {
                    // The entry is removed through the iterator; removing from the map directly
                    // would break the loop.
                    it.remove();
                    unfile(entry);
                    continue;
                }
                if (move(entry, entry.emitter.radiationOrigin())) {
                    moved++;
                }
            }
            return moved;
        }
    }

    private RadiationEmitters() {
    }

    /**
     * Register an emitter; ignored on the client side and without a level. Idempotent: re-registering
     * an already-filed entity only re-reads its origin.
     */
    public static void register(RadiationEmitter emitter) {
        Level level = emitter.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        // The level's index is created on its first registration.
        INDEX.computeIfAbsent(level, k -> new Index()).file(emitter, emitter.radiationOrigin());
    }

    /** Remove an emitter. Call from the machine's {@code setRemoved}. */
    public static void unregister(RadiationEmitter emitter) {
        Level level = emitter.getLevel();
        if (level == null) {
            return;
        }
        Index index = INDEX.get(level);
        if (index != null) {
            index.remove(emitter);
        }
    }

    /**
     * Refresh the index against live entity state: refile anything that moved across a chunk boundary
     * and prune removed entities. Returns how many emitters changed chunks. Normally driven by
     * {@link #near} on a coarse interval.
     */
    public static int reindex(Level level) {
        Index index = INDEX.get(level);
        if (index == null) {
            return 0;
        }
        // Stamps the time so near() does not repeat the reindex within the same window.
        index.lastReindex = level.getGameTime();
        return index.reindex();
    }

    /** How many emitters are filed for a level. */
    public static int count(Level level) {
        Index index = INDEX.get(level);
        return index == null ? 0 : index.filed.size();
    }

    /** Whether a level has an emitters index. */
    public static boolean indexed(Level level) {
        return INDEX.containsKey(level);
    }

    /** Drop a level's whole index. */
    public static void forget(Level level) {
        INDEX.remove(level);
    }

    /** Drop every level's index. */
    public static void forgetAll() {
        INDEX.clear();
    }

    /**
     * The live emitters within {@code range} blocks of {@code pos} in {@code level}, nearest first and
     * capped at {@code limit}.
     *
     * <p>Periodically re-syncs the chunk buckets against entity state so emitters that moved are found
     * under their current chunk; in between it relies on the register/unregister lifecycle hooks. The
     * gate is time-based, not call-counted.
     */
    public static List<RadiationEmitter> near(Level level, Vec3 pos, double range, int limit) {
        Index index = INDEX.get(level);
        if (index == null || index.filed.isEmpty()) {
            return List.of();
        }
        long now = level.getGameTime();
        // The second test reindexes if game time moved backwards. With the initial lastReindex of
        // Long.MIN_VALUE / 2, the subtraction stays positive and in range.
        if (now - index.lastReindex >= REINDEX_INTERVAL || now < index.lastReindex) {
            index.reindex();
            index.lastReindex = now;
        }

        List<Found> found = new ArrayList<>();
        double rangeSqr = range * range;
        // One chunk of margin on each side beyond the range.
        int minX = SectionPos.blockToSectionCoord(pos.x - range) - 1;
        int maxX = SectionPos.blockToSectionCoord(pos.x + range) + 1;
        int minZ = SectionPos.blockToSectionCoord(pos.z - range) - 1;
        int maxZ = SectionPos.blockToSectionCoord(pos.z + range) + 1;

        RadiationStats stats = RadiationStats.current();
        // Long product so a huge range can't overflow and choose the per-column loop.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > index.byChunk.size()) {
            // Fewer filed chunks than sampled: one pass over every populated chunk is cheaper than one
            // lookup per sampled column.
            for (var entry : index.byChunk.long2ObjectEntrySet()) {
                int cx = ChunkPos.getX(entry.getLongKey());
                int cz = ChunkPos.getZ(entry.getLongKey());
                if (cx < minX || cx > maxX || cz < minZ || cz > maxZ) {
                    continue;
                }
                stats.emitterChunks++;
                collect(entry.getValue(), pos, rangeSqr, found);
            }
        } else {
            for (int cx = minX; cx <= maxX; cx++) {
                for (int cz = minZ; cz <= maxZ; cz++) {
                    Set<Filed> set = index.byChunk.get(ChunkPos.asLong(cx, cz));
                    if (set == null) {
                        continue;
                    }
                    stats.emitterChunks++;
                    collect(set, pos, rangeSqr, found);
                }
            }
        }
        if (found.isEmpty()) {
            return List.of();
        }
        found.sort(NEAREST_FIRST);
        // At most limit entries are returned, taken from the sorted nearest-first list.
        int n = Math.min(limit, found.size());
        List<RadiationEmitter> nearest = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            nearest.add(found.get(i).emitter());
        }
        return nearest;
    }

    private static void collect(Set<Filed> set, Vec3 pos, double rangeSqr, List<Found> found) {
        for (Filed entry : set) {
            // Skip removed emitters and ones currently emitting nothing.
            if (entry.emitter.isRemoved() || entry.emitter.radiationStrength() <= 0.0) {
                continue;
            }
            // Distance uses the stored origin, which can lag the emitter's live origin until the
            // next move or reindex.
            double distanceSqr = entry.origin.distanceToSqr(pos);
            if (distanceSqr <= rangeSqr) {
                found.add(new Found(entry.emitter, distanceSqr));
            }
        }
    }

    private static long chunkKey(Vec3 origin) {
        return ChunkPos.asLong(
                SectionPos.blockToSectionCoord(origin.x),
                SectionPos.blockToSectionCoord(origin.z));
    }
}
