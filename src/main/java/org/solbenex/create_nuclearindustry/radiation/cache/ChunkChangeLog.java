package org.solbenex.create_nuclearindustry.radiation.cache;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

/**
 * Records which chunks had block changes, for invalidating cached radiation rays.
 *
 * <p>Changed chunks are stamped with a private, increasing sequence rather than game time; game
 * time is only kept for pruning the log. A cache entry remembers the sequence issued when it was
 * created and is valid as long as no chunk in its box was stamped with a later sequence.
 *
 * <p>Not thread-safe.
 */
public final class ChunkChangeLog {

    /** packed chunk → the sequence of its last change */
    private final Long2LongOpenHashMap stamps = new Long2LongOpenHashMap();
    /** packed chunk → the game time of its last change, for pruning the log itself */
    private final Long2LongOpenHashMap times = new Long2LongOpenHashMap();

    /**
     * The latest sequence handed out by a change.
     */
    private long sequence;
    /**
     * The sequence returned by the last {@link #issue()}.
     */
    private long issued;

    /**
     * Records a block change at the given chunk. A chunk already stamped after the last
     * {@link #issue()} keeps its stamp, since no entry can have seen it unchanged.
     */
    public void mark(int chunkX, int chunkZ, long gameTime) {
        var key = pack(chunkX, chunkZ);
        times.put(key, gameTime);
        // The map's default of 0 makes an unseen chunk always take a fresh stamp, since issued is
        // never negative.
        if (stamps.get(key) <= issued) {
            // Reusing one stamp per chunk between issues keeps the sequence from growing with
            // every change inside a tick.
            stamps.put(key, ++sequence);
        }
    }

    /**
     * The sequence a fresh cache entry snapshots (see {@link #changedSince}).
     */
    public long issue() {
        return issued = sequence;
    }

    /**
     * Whether any chunk in the inclusive box changed after the given sequence.
     */
    public boolean changedSince(long sequence, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        // No change since the snapshot at all lets callers skip the box scan; this matters for
        // wide boxes.
        if (this.sequence <= sequence) return false;
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                // A forgotten chunk reads as 0 and counts as unchanged, so pruning must only drop
                // stamps older than any live entry.
                if (stamps.get(pack(x, z)) > sequence) return true;
            }
        }
        return false;
    }

    /**
     * Drops stamps whose last change happened before the given game time.
     */
    public void forgetBefore(long gameTime) {
        var stampIterator = times.long2LongEntrySet().iterator();
        while (stampIterator.hasNext()) {
            var entry = stampIterator.next();
            if (entry.getLongValue() < gameTime) {
                // Both maps are pruned together so stamps never outlives its times entry.
                stamps.remove(entry.getLongKey());
                stampIterator.remove();
            }
        }
    }

    public int size() {
        return stamps.size();
    }

    /**
     * The current sequence.
     */
    public long sequence() {
        return sequence;
    }

    static long pack(int chunkX, int chunkZ) {
        // Masking keeps negative x from spilling sign bits into the z half: (-1, 0) packs to
        // 0xFFFFFFFF, not -1.
        return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
    }
}
