/*
 * Steps a SyncThrottle through chosen ticks to pin down when a client sync becomes due, then
 * checks visiblyDifferent on NaN and infinities. Each constructor array holds one entry per
 * tracked value.
 */
package org.solbenex.create_nuclearindustry.multiblock;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Client syncs go out when a value moves visibly, on the forced interval, or when invalidated. */
class SyncThrottleTest {

    @Test
    void onlyVisibleChangesOrTheForcedIntervalBreakThrough() {
        // Value 0 moving by 5 on 1000 stays quiet while 20 gets through, so 0.01 acts as a 1%
        // relative threshold; value 1 has zero in both arrays.
        SyncThrottle throttle = new SyncThrottle(new double[]{0.5, 0.0}, new double[]{0.01, 0.0});
        double[] values = {1000.0, 3.0};
        assertTrue(throttle.due(0, values, 100), "nothing sent yet");
        throttle.sent(0, values);
        values[0] = 1005.0;
        assertFalse(throttle.due(10, values, 100), "5 in 1005 is below 1%");
        values[0] = 1020.0;
        assertTrue(throttle.due(10, values, 100), "20 is above it");
        throttle.sent(10, values);
        values[1] = 4.0;
        assertTrue(throttle.due(11, values, 100), "a zero step breaks through on any change");
        throttle.sent(11, values);
        assertFalse(throttle.due(50, values, 100));
        // The last send was at tick 11, and the interval of 100 makes tick 111 due with no change,
        // while tick 50 is not.
        assertTrue(throttle.due(111, values, 100), "the forced interval");
        throttle.invalidate();
        // After invalidate, even tick 12 is due, although it is earlier than the forced interval.
        assertTrue(throttle.due(12, values, 100), "invalidated");
        // Only the sent calls are counted (ticks 0, 10 and 11); the due results at 111 and 12 were
        // never followed by sent.
        assertEquals(3, throttle.sends());
    }

    @Test
    void nanAndInfinityCompareSensibly() {
        assertFalse(SyncThrottle.visiblyDifferent(Double.NaN, Double.NaN, 0, 0), "a value stuck at NaN does not resend");
        assertTrue(SyncThrottle.visiblyDifferent(Double.NaN, 1.0, 10, 10));
        // An infinity against a finite value differs here even with thresholds as large as 1e301.
        assertTrue(SyncThrottle.visiblyDifferent(Double.POSITIVE_INFINITY, 1e300, 1e301, 1.0));
        assertFalse(SyncThrottle.visiblyDifferent(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0, 0));
    }
}
