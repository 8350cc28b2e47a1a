package org.solbenex.create_nuclearindustry.missile.terrain;

/**
 * 65x65 samples of a square of terrain: a plane of big-endian heights followed
 * by a plane of surface bytes, one per sample.
 */
public final class TerrainTile {
    public static final int SIZE = 64;
    public static final int SIDE = SIZE + 1;
    public static final int SAMPLES = SIDE * SIDE;

    /**
     * Two bytes of height and one byte of surface per sample.
     */
    public static final int BYTES = SAMPLES * 2 + SAMPLES;

    /**
     * Blocks between samples at each level.
     */
    public static final int[] SPACING = { 8, 32, 128, 512 };
    public static final int LODS = SPACING.length;

    public static final int NEAR = 0;
    public static final int FAR = 1;

    /** Bits 0-4 of the surface byte. */
    public static final int KIND_MASK = 0x1F;
    /** Water lies on top of the sample. */
    public static final int WATER = 0x40;
    /**
     * Read from a loaded chunk rather than predicted by the generator.
     */
    public static final int REAL = 0x80;

    /**
     * How far from a terminal tiles are served.
     */
    public static final int RANGE = 16384;

    private TerrainTile() {
    }

    /** Blocks spanned by the whole tile at {@code lod}. */
    public static int span(int lod) {
        return SIZE * SPACING[lod];
    }

    /**
     * Four bits of level, then 30 bits each of tile x and tile z.
     */
    public static long key(int lod, int tx, int tz) {
        // Tile coordinates are cut to 30 bits, and bits 30-33 of lod to four bits, so keys wrap
        // beyond that range.
        return ((long) lod << 60) | ((tx & 0x3FFFFFFFL) << 30) | (tz & 0x3FFFFFFFL);
    }

    public static int lod(long key) {
        return (int) (key >>> 60);
    }

    public static int tx(long key) {
        // Shifting left then arithmetically right sign-extends the 30-bit field, so negative tiles
        // come back intact.
        return (int) (key << 4 >> 34);
    }

    public static int tz(long key) {
        return (int) (key << 34 >> 34);
    }

    /** Which tile a block lies in. Floored, not truncated. */
    public static int tileOf(int lod, int block) {
        return Math.floorDiv(block, span(lod));
    }

    /** The block corner of a tile. */
    public static int origin(int lod, int tile) {
        return tile * span(lod);
    }

    /** The level to draw at for a given zoom. */
    public static int pickLod(double blocksPerPixel) {
        if (blocksPerPixel > 64.0) {
            return 3;
        }
        if (blocksPerPixel > 16.0) {
            return 2;
        }
        if (blocksPerPixel > 4.0) {
            return 1;
        }
        return 0;
    }

    /** Whether a key's tile overlaps the square of {@code range} around a block. */
    public static boolean inRange(long key, int bx, int bz, int range) {
        int lod = lod(key);
        // lod is read from four bits, so it is never negative; only values 4 to 15 are rejected.
        if (lod < 0 || lod >= LODS) {
            return false;
        }
        int span = span(lod);
        // Held as long so origin plus span and the range sums do not overflow for far-off tiles.
        long ox = origin(lod, tx(key));
        long oz = origin(lod, tz(key));
        return ox + span >= bx - range && ox <= bx + range
                && oz + span >= bz - range && oz <= bz + range;
    }

    /** The keys a window covers at one level. */
    public static long[] covering(int lod, int minX, int minZ, int maxX, int maxZ) {
        int x0 = tileOf(lod, minX);
        int x1 = tileOf(lod, maxX);
        int z0 = tileOf(lod, minZ);
        int z1 = tileOf(lod, maxZ);
        // Both corners are inclusive; a window with max below min gives a zero or negative size.
        long[] out = new long[(x1 - x0 + 1) * (z1 - z0 + 1)];
        int n = 0;
        for (int tz = z0; tz <= z1; tz++) {
            for (int tx = x0; tx <= x1; tx++) {
                out[n++] = key(lod, tx, tz);
            }
        }
        return out;
    }

    // ---- payload ----------------------------------------------------------

    /** Index of sample {@code (i, j)}. */
    public static int index(int i, int j) {
        return j * SIDE + i;
    }

    public static int height(byte[] data, int i, int j) {
        int k = index(i, j) * 2;
        // Big-endian, signed.
        return (short) (((data[k] & 0xFF) << 8) | (data[k + 1] & 0xFF));
    }

    public static int surface(byte[] data, int i, int j) {
        return data[SAMPLES * 2 + index(i, j)] & 0xFF;
    }

    public static void set(byte[] data, int i, int j, int height, int surface) {
        int k = index(i, j) * 2;
        // Heights outside the short range are truncated, not clamped.
        data[k] = (byte) (height >> 8);
        data[k + 1] = (byte) height;
        data[SAMPLES * 2 + index(i, j)] = (byte) surface;
    }

    public static int surface(TerrainKind kind, boolean water, boolean real) {
        return kind.ordinal() | (water ? WATER : 0) | (real ? REAL : 0);
    }
}
