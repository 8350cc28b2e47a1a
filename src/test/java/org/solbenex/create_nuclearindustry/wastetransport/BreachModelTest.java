/*
 * Checks BreachModel's pure functions with literal inputs. They cover radiation from a container,
 * whole or breached and under a cap, the spill radius, leak rates for items and fluids, and how a
 * patch lowers breach damage.
 */
package org.solbenex.create_nuclearindustry.wastetransport;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachModel;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What a breached waste container gives off and spills, and what a patch mends. */
class BreachModelTest {

    @Test
    void shieldingHoldsUntilBreachedAndSpillsGrowWithTheActivityLost() {
        // Unbreached, 100 × 0.005 = 0.5 gets through; breached, 100 × 0.8 = 80; a cap of 50 then
        // limits that; negative activity gives 0.
        assertEquals(0.5, BreachModel.emission(100, false, 0.005, 0.8, 1000), 1e-12);
        assertEquals(80.0, BreachModel.emission(100, true, 0.005, 0.8, 1000), 1e-12);
        assertEquals(50.0, BreachModel.emission(100, true, 0.005, 0.8, 50), "capped");
        assertEquals(0.0, BreachModel.emission(-1, true, 0.005, 0.8, 50));
        // Radius 5 for an input of 10, clamped to the maximum 16 for a large input, and 0 when
        // there is nothing.
        assertEquals(5, BreachModel.spillRadius(10, 16));
        assertEquals(16, BreachModel.spillRadius(10_000, 16));
        assertEquals(0, BreachModel.spillRadius(0, 16));
        // A leak of 1.0 per second for inputs 60, 2 and 0.5.
        assertEquals(1.0, BreachModel.leakPerSecond(60, 2, 0.5), 1e-12);
    }

    @Test
    void brokenTanksLoseTheirShareAndKeepDrainingAndPatchesNeverAddDamage() {
        // A spill is the amount times the share, capped at the whole: 1000 × 0.25 = 250, while
        // 1000 × 3.0 clamps to 1000.
        assertEquals(250, BreachModel.fluidSpill(1000, 0.25));
        assertEquals(1000, BreachModel.fluidSpill(1000, 3.0), "never more than the whole");
        // A slow rate still loses 1 mB a second, but never more than what is left, and nothing
        // from an empty tank.
        assertEquals(1, BreachModel.fluidLeakPerSecond(500, 2), "at least one mB while not empty");
        assertEquals(3, BreachModel.fluidLeakPerSecond(3, 5000), "never more than is left");
        assertEquals(0, BreachModel.fluidLeakPerSecond(0, 2));
        // repair subtracts the patch from the damage, floored at zero: 0.75 − 0.5 = 0.25, 0.2 −
        // 1.0 gives 0, and a negative patch changes nothing.
        assertEquals(0.25f, BreachModel.repair(0.75f, 0.5), 1e-6);
        assertEquals(0f, BreachModel.repair(0.2f, 1.0));
        assertEquals(0.2f, BreachModel.repair(0.2f, -1.0), 1e-6, "a negative patch adds nothing");
    }
}
