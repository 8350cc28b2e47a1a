/*
 * Exercises RayCache and ChunkChangeLog with a counting ray whose every cast returns one more than
 * the last, so each value read back shows how many casts happened and whether a read was a hit.
 * The first test walks one key through hits, block changes on and off the ray's chunks, and expiry
 * by idle time and by maximum age, then prunes. The second checks that repeated marks of one chunk
 * between snapshots share a single stamp, and that old stamps can be forgotten.
 */
package org.solbenex.create_nuclearindustry.radiation;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.radiation.cache.ChunkChangeLog;
import org.solbenex.create_nuclearindustry.radiation.cache.RayCache;

import static org.junit.jupiter.api.Assertions.*;

/** Cached rays stay valid until a block changes in a chunk they cross, or they go unused too long. */
class RayCacheTest {

    @Test
    void aChangeInACrossedChunkRecastsTheRayAndOneElsewhereDoesNot() {
        RayCache cache = new RayCache();
        ChunkChangeLog changes = new ChunkChangeLog();
        int[] casts = new int[1];
        // Each cast bumps the counter and returns it, so 1.0 means the value still comes from the
        // first cast and a larger one counts the recasts.
        RayCache.Ray ray = () -> ++casts[0];
        assertEquals(1.0, cache.get("a", changes, 0, 100, 0, 0, 40, 0, ray), "first read casts");
        assertEquals(1.0, cache.get("a", changes, 10, 100, 0, 0, 40, 0, ray), "a second read is a hit");
        // Chunk (5, 5) is not among those the ray crosses, while (1, 0) two lines down is, so only
        // the second mark forces a recast.
        changes.mark(5, 5, 11);
        assertEquals(1.0, cache.get("a", changes, 12, 100, 0, 0, 40, 0, ray), "a change off the ray keeps it");
        changes.mark(1, 0, 13);
        assertEquals(2.0, cache.get("a", changes, 14, 100, 0, 0, 40, 0, ray), "a change in a crossed chunk recasts");
        assertEquals(2.0, cache.get("a", changes, 15, 100, 0, 0, 40, 0, ray));
        // The last use was at 15, so reading at 200 leaves 185 idle ticks, past the ttl of 100.
        assertEquals(3.0, cache.get("a", changes, 200, 100, 0, 0, 40, 0, ray), "unused past its ttl it recasts");
        assertEquals(4.0, cache.get("a", changes, 201, 0, 0, 0, 40, 0, ray), "a ttl of zero never caches");
        assertEquals(5.0, cache.get("a", changes, 260, 100, 50, 0, 0, 40, 0, ray), "past its maximum age it recasts");
        // The hits are the reads at 10, 12 and 15; every other read cast afresh.
        assertEquals(3, cache.hits());
        // At time 1000 every entry has sat unused far longer than the ttl of 100, so all of them
        // go.
        cache.prune(1000, 100, 0);
        assertEquals(0, cache.size(), "pruning drops expired rays");
    }

    @Test
    void aChunkChangedTwiceBeforeAnyReadKeepsOneStamp() {
        ChunkChangeLog changes = new ChunkChangeLog();
        long since = changes.issue();
        changes.mark(0, 0, 1);
        changes.mark(0, 0, 2);
        // Both marks fall between the same two snapshots, so the sequence advances only once, to
        // 1.
        assertEquals(1, changes.sequence(), "no entry saw the chunk in between");
        assertTrue(changes.changedSince(since, 0, 0, 0, 0));
        assertFalse(changes.changedSince(changes.issue(), 0, 0, 0, 0), "a fresh snapshot has seen it");
        changes.forgetBefore(3);
        assertEquals(0, changes.size(), "old stamps are forgotten");
    }
}
