package org.solbenex.create_nuclearindustry.multiblock;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

/**
 * Finds the sealed void around a seed: the passable space reachable from it without crossing
 * walls, and tells whether it is <em>closed</em> — every way out stopped by something solid —
 * or <em>leaks</em> into unknown space or past the size cap.
 *
 * <p>An unknown cell cannot be proven solid, so reaching one makes the fill report
 * {@link State#LEAKED}.
 */
public final class SealedVolume {

    /** The world, as the fill sees it. */
    public interface World {
        /** Whether the cell is known to this world's view. */
        boolean known(int x, int y, int z);

        /** Whether the fill can go here. */
        boolean passable(int x, int y, int z);

        /** How strong the wall at this solid cell is. */
        double wallRating(int x, int y, int z);
    }

    public enum State {
        /** The fill has not finished yet. */
        FILLING,
        /** Closed: the frontier ran out and every way out is a wall. */
        SEALED,
        /** Open: the seed is solid, the fill reached an unknown cell, or it grew past the cap. */
        LEAKED
    }

    /** The six face neighbours. */
    private static final int[][] NEIGHBOURS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /** A reachable passable cell. */
    private static final byte INSIDE = 1;
    /** A solid cell touching the volume — one of its walls. */
    private static final byte WALL = 2;

    /** Volume above which the fill counts as leaked. */
    private final int maxVolume;

    /** Every cell the fill touched, with its classification. */
    private final Long2ByteOpenHashMap seen;

    /** The solid cells bounding the volume ({@link #minRating} is computed over them). */
    private final LongOpenHashSet walls = new LongOpenHashSet();

    private final LongArrayFIFOQueue frontier = new LongArrayFIFOQueue();

    private int volume;

    private State state = State.FILLING;

    private double minRating = Double.POSITIVE_INFINITY;
    private long weakestWall;

    private int minX, minY, minZ, maxX, maxY, maxZ;

    public SealedVolume(int seedX, int seedY, int seedZ, int maxVolume) {
        this.maxVolume = maxVolume;
        // The initial map size is clamped between 16 and the initial cell count, so a huge cap
        // does not preallocate a huge map.
        this.seen = new Long2ByteOpenHashMap(Math.max(16, Math.min(maxVolume, INITIAL_CELLS)));
        long seed = pack(seedX, seedY, seedZ);
        seen.put(seed, INSIDE);
        volume = 1;
        frontier.enqueue(seed);
        minX = maxX = seedX;
        minY = maxY = seedY;
        minZ = maxZ = seedZ;
    }

    /** Fills to completion. */
    public static SealedVolume fill(World world, int seedX, int seedY, int seedZ, int maxVolume) {
        SealedVolume volume = new SealedVolume(seedX, seedY, seedZ, maxVolume);
        // An unlimited budget per step; the loop still ends, since every path leaves FILLING or
        // the frontier empties.
        while (volume.step(world, Integer.MAX_VALUE) == State.FILLING) {
            // run to completion
        }
        return volume;
    }

    /**
     * Expands the fill by at most {@code budget} frontier cells and returns the resulting
     * state. A seed that is not passable leaks at once.
     */
    public State step(World world, int budget) {
        if (state != State.FILLING) {
            return state;
        }

        // The queue head is the seed only while the volume is still 1, which is the only case the
        // check uses it.
        long first = frontier.firstLong();
        int seedX = unpackX(first), seedY = unpackY(first), seedZ = unpackZ(first);
        // Checked only before the first expansion; the seed is marked inside without ever being
        // tested as passable.
        if (volume == 1 && !world.passable(seedX, seedY, seedZ)) {
            state = State.LEAKED; // the seed itself is solid
            return state;
        }

        int visited = 0;
        while (visited < budget && !frontier.isEmpty()) {
            long here = frontier.dequeueLong();
            int x = unpackX(here);
            int y = unpackY(here);
            int z = unpackZ(here);

            for (int[] d : NEIGHBOURS) {
                int nx = x + d[0];
                int ny = y + d[1];
                int nz = z + d[2];
                long there = pack(nx, ny, nz);
                // Zero means never seen, which is why INSIDE and WALL are nonzero.
                if (seen.get(there) != 0) {
                    continue;
                }
                // A leak returns mid-expansion, leaving the frontier and bounds partial.
                if (!world.known(nx, ny, nz)) {
                    state = State.LEAKED; // unknown space: not a seal
                    return state;
                }
                if (!world.passable(nx, ny, nz)) {
                    seen.put(there, WALL);
                    walls.add(there);
                    double rating = world.wallRating(nx, ny, nz);
                    // Strictly lower wins, so among equal ratings the first wall found stays the
                    // weakest.
                    if (rating < minRating) {
                        minRating = rating;
                        weakestWall = there;
                    }
                    continue;
                }
                seen.put(there, INSIDE);
                volume++;
                // Example: a cap of 100 leaks as soon as the 101st inside cell is found.
                if (volume > maxVolume) {
                    state = State.LEAKED; // larger than the cap: treated as open
                    return state;
                }
                frontier.enqueue(there);
                minX = Math.min(minX, nx);
                minY = Math.min(minY, ny);
                minZ = Math.min(minZ, nz);
                maxX = Math.max(maxX, nx);
                maxY = Math.max(maxY, ny);
                maxZ = Math.max(maxZ, nz);
            }
            visited++;
        }

        // Sealed only once every frontier cell was expanded without meeting unknown space.
        if (frontier.isEmpty()) {
            state = State.SEALED;
        }
        return state;
    }

    public State state() {
        return state;
    }

    public int volume() {
        return volume;
    }

    public int wallCount() {
        return walls.size();
    }

    /** The lowest wall rating found; positive infinity while no wall was found. */
    public double minRating() {
        return minRating;
    }

    /** The packed position of that weakest wall. */
    public long weakestWall() {
        return weakestWall;
    }

    public boolean contains(int x, int y, int z) {
        return seen.get(pack(x, y, z)) == INSIDE;
    }

    public boolean isWall(int x, int y, int z) {
        return seen.get(pack(x, y, z)) == WALL;
    }

    /** Read-only view of the packed wall cells. */
    public LongSet wallCells() {
        return LongSets.unmodifiable(walls);
    }

    public int minX() {
        return minX;
    }

    public int minY() {
        return minY;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxY() {
        return maxY;
    }

    public int maxZ() {
        return maxZ;
    }

    /*
     * Packing: 26 bits each for x and z, 12 bits for y.
     */

    public static long pack(int x, int y, int z) {
        // Coordinates outside 26 or 12 signed bits wrap, so distant cells can share a key.
        // Example: y -1 stores as 0xFFF and reads back as -1.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | (y & 0xFFF);
    }

    public static int unpackX(long packed) {
        return (int) (packed >> 38);
    }

    public static int unpackY(long packed) {
        // Shifting left then arithmetically right sign-extends the 12 y bits.
        return (int) (packed << 52 >> 52);
    }

    public static int unpackZ(long packed) {
        // Moves z's 26 bits to the top, then sign-extends them back down.
        return (int) (packed << 26 >> 38);
    }

    private static final int INITIAL_CELLS = 4096;
}
