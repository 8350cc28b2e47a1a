/*
 * Checks the physics the flights rest on with fixed inputs and no level: ballistic arcs, the step
 * integrator against its own forecast, seeded scatter, kill probability factors and radar reach
 * and horizon. Most expectations are closed-form numbers worked out by hand from the inputs.
 */
package org.solbenex.create_nuclearindustry.missile;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.missile.physics.AccuracyModel;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.physics.KillProbability;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules flights rest on: ballistic arcs, the integrator against its own forecast, scatter, kill odds and radar reach. */
class FlightPhysicsTest {

    private static final BallisticModel.Params P = BallisticModel.Params.DEFAULT;

    @Test
    void theRequiredVelocityLandsTheArcOnTheAim() {
        V3 start = new V3(0, 70, 0), aim = new V3(300, 64, -400);
        // The aim is 300 east and 400 north, so the horizontal distance is exactly 500.
        double tof = BallisticModel.timeOfFlight(500, P);
        V3 v = BallisticModel.requiredVelocity(start, aim, P);
        V3 end = BallisticModel.position(start, v, tof, P.gravity());
        assertEquals(0, end.distance(aim), 1e-6);
        // Ranges 64 and 1 give the same time, so every range up to at least 64 flies the same
        // minimum arc.
        assertEquals(BallisticModel.timeOfFlight(64, P), BallisticModel.timeOfFlight(1, P), "short shots fly the minimum arc");
        // The aim is at y = 64, so falling to floor 64 must take the full time of flight.
        assertEquals(tof, BallisticModel.ticksToFloor(start, v, 64, P.gravity()), 1e-6);
        // Apogee is the start height plus vy²/2g, the height where the vertical speed reaches
        // zero.
        assertEquals(70 + v.y() * v.y() / (2 * P.gravity()), BallisticModel.apogee(start, v, P.gravity()), 1e-9);
    }

    @Test
    void aFreeFlightLandsWhenAndWhereItsForecastSays() {
        V3 launch = new V3(0, 65, 0), aim = new V3(600, 64, 200);
        MissileFlight flight = new MissileFlight(MissileDesign.LEGACY_PAD, launch, aim, V3.ZERO);
        MissileFlight.Prediction forecast = flight.predict(P);
        int ticks = 0;
        // The 20 000-step cap ends the loop if the flight never impacts; the assertion below then
        // fails.
        while (!flight.impacted() && ticks < 20_000) {
            flight.step(P);
            ticks++;
        }
        assertTrue(flight.impacted());
        assertEquals(forecast.ticks(), ticks, 2.0, "it lands on time");
        assertEquals(0, flight.position().distance(forecast.impact()), 2.0, "where forecast");
        assertTrue(forecast.apogee() > launch.y());
    }

    @Test
    void scatterHasItsCircularErrorAsTheMedianMiss() {
        // An odd count of 4001, so index 2000 is the true median. Seeds i·7919+1 are all
        // different.
        double[] misses = new double[4001];
        for (int i = 0; i < misses.length; i++) misses[i] = AccuracyModel.miss(10.0, i * 7919L + 1).horizontalLength();
        Arrays.sort(misses);
        assertEquals(10.0, misses[misses.length / 2], 0.6, "half the shots fall within the CEP");
        // Same CEP and seed must give the same miss; a CEP of zero gives no miss at all.
        assertEquals(AccuracyModel.miss(10, 42), AccuracyModel.miss(10, 42), "a seed always misses the same way");
        assertEquals(V3.ZERO, AccuracyModel.miss(0, 42));
        assertEquals(46.0, GuidanceTier.BASIC.cep(1000), 1e-9);
        // An ordinal out of range falls back to BASIC and does not throw.
        assertSame(GuidanceTier.BASIC, GuidanceTier.byOrdinal(99));
    }

    @Test
    void killOddsDependOnPhaseGeometryAndTracking() {
        KillProbability.Inputs best = new KillProbability.Inputs(0.8, MissileFlight.Phase.MIDCOURSE, 1, 0, 3, 4, 1, 0.5, 1, 0.95);
        assertEquals(0.8, KillProbability.of(best), 1e-12, "head-on, close, fully tracked");
        // Changing only the phase: BOOST gives 0 and TERMINAL halves 0.8 to 0.4.
        assertEquals(0.0, KillProbability.of(new KillProbability.Inputs(0.8, MissileFlight.Phase.BOOST, 1, 0, 3, 4, 1, 0.5, 1, 0.95)));
        assertEquals(0.4, KillProbability.of(new KillProbability.Inputs(0.8, MissileFlight.Phase.TERMINAL, 1, 0, 3, 4, 1, 0.5, 1, 0.95)), 1e-12);
        // The reverse geometry in REENTRY multiplies 0.8 by four factors, ≈ 0.196.
        assertEquals(0.8 * 0.55 * 0.75 * 0.85 * 0.70,
                KillProbability.of(new KillProbability.Inputs(0.8, MissileFlight.Phase.REENTRY, -1, 1, 1, 0, 1, 0.5, 1, 0.95)), 1e-12);
        // A 3 in the seventh input would push the result past the 0.95 passed last, so 0.95 is
        // returned.
        assertEquals(0.95, KillProbability.of(new KillProbability.Inputs(0.8, MissileFlight.Phase.MIDCOURSE, 1, 0, 3, 4, 3, 0.5, 1, 0.95)), "capped");
    }

    @Test
    void radarReachGrowsByTheFourthRootAndStopsAtTheHorizon() {
        // 512 / 32 = 16, whose fourth root is 2, so a base range of 100 reaches 200.
        assertEquals(200.0, RadarModel.range(100, 16 * 32, 32, 1), 1e-9);
        assertEquals(0.0, RadarModel.range(100, 0, 32, 1), "a still dish sees nothing");
        assertEquals(Double.POSITIVE_INFINITY, RadarModel.range(0, 0, 32, 1), "no base range, no artificial limit");
        assertTrue(RadarModel.range(100, 32, 32, RadarModel.signature(MissileFlight.Phase.REENTRY)) > 100,
                "a glowing reentry is seen further than a plain target");
        // The expected 2√(2·16000·100) counts each height of 163 as 100, the same 63 used as the
        // floor in impactPoint below.
        assertEquals(2 * Math.sqrt(2 * 16000 * 100.0), RadarModel.horizon(16000, 163, 163), 1e-9);
        assertTrue(RadarModel.detects(new V3(0, 70, 0), new V3(4000, 1000, 0), 5000, 16000));
        // 5500 is past the 5000 reach even though it is inside the horizon.
        assertTrue(!RadarModel.detects(new V3(0, 70, 0), new V3(5500, 1000, 0), 5000, 16000), "within the horizon but beyond its reach");
        assertTrue(!RadarModel.detects(new V3(0, 70, 0), new V3(4000, 65, 0), 5000, 16000), "skimming the ground hides it");
        V3 impact = RadarModel.impactPoint(new V3(0, 73, 0), new V3(1, 0, 0), 0.005, 63);
        // Falling from 73 to 63 at 0.005 per tick² takes √(2·10/0.005) ≈ 63.2 ticks, and at 1
        // block per tick x equals that time.
        assertEquals(Math.sqrt(2 * 10 / 0.005), impact.x(), 1e-9);
    }
}
