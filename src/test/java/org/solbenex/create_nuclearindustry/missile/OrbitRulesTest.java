/*
 * Exercises the Orbit value type directly, with no level. It covers positions, wrapping and
 * clamping inside a 1000x1000 bounds box, coverage and the next pass over a ground site, and a
 * save-load round trip.
 */
package org.solbenex.create_nuclearindustry.missile;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Orbits: a low orbit runs along its heading and wraps in its bounds, a geostationary one stays put; passes and saves. */
class OrbitRulesTest {

    private static final Orbit.Bounds BOX = new Orbit.Bounds(0, 0, 1000, 1000);

    @Test
    void aLowOrbitRunsAlongItsHeadingAndWrapsInItsBounds() {
        Orbit leo = Orbit.leo(500, 100, 0, 1600, 0, 2.0, BOX);
        // Starting at z 100 with speed 2.0 on heading 0, after 100 ticks z is 100 + 2 x 100 = 300
        // while x stays 500.
        V3 at = leo.position(100);
        assertEquals(500, at.x(), 1e-9, "heading 0 runs along +Z");
        assertEquals(300, at.z(), 1e-9);
        assertEquals(Orbit.SEA_LEVEL + 1600, at.y(), 1e-9);
        // At tick 500, z would be 100 + 1000 = 1100, and the 1000-wide box wraps it back to 100.
        assertEquals(100, leo.position(500).z(), 1e-9, "1000 blocks on it is back where it started");
        assertEquals(0.0, Orbit.geo(5, 5, 12000, 0, BOX).position(1e6).distance(new V3(5, Orbit.SEA_LEVEL + 12000, 5)), 1e-9);
        assertEquals(V3.ZERO, Orbit.geo(5, 5, 12000, 0, BOX).velocity(0));
        assertEquals(1000.0, Orbit.leo(5000, -20, 0, 10, 0, 1, BOX).anchorX(), "the anchor is kept inside its bounds");
        assertEquals(0.0, Orbit.leo(5, 5, 0, -3, 0, -1, BOX).groundSpeed(), "no negative speed");
    }

    @Test
    void aSiteUnderTheFootprintIsPassedAndTheOrbitSurvivesASave() {
        Orbit leo = Orbit.leo(500, 0, 0, 1600, 0, 1.0, BOX);
        double reach = leo.footprint(50);
        assertEquals(400.0, reach, 1e-9);
        assertTrue(leo.covers(500, 300, 0, 50));
        assertFalse(leo.covers(500, 600, 0, 50));
        // At speed 1 from z 0 with a reach of 400, the site at z 600 first falls under the
        // footprint at z 200, which is tick 200.
        assertEquals(200, leo.nextPass(500, 600, 0, 1000, 50, 1), "first covered 400 blocks before the site");
        assertEquals(-1, Orbit.geo(0, 0, 1600, 0, BOX).nextPass(900, 900, 0, 1000, 50, 1), "a parked satellite never comes");
        assertEquals(leo, Orbit.load(leo.save()));
    }
}
