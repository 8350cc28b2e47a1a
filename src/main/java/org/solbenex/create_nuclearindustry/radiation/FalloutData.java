package org.solbenex.create_nuclearindustry.radiation;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/** Per-dimension list of contamination sources; each fades on its own from its creation time. */
public class FalloutData extends SavedData {
    /**
     * Key this data is stored under in the level's data storage; changing it orphans existing
     * saves.
     */
    private static final String NAME = "create_nuclearindustry_fallout";

    /**
     * Expirations are absolute game times and strength is evaluated on read, so this only needs to be coarse.
     */
    private static final int DECAY_INTERVAL = 20;

    /**
     * One contamination source: the position it was added at, its strength at creation, how long it
     * lives, and the game time at which it expires.
     */
    public static final class Source {
        private final BlockPos pos;
        private final double strength;
        private final int duration;
        /**
         * Not final: resolveLegacy rewrites it once a legacy entry's expiry is known.
         */
        private long expires;
        /** Only ever set by {@link #load} for the legacy remaining-ticks format; >= 0 until resolved. */
        private int legacyRemaining = -1;

        public Source(BlockPos pos, double strength, int duration, long expires) {
            this.pos = pos;
            this.strength = strength;
            // Clamped to at least 1 so currentStrength never divides by zero.
            this.duration = Math.max(1, duration);
            this.expires = expires;
        }

        public BlockPos pos() {
            return pos;
        }

        public double strength() {
            return strength;
        }

        public int duration() {
            return duration;
        }

        public long expires() {
            return expires;
        }

        /**
         * Ticks left at the given time, clamped to [0, duration].
         */
        public long remaining(long now) {
            // Example: duration 100, expires 1000. At now 950 this gives 50; at 1200 it gives 0.
            // An unresolved legacy source (expires Long.MAX_VALUE) clamps to the full duration.
            return Math.max(0L, Math.min(duration, expires - now));
        }

        /** This source's reported strength at the given time; decays linearly toward 0 on the timer. */
        public double currentStrength(long now) {
            // Example: strength 8, duration 100, 25 ticks left gives 8 * 25 / 100 = 2.0.
            return strength * remaining(now) / duration;
        }
    }

    /**
     * Version-stamped source list. Every mutation bumps {@link #version} so the chunk index can tell it
     * is stale in O(1) instead of re-bucketing eagerly on every add.
     */
    private static final class SourceList extends AbstractList<Source> implements RandomAccess {
        private final ArrayList<Source> list = new ArrayList<>();
        private int version;

        int version() {
            return version;
        }

        @Override
        public Source get(int index) {
            return list.get(index);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public Source set(int index, Source element) {
            // Replacing an element can move it to another chunk, so the version is bumped here
            // too.
            Source previous = list.set(index, element);
            version++;
            return previous;
        }

        @Override
        public void add(int index, Source element) {
            list.add(index, element);
            changed();
        }

        @Override
        public Source remove(int index) {
            Source removed = list.remove(index);
            changed();
            return removed;
        }

        @Override
        public boolean removeIf(Predicate<? super Source> filter) {
            if (list.removeIf(filter)) {
                changed();
                return true;
            }
            return false;
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            if (fromIndex < toIndex) {
                list.subList(fromIndex, toIndex).clear();
                changed();
            }
        }

        @Override
        public void clear() {
            if (!list.isEmpty()) {
                list.clear();
                changed();
            }
        }

        /**
         * The version marks the chunk index stale. modCount keeps AbstractList iterators
         * fail-fast, so changing the list during a for-each throws instead of walking stale data.
         */
        private void changed() {
            version++;
            modCount++;
        }
    }

    private final SourceList sources = new SourceList();

    /**
     * Sources bucketed by chunk so radiation sampling tests only nearby sources instead of the whole
     * list. Rebuilt lazily when the source list changes version.
     */
    private final Long2ObjectOpenHashMap<List<Source>> byChunk = new Long2ObjectOpenHashMap<>();
    /**
     * Starts unequal to any version, so the first non-empty query always builds the index.
     */
    private int indexedVersion = -1;

