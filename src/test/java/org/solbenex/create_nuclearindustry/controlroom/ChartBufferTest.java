/*
 * Checks the chart's ring buffer of byte-quantised pens. The first test fills the ring past its
 * capacity, then checks that the oldest samples are dropped, that a missing pen records zero, and
 * that quantising clamps values and maps NaN to zero. The second test appends and loads pens of
 * different lengths and checks that they line up at their newest end, that the shortest pen sets
 * the sample count, and that a null pen reads as zeros.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The chart's ring of byte-quantised pens: it wraps, and deltas and loads line pens up at their newest end. */
class ChartBufferTest {

    @Test
    void aFullRingDropsItsOldestSampleAndQuantisesToABytePerPen() {
        ChartBuffer chart = new ChartBuffer();
        // Pen 0 gets i/255, so each sample differs by one quantisation step, and pen 1 is always
        // 1. After CAPACITY + 5 pushes, the survivor at index 0 is the one pushed at i = 5.
        for (int i = 0; i < ChartBuffer.CAPACITY + 5; i++) chart.push(i / 255f, 1f);
        assertEquals(ChartBuffer.CAPACITY, chart.size());
        assertEquals(5 / 255f, chart.get(0, 0), 1e-6, "the five oldest are gone");
        assertEquals(1f, chart.latest(1));
        assertEquals(0f, chart.latest(2), "a missing pen records 0");
        // 7 lies above the pen range, so it quantises to the top byte and dequantises to exactly
        // 1.
        assertEquals(1f, ChartBuffer.dequantize(ChartBuffer.quantize(7f)), "clamped to 1");
        assertEquals(0f, ChartBuffer.dequantize(ChartBuffer.quantize(Float.NaN)));
    }

    @Test
    void appendedAndLoadedPensAlignAtTheirNewestEnd() {
        ChartBuffer chart = new ChartBuffer();
        // Pen 0 has five bytes and pen 1 has two, so only the newest two of pen 0, namely 4 and 5,
        // stay aligned with pen 1.
        chart.append(new byte[] { 1, 2, 3, 4, 5 }, new byte[] { 9, 8 });
        assertEquals(2, chart.size(), "the shortest pen sets the count");
        assertArrayEquals(new byte[] { 4, 5 }, chart.bytes(0));
        assertArrayEquals(new byte[] { 9, 8 }, chart.bytes(1));
        // Load takes a three-sample pen 0 and a null pen 1, and the null pen is filled with zeros
        // to match the length.
        chart.load(new byte[] { 7, 6, 5 }, null);
        assertArrayEquals(new byte[] { 7, 6, 5 }, chart.bytes(0));
        assertArrayEquals(new byte[] { 0, 0, 0 }, chart.bytes(1), "a null pen reads 0");
        // newest(0, 2) takes the last two bytes of pen 0, which gives 6 and 5, not 7 and 6.
        assertArrayEquals(new byte[] { 6, 5 }, chart.newest(0, 2));
    }
}
