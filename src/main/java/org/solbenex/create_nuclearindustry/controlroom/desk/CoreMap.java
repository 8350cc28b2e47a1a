package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * A compact picture of a reactor core: what fills each position of a square
 * grid of {@code side × side} positions.
 *
 * <p>Byte 0 holds the side; after it come two bytes per position, row by row:
 * the {@link Kind} ordinal, and a value scaled to {@code 0..FULL}, or
 * {@link #NO_VALUE} where there is none.
 *
 * <p>The accessors treat an impossible request as empty or NaN rather than an
 * error.
 */
public final class CoreMap {

    /** The largest side a map can have. */
    public static final int MAX_SIDE = 7;

    /** The stored value that stands for 1.0. */
    public static final int FULL = 250;

    public static final int NO_VALUE = 255;

    /** What fills a position. The ordinal is what is stored. */
    public enum Kind {
        /** Unknown ordinals read as empty. */
        EMPTY, FUEL, CONTROL, MODERATOR, REFLECTOR, EXCHANGER
    }

    /** Cached, since {@link Kind#values()} clones the array on every call. */
    private static final Kind[] KINDS = Kind.values();

    private CoreMap() {}

    /** An all-empty map of the given side, clamped to {@code 0..MAX_SIDE}. */
    public static byte[] blank(int side) {
        side = Math.max(0, Math.min(MAX_SIDE, side));
        // One byte for the side plus two per position: a side of 7 gives 1 + 2 × 49 = 99 bytes.
        byte[] bytes = new byte[1 + 2 * side * side];
        bytes[0] = (byte) side;
        return bytes;
    }

    /** Writes one position: its kind, and its value clamped to 0..1, or none for NaN. */
    public static void set(byte[] bytes, int column, int row, Kind kind, float inclination) {
        int side = side(bytes);
        if (column < 0 || row < 0 || column >= side || row >= side) return;
        int cell = 1 + 2 * (row * side + column);
        bytes[cell] = (byte) kind.ordinal();
        // An inclination of 0.5 stores round(0.5 × 250) = 125; 255 is kept free for NaN since no
        // clamped value can reach it.
        bytes[cell + 1] = (byte) (Float.isNaN(inclination) ? NO_VALUE
                : Math.round(Math.max(0, Math.min(1, inclination)) * FULL));
    }

    /** The side stored in the map, or 0 if it is too large or the data is too short for it. */
    public static int side(byte[] bytes) {
        if (bytes.length == 0) return 0;
        // Masked so a stored side above 127 reads as a large positive number and is then rejected
        // rather than going negative.
        int side = bytes[0] & 0xFF;
        // A side of 0 makes every accessor see an empty grid, so short or oversized data reads as
        // blank rather than throwing.
        return side > MAX_SIDE || bytes.length < 1 + 2 * side * side ? 0 : side;
    }

    /** What fills the position; empty where there is none. */
    public static Kind kind(byte[] bytes, int column, int row) {
        int side = side(bytes);
        if (column < 0 || row < 0 || column >= side || row >= side) return Kind.EMPTY;
        int ordinal = bytes[1 + 2 * (row * side + column)] & 0xFF;
        return ordinal < KINDS.length ? KINDS[ordinal] : Kind.EMPTY;
    }

    /** The position's value in 0..1; NaN where none was stored or the position is out of range. */
    public static float value(byte[] bytes, int column, int row) {
        int side = side(bytes);
        if (column < 0 || row < 0 || column >= side || row >= side) return Float.NaN;
        int value = bytes[2 + 2 * (row * side + column)] & 0xFF;
        // Stored values from 251 to 254 are capped to FULL and read as 1.0.
        return value == NO_VALUE ? Float.NaN : Math.min(FULL, value)
                / (float) FULL;
    }

    /** How many positions are of that kind. */
    public static int count(byte[] bytes, Kind kind) {
        int side = side(bytes);
        int count = 0;
        for (int row = 0; row < side; row++)
            for (int column = 0; column < side; column++) {
                if (kind(bytes, column, row) == kind) count++;
            }
        return count;
    }
}