    /**
     * Latest game time seen by get/add/tick; {@link #save} computes each source's remaining ticks against it.
     */
    private long lastSeen;
    /** True if {@link #load} read any legacy remaining-ticks entries that haven't been resolved yet. */
    private boolean pendingLegacy;

    /**
     * The saved fallout data for a level, creating it on first use.
     */
    public static FalloutData get(ServerLevel level) {
        FalloutData data = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FalloutData::new, FalloutData::load, null), NAME);
        // Uses max so an older game time never moves lastSeen backwards.
        data.lastSeen = Math.max(data.lastSeen, level.getGameTime());
        // Sources loaded from the old remaining-ticks format get their expiry counted from now.
        if (data.pendingLegacy) {
            data.resolveLegacy(level.getGameTime());
        }
        return data;
    }

    /**
     * Adds one contamination source of the given strength and lifetime at the given position, which
     * radiation sampling then reports around it, decaying on its own. {@code pos} is converted to
     * world space if it lies on a sub-level.
     */
    public static void contaminate(Level level, BlockPos pos, double strength, int durationTicks) {
        if (level instanceof ServerLevel server) {
            // Converted before filing, so buckets and distances are always in world coordinates.
            pos = ShipSpace.worldBlock(level, pos);
            get(server).add(pos, strength, durationTicks, level.getGameTime());
        }
    }

    public void add(BlockPos pos, double strength, int durationTicks, long now) {
        int duration = Math.max(1, durationTicks);
        lastSeen = Math.max(lastSeen, now);
        // Stored immutable so a mutable position from the caller can't shift the source after it
        // is bucketed.
        sources.add(new Source(pos.immutable(), strength, duration, now + duration));
        setDirty();
    }

    /**
     * All current sources. Prefer {@link #forEachNear(Vec3, double, Consumer)} on hot paths: this
     * returns the whole list.
     */
    public List<Source> sources() {
        return sources;
    }

    /**
     * Visits every source in the chunks overlapping the square of {@code range} blocks around
     * {@code at}. The action may only observe the list, never change it — removing while visiting
     * would invalidate the index mid-walk.
     */
    public void forEachNear(Vec3 at, double range, Consumer<Source> action) {
        // Empty list: nothing to visit, and no reindex is needed.
        if (sources.isEmpty()) {
            return;
        }
        if (indexedVersion != sources.version()) {
            reindex();
        }
        // The double overload floors, so x = -0.5 lands in chunk -1. Example: x = 5, range 20
        // covers blocks -15..25, which is chunks -1..1.
        int minX = SectionPos.blockToSectionCoord(at.x - range);
        int maxX = SectionPos.blockToSectionCoord(at.x + range);
        int minZ = SectionPos.blockToSectionCoord(at.z - range);
        int maxZ = SectionPos.blockToSectionCoord(at.z + range);
        // Only worth scanning by chunk when there are fewer chunks in range than buckets.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > byChunk.size()) {
            for (var entry : byChunk.long2ObjectEntrySet()) {
                int chunkX = ChunkPos.getX(entry.getLongKey());
                int chunkZ = ChunkPos.getZ(entry.getLongKey());
                if (chunkX >= minX && chunkX <= maxX && chunkZ >= minZ && chunkZ <= maxZ) {
                    entry.getValue().forEach(action);
                }
            }
            return;
        }
        for (int chunkX = minX; chunkX <= maxX; chunkX++) {
            for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
                List<Source> bucket = byChunk.get(ChunkPos.asLong(chunkX, chunkZ));
                if (bucket != null) {
                    bucket.forEach(action);
                }
            }
        }
    }

    /** Rebuilds the chunk buckets from the source list and stamps the version it now reflects. */
    private void reindex() {
        // Buckets share the same Source objects as the list; nothing is copied.
        byChunk.clear();
        for (Source source : sources) {
            long chunk = ChunkPos.asLong(SectionPos.blockToSectionCoord(source.pos.getX()),
                    SectionPos.blockToSectionCoord(source.pos.getZ()));
            // Small initial capacity, since most chunks hold only a few sources.
            byChunk.computeIfAbsent(chunk, key -> new ArrayList<>(2)).add(source);
        }
        indexedVersion = sources.version();
    }

    /**
     * Lazy decay: drops expired sources once their time is up. Strength never needs updating here,
     * since {@link Source#currentStrength} evaluates it on read.
     */
    public void tick(long now) {
        lastSeen = Math.max(lastSeen, now);
        // A source at exactly its expiry already reports 0 strength, so it is dropped at <=.
        if (sources.removeIf(source -> source.expires <= now)) {
            setDirty();
        }
    }

    /**
     * Drives the fade-out: every DECAY_INTERVAL ticks the saved sources of a server level drop the
     * ones that have expired.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are ignored. Only game times divisible by 20 continue, which is one pass
        // per second.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % DECAY_INTERVAL != 0) {
            return;
        }
        FalloutData data = get(level);
        // Skips the removeIf walk when there is nothing to expire.
        if (!data.sources.isEmpty()) {
            data.tick(level.getGameTime());
        }
    }

    /**
     * Re-arms loaded legacy-format sources with an absolute expiry from {@code now}, preserving each
     * one's remaining life.
     */
    private void resolveLegacy(long now) {
        lastSeen = Math.max(lastSeen, now);
        for (Source source : sources) {
            if (source.legacyRemaining >= 0) {
                // legacyRemaining is already clamped to [0, duration] by load, so the new expiry
                // is at most duration ticks from now.
                source.expires = now + source.legacyRemaining;
                source.legacyRemaining = -1;
            }
        }
        pendingLegacy = false;
        // Marked dirty so the next save writes the absolute expires format.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Source source : sources) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", source.pos.asLong());
            entry.putDouble("strength", source.strength);
            entry.putInt("duration", source.duration);
            entry.putLong("expires", source.expires);
            // Ticks of life at the last seen time, in the legacy remaining-ticks format.
            entry.putInt("remaining", (int) (source.legacyRemaining >= 0
                    ? source.legacyRemaining : source.remaining(lastSeen)));
            list.add(entry);
        }
        tag.put("sources", list);
        return tag;
    }

    /**
     * Reads the sources. The current format stores an absolute `expires` game time; entries without
     * it are legacy remaining-ticks entries, resolved later against the current game time.
     */
    private static FalloutData load(CompoundTag tag, HolderLookup.Provider registries) {
        FalloutData data = new FalloutData();
        for (Tag element : tag.getList("sources", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            int duration = Math.max(1, entry.getInt("duration"));
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            double strength = entry.getDouble("strength");
            // Whether an "expires" long is present decides which format the entry is in.
            if (entry.contains("expires", Tag.TAG_LONG)) {
                data.sources.add(new Source(pos, strength, duration, entry.getLong("expires")));
            } else {
                // Long.MAX_VALUE keeps the source from expiring in tick before resolveLegacy runs.
                Source source = new Source(pos, strength, duration, Long.MAX_VALUE);
                // Clamped to [0, duration], so a corrupt or missing value can't give more life
                // than the source's duration.
                source.legacyRemaining = Math.max(0, Math.min(duration, entry.getInt("remaining")));
                data.sources.add(source);
                data.pendingLegacy = true;
            }
        }
        return data;
    }

    /**
     * Test hook: the server-free half of {@link #get}. Loads the data and resolves legacy entries
     * against {@code now}.
     */
    public static FalloutData loadForTest(CompoundTag tag, HolderLookup.Provider registries, long now) {
        FalloutData data = load(tag, registries);
        if (data.pendingLegacy) {
            data.resolveLegacy(now);
        }
        return data;
    }
}
