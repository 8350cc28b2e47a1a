package org.solbenex.create_nuclearindustry.radiation.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Short-lived cache for ray results, layered on {@link ChunkChangeLog}. Callers choose the key.
 *
 * <p>An entry is valid while it has not expired and no chunk within its inclusive box changed
 * after its snapshot sequence; otherwise it is recast and overwritten. Entries unused for
 * {@code ttl} ticks are dropped by {@link #prune}.
 *
 * <p>Not thread-safe.
 */
public final class RayCache {

    /**
     * One cached ray.
     */
    private static final class Entry {

        final double value;
        /**
         * When the value was computed
         */
        final long cast;
        /**
         * The change log's sequence issued before the cast — the changed-since test's threshold
         */
        final long since;
        final int minChunkX, minChunkZ, maxChunkX, maxChunkZ;
        /**
         * Last hit; TTL counts from here, so repeated readings keep a ray warm
         */
        long lastUsed;

        Entry(double value, long cast, long since, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
            this.value = value;
            this.cast = cast;
            this.lastUsed = cast;
            this.since = since;
            this.minChunkX = minChunkX;
            this.minChunkZ = minChunkZ;
            this.maxChunkX = maxChunkX;
            this.maxChunkZ = maxChunkZ;
        }

        /**
         * Stale when untouched past the TTL, or older than the maximum age (if any).
         */
        boolean expired(long now, int ttl, int maxAge) {
            // Uses strictly greater for ttl but >= for maxAge: with ttl 20 an entry used at 100 is
            // still valid at 120.
            return now - lastUsed > ttl
                    || (maxAge > 0 && now - cast >= maxAge)
                    // game time went backwards
                    || now < cast;
        }
    }

    /** caller-chosen key → ray */
    private final Map<Object, Entry> entries = new HashMap<>();

    private int hits;
    private int misses;

    /**
     * Cached {@code cast} result without a maximum age.
     */
    public double get(Object key, ChunkChangeLog changes, long now, int ttl,
                      double fromX, double fromZ, double toX, double toZ,
                      Ray cast) {
        return get(key, changes, now, ttl, 0, fromX, fromZ, toX, toZ, cast);
    }

    /**
     * Cached {@code cast} result over the given box, or a fresh cast when the entry is missing,
     * expired, or the change log saw a change in the box since the snapshot. A {@code ttl} of 0 or
     * less disables caching. {@code maxAge} is the maximum number of ticks since the cast,
     * {@code 0} for none.
     */
    public double get(Object key, ChunkChangeLog changes, long now, int ttl, int maxAge,
                      double fromX, double fromZ, double toX, double toZ,
                      Ray cast) {
        // With caching off, nothing is stored, so a stale entry from earlier calls stays until
        // pruned.
        if (ttl <= 0) {
            misses++;
            return cast.cast();
        }
        var entry = entries.get(key);
        if (entry != null && !entry.expired(now, ttl, maxAge)
                && !changes.changedSince(entry.since,
                        entry.minChunkX, entry.minChunkZ, entry.maxChunkX, entry.maxChunkZ)) {
            hits++;
            entry.lastUsed = now;
            return entry.value;
        }
        misses++;
        // snapshot before the cast, so changes made during the cast still invalidate the entry
        var since = changes.issue();
        var value = cast.cast();
        // Entries cover only the chunk box spanned by the endpoints, so a cast must not depend on
        // blocks outside it.
        entries.put(key, new Entry(value, now, since,
                chunk(Math.min(fromX, toX)), chunk(Math.min(fromZ, toZ)),
                chunk(Math.max(fromX, toX)), chunk(Math.max(fromZ, toZ))));
        return value;
    }

    /**
     * Drops expired entries.
     */
    public void prune(long now, int ttl, int maxAge) {
        Iterator<Entry> iterator = entries.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().expired(now, ttl, maxAge)) iterator.remove();
        }
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public int hits() {
        return hits;
    }

    public int misses() {
        return misses;
    }

    public void resetCounters() {
        hits = 0;
        misses = 0;
    }

    private static int chunk(double coordinate) {
        // Flooring before the cast makes -0.5 fall in chunk -1 instead of chunk 0.
        return (int) Math.floor(coordinate) >> 4;
    }

    @FunctionalInterface
    public interface Ray {
        double cast();
    }
}
