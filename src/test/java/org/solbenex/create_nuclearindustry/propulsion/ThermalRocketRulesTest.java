/*
 * Checks the pure ThermalRocketModel against fixed numbers, with no game world involved. One
 * tick's propellant use is the smallest of several limits, and thrust between propellants scales
 * by the root of their molar mass ratio. Nozzle wear starts only above a set limit. Every call
 * shares the DEFAULT params, so the expected values follow them.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.propulsion.physics.ThermalRocketModel;
import org.solbenex.create_nuclearindustry.propulsion.physics.ThermalRocketModel.Propellant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The thermal rocket's rules: flow limited by heat, lighter propellant pushes harder, a hot nozzle wears. */
class ThermalRocketRulesTest {

    private static final ThermalRocketModel.Params P = ThermalRocketModel.Params.DEFAULT;

    @Test
    void flowIsTheSmallestOfThrottleDemandPropellantAndHeat() {
        // With every supply at 4000, the 10 here comes from the leading arguments and the params.
        // Each line below lowers one supply under 10, and that supply then becomes the minimum.
        assertEquals(10, ThermalRocketModel.tick(1, 2, Propellant.HYDROGEN, 4000, 4000, 4000, 20, 0, P).propellantUsed());
        assertEquals(3, ThermalRocketModel.tick(1, 2, Propellant.HYDROGEN, 4000, 3, 4000, 20, 0, P).propellantUsed(),
                "each mB needs hot primary");
        assertEquals(2, ThermalRocketModel.tick(1, 2, Propellant.HYDROGEN, 4000, 4000, 2, 20, 0, P).propellantUsed(),
                "and room on the cold side");
        assertEquals(0, ThermalRocketModel.tick(1, 2, Propellant.HYDROGEN, 4000, 4000, 4000, 20, 1.0, P).propellantUsed(),
                "a failed nozzle never flows");
        // Since 8 and 20 give the same cap, the params' segment limit is at most 8.
        assertEquals(ThermalRocketModel.maxFlow(8, P), ThermalRocketModel.maxFlow(20, P), "segments beyond the limit add nothing");
    }

    @Test
    void hydrogenOutpushesSteamAndAHotterNozzleWears() {
        double h2 = ThermalRocketModel.tick(1, 2, Propellant.HYDROGEN, 4000, 4000, 4000, 20, 0, P).thrust();
        double steam = ThermalRocketModel.tick(1, 2, Propellant.WATER, 4000, 4000, 4000, 20, 0, P).thrust();
        // Molar masses 18 for water and 2 for hydrogen give sqrt(9) = 3, so hydrogen makes three
        // times the thrust at the same flow and heat.
        assertEquals(Math.sqrt(18.0 / 2.0), h2 / steam, 1e-9, "thrust goes with one over the root of the molar mass");
        assertEquals(0.0, ThermalRocketModel.wearAt(P.nozzleLimit(), P), "no wear up to the refractory limit");
        // At twice the limit, the wear is exactly one full per-tick amount.
        assertEquals(P.wearPerTick(), ThermalRocketModel.wearAt(2 * P.nozzleLimit(), P), 1e-12);
        // The step starts at 0.9999, just short of the 1.0 that stops all flow, so the wear from
        // one hot step is enough to tip it over.
        ThermalRocketModel.Step worn = ThermalRocketModel.tick(1, 2, Propellant.WATER, 4000, 4000, 4000, 3000, 0.9999, P);
        assertTrue(worn.failed(), "a nozzle worn to the limit fails when it fires hot");
    }
}
