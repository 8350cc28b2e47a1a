package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Arrays;

/**
 * The Trend Recorder's history — one pen, a fixed ring of samples, one quantized byte per sample.
 *
 * <p><b>Gaps are real.</b> A sample with no data is stored as {@link #GAP}, out of range of any
 * level, so the pen shows a blank rather than a flat line.
 */
public final class TrendRing {

    /** Samples held at most. A longer history keeps the NEWEST samples. */
    public static final int CAPACITY = 48;

    /** Chart spans in seconds, indexed by the span setting. */
    public static final int[] SECONDS = { 1, 5, 20 };

    /** Out of range of any quantized level, so it can never read as a value. Signed-byte -1. */
    public static final byte GAP = -1;

    /** Highest quantized level: levels run 0..{@value}. */
    public static final int LEVELS = 254;

    /**
     * Only the first size entries counted from start hold valid samples; the rest are stale.
     */
    private final byte[] samples = new byte[CAPACITY];

    /** Index of the oldest sample. */
    private int start;
    /** Samples held, 0..CAPACITY. */
    private int size;

    public int size() {
        return size;
    }

    /** Records one normalized 0..1 sample; a NaN is a gap. */
    public void push(float normalized) {
        byte quantized = quantize(normalized);
        if (size < CAPACITY) {
            // While the ring is filling, start stays at 0 and new samples go after the last one.
            samples[(start + size) % CAPACITY] = quantized;
            size++;
        } else {
            // Once full, the newest sample overwrites the oldest and start moves on, so the newest
            // CAPACITY samples are kept.
            samples[start] = quantized;
            start = (start + 1) % CAPACITY;
        }
    }

    /** The samples oldest first. */
    public byte[] ordered() {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = samples[(start + i) % CAPACITY];
        }
        return out;
    }

    /**
     * Restores a saved ring, keeping what is newest when the saved history is longer than a
     * {@link #CAPACITY} ring can hold.
     */
    public void load(byte[] ordered) {
        // Zeroing is tidy but not required, since only the first size entries are read.
        Arrays.fill(samples, (byte) 0);
        start = 0;
        size = 0;
        // A saved 60-sample history keeps its last 48, starting from index 12.
        int from = Math.max(0, ordered.length - CAPACITY);
        for (int i = from; i < ordered.length; i++) {
            samples[size++] = ordered[i];
        }
    }

    /**
     * The byte array is left as it is; size 0 hides the old contents.
     */
    public void clear() {
        start = 0;
        size = 0;
    }

    /** Quantizes a normalized level to a byte, NaN to {@link #GAP}. */
    public static byte quantize(float normalized) {
        if (Float.isNaN(normalized)) {
            return GAP;
        }
        float clamped = Math.max(0f, Math.min(1f, normalized));
        // LEVELS is 254, so levels run 0..254 and 255 (GAP, which is -1 as a signed byte) is never
        // produced; 1.0 gives 254.
        return (byte) Math.round(clamped * LEVELS);
    }

    /** A stored byte back to 0..1, {@link #GAP} to NaN. */
    public static float value(byte stored) {
        // The mask reads the byte as unsigned, since levels above 127 are stored as negative
        // bytes.
        return stored == GAP ? Float.NaN : (stored & 0xFF) / (float) LEVELS;
    }

    /** The span, in seconds, for a span setting — clamped to the table. */
    public static int secondsFor(int spanSetting) {
        // Settings out of range clamp to 1 s or 20 s rather than throwing.
        return SECONDS[Math.max(0, Math.min(SECONDS.length - 1, spanSetting))];
    }
}
