/*
 * Checks the Flatness rules that decide where a ruin may stand. Slope is taken as the spread of
 * the sampled heights, and isDry compares two equal-length height arrays, rejecting the site when
 * they differ.
 */
package org.solbenex.create_nuclearindustry.ruins;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Where a ruin may stand: sampled ground within its slope, with no water standing on it. */
class FlatnessTest {

    @Test
    void slopeIsTheSpreadOfTheSamplesAndWaterRejectsASite() {
        // The spread is the highest sample minus the lowest, 67 − 62 = 5.
        assertEquals(5, Flatness.spread(64, 67, 62));
        assertTrue(Flatness.isFlat(5, 64, 67, 62), "inclusive");
        assertFalse(Flatness.isFlat(4, 64, 67, 62));
        assertTrue(Flatness.isFlat(-1, 0, 200), "a negative slope disables the check");
        assertTrue(Flatness.isFlat(0), "no samples is flat");
        assertTrue(Flatness.isDry(new int[]{64, 65}, new int[]{64, 65}));
        assertFalse(Flatness.isDry(new int[]{64, 66}, new int[]{64, 60}), "water over a column");
        // Arrays of different lengths are rejected with an IllegalArgumentException instead of
        // being compared.
        assertThrows(IllegalArgumentException.class, () -> Flatness.isDry(new int[]{1}, new int[0]));
    }
}
