package org.solbenex.create_nuclearindustry.controlroom.chart;

import java.util.Arrays;

/**
 * The last {@value #CAPACITY} samples of up to {@value #MAX_PENS} pens, one byte each.
 *
 * <p>Each sample is a fraction in {@code [0, 1]} quantized to eight bits.
 */
public final class ChartBuffer {

    public static final int CAPACITY = 240;

    public static final int MAX_PENS = 3;

    /** The highest quantized level; fractions are stored as unsigned bytes from 0 to this. */
    public static final int LEVELS = 255;

    // [pen][slot], a ring starting at start.
    private final byte[][] pens = new byte[MAX_PENS][CAPACITY];
    /**
     * Start is the slot of the oldest sample; it stays at 0 until the ring fills.
     */
    private int start;
    private int size;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        start = 0;
        size = 0;
    }

    /**
     * Appends one sample, one fraction per pen, overwriting the oldest once full. Missing pens
     * record 0.
     */
    public void push(float... fractions) {
        int slot;
        // Before the ring is full it grows in place. Once full, the new sample takes the oldest
        // sample's slot and start moves forward by one.
        if (size < CAPACITY) {
            slot = (start + size) % CAPACITY;
            size++;
        } else {
            slot = start;
            start = (start + 1) % CAPACITY;
        }
        for (int pen = 0; pen < MAX_PENS; pen++) {
            // Extra fractions beyond MAX_PENS are ignored.
            pens[pen][slot] = quantize(pen < fractions.length ? fractions[pen] : 0);
        }
    }

    /**
     * Appends already quantized samples, oldest first, overwriting the oldest once full.
     *
     * <p>The shortest non-null pen sets how many samples are appended; longer pens contribute
     * their newest samples, and missing pens record 0.
     */
    public void append(byte[]... pens) {
        int count = Integer.MAX_VALUE;
        for (int pen = 0; pen < Math.min(MAX_PENS, pens.length); pen++) {
            if (pens[pen] != null) {
                count = Math.min(count, pens[pen].length);
            }
        }
        // No non-null pen among the first MAX_PENS means nothing is appended. An empty array gives
        // a count of 0, which also appends nothing.
        if (count == Integer.MAX_VALUE) {
            return;
        }
        for (int i = 0; i < count; i++) {
            int slot;
            if (size < CAPACITY) {
                slot = (start + size) % CAPACITY;
                size++;
            } else {
                slot = start;
                start = (start + 1) % CAPACITY;
            }
            for (int pen = 0; pen < MAX_PENS; pen++) {
                byte[] ring = pen < pens.length ? pens[pen] : null;
                byte stored = 0;
                if (ring != null) {
                    // Each pen is aligned to its newest end. With count 2, a 5-byte pen supplies
                    // its bytes 3 and 4.
                    stored = ring[ring.length - count + i];
                }
                this.pens[pen][slot] = stored;
            }
        }
    }

    /** Up to {@code keep} of the newest samples of a pen, oldest first. */
    public byte[] newest(int pen, int keep) {
        byte[] all = bytes(pen);
        // A negative keep gives an empty array, and a keep larger than size returns every sample.
        int kept = Math.max(0, Math.min(keep, all.length));
        return Arrays.copyOfRange(all, all.length - kept, all.length);
    }

    /** Oldest sample is 0; the newest is {@link #size()} - 1. */
    public float get(int pen, int oldestFirst) {
        // Out-of-range arguments read as 0 instead of throwing, which is the same value as an
        // empty pen.
        if (pen < 0 || pen >= MAX_PENS || oldestFirst < 0 || oldestFirst >= size) {
            return 0;
        }
        return dequantize(this.pens[pen][(start + oldestFirst) % CAPACITY]);
    }

    public float latest(int pen) {
        return size == 0 ? 0 : get(pen, size - 1);
    }

    /** {@link #size} bytes for a pen, oldest first - what {@link ChartData} ships. */
    public byte[] bytes(int pen) {
        byte[] out = new byte[size];
        // An invalid pen still gets size zero bytes, so every series the buffer ships has the same
        // length.
        if (pen < 0 || pen >= MAX_PENS) {
            return out;
        }
        for (int i = 0; i < size; i++) {
            out[i] = this.pens[pen][(start + i) % CAPACITY];
        }
        return out;
    }

    /**
     * Replaces the contents with the given pens, oldest first.
     *
     * <p>The shortest non-null pen sets the length, capped at {@value #CAPACITY}; longer pens
     * keep their newest samples, and missing pens read 0.
     */
    public void load(byte[]... pens) {
        clear();
        // Starting at CAPACITY caps the length. Longer sources keep only their newest 240 samples.
        int length = CAPACITY;
        boolean supplied = false;
        for (int pen = 0; pen < Math.min(MAX_PENS, pens.length); pen++) {
            if (pens[pen] != null) {
                length = Math.min(length, pens[pen].length);
                supplied = true;
            }
        }
        if (!supplied) {
            length = 0;
        }
        for (int pen = 0; pen < MAX_PENS; pen++) {
            // The ring is zeroed first, so a pen that is null or missing reads 0 and nothing is
            // left over from before.
            Arrays.fill(this.pens[pen], (byte) 0);
            if (pen >= pens.length || pens[pen] == null) {
                continue;
            }
            byte[] source = pens[pen];
            // The copy begins at slot 0, which matches the start of 0 set by clear().
            System.arraycopy(source, source.length - length, this.pens[pen], 0, length);
        }
        size = length;
    }

    public static byte quantize(float fraction) {
        float clamped = Float.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
        // Worked example: 0.5 * 255 = 127.5, which rounds to 128. Values above 127 are stored as
        // negative bytes and read back with & 0xFF.
        return (byte) Math.round(clamped * LEVELS);
    }

    public static float dequantize(byte quantized) {
        // Masking undoes Java's sign extension, so byte -1 reads back as 255 / 255 = 1.
        return (quantized & 0xFF) / (float) LEVELS;
    }
}
