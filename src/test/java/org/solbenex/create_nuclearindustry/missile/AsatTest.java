/*
 * Tests anti-satellite shots: an interceptor solved onto a low orbit, flown tick by tick to its
 * meeting point, and the satellite kept or removed by the kill odds and the aim offset. A second
 * test checks that AsatCommand finds no solution once the configured ceiling is lowered below the
 * satellite. The satellite tracker and the flight-event listeners are global, so everything the
 * engage helper adds is removed again in finally.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.orbit.AsatCommand;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitPath;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** ASAT: an interceptor solved onto a low orbit meets its satellite; a certain kill removes it, a sure miss or a shot 30 blocks off leaves it. */
class AsatTest {

    /**
     * Runs one full shot. pk is the kill probability given to the interceptor and wide shifts the
     * aim point along z. The satellite must go only when pk is 1 and wide is 0, and a miss must be
     * reported exactly when it survives.
     */
    private static void engage(ServerLevel level, double pk, double wide) {
        long now = level.getGameTime();
        SatelliteTracker satellites = SatelliteTracker.get(level);
        double x = 20_000_000, z = 20_000_000;
        // The bounds box extends 1,000 blocks on each side of the orbit's ground point.
        Orbit orbit = Orbit.leo(x, z, Math.PI / 2, 1_600, now, 0.1, new Orbit.Bounds(x - 1_000, z - 1_000, x + 1_000, z + 1_000));
        // The satellite is created 100 ticks in the past.
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-AS", "S3FT", SatelliteKind.COMMS, orbit, null, now - 100);
        satellites.add(level, sat);
        FlightTracker flights = new FlightTracker();
        List<FlightFxEvent> events = new ArrayList<>();
        // Listeners are global, so only events from flights aimed at this satellite are collected.
        FlightEvents.Listener listener = (l, flight, event, stage, pos, vel) -> {
            if (flight.intercept() != null && flight.intercept().target().equals(sat.id())) events.add(event);
        };
        FlightEvents.addListener(listener);
        try {
            // The launch point is 100 blocks back along both x and y from where the satellite is
            // now, close enough that a solution exists.
            V3 launch = orbit.position(now).sub(new V3(100, 100, 0));
            MissileDesign design = InterceptorDesigns.battery(9, 0.5);
            InterceptorEnvelope env = new InterceptorEnvelope(design, 0, 0.6, 2_000, 800, 4_000, true, 1, 20, 200);
            // The path samples the orbit from now, with 200 as its last argument.
            Optional<InterceptSolution> solution = InterceptSolver.solve(new OrbitPath(orbit, now, 200), launch, env,
                    MissileConfig.flightParams(), 0);
            assertTrue(solution.isPresent(), "a nearby low orbit has a solution");
            InterceptSolution meet = solution.get();
            // The solver's meeting point is shifted by wide along z, so with 30 the fuse sits 30
            // blocks off the satellite.
            Flight interceptor = flights.launchInterceptor(level, UUID.randomUUID(), design, Flight.vec(launch),
                    Flight.vec(meet.ejectVelocity()), 0, new Flight.Intercept(sat.id(), pk, meet.point().add(new V3(0, 0, wide)), meet.arrivalTicks(),
                            BlockPos.containing(Flight.vec(launch)), ShooterType.SILO, 12), null, RocketShape.LEGACY, null);
            // The tracker must report the same kill probability toward this satellite that the
            // launch was given.
            assertEquals(pk, flights.interceptorPkToward(sat.id()), 1e-12);
            // The tracker here is local, so it is ticked by hand with the host. The loop stops one
            // tick past arrival or as soon as the flight is gone.
            for (int t = 1; t <= meet.arrivalTicks() + 1 && flights.get(interceptor.id()) != null; t++) {
                NuclearTestHost.tick(1);
                flights.tick(level);
            }
            assertNull(flights.get(interceptor.id()), "arrival ends the interceptor");
            // With pk 1 and wide 0 the satellite is removed; every other case leaves it.
            assertEquals(pk == 1 && wide == 0, satellites.get(sat.id()) == null, "the satellite's fate follows the kill odds and the fuse");
            assertEquals(pk == 0 || wide != 0, events.contains(FlightFxEvent.INTERCEPTOR_MISS), "only a miss is reported as one");
            // Whether the shot hits or misses, nothing is recorded as striking the ground.
            assertTrue(!events.contains(FlightFxEvent.IMPACT), "nothing falls to the ground");
        } finally {
            FlightEvents.removeListener(listener);
            // The list is copied because removing flights changes the collection being iterated.
            for (Flight f : List.copyOf(flights.flights())) flights.remove(level, f);
            // Removes the satellite whatever the outcome, so later tests do not find it.
            satellites.remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void aCertainKillDestroysTheSatelliteAndASureMissLeavesIt() {
        ServerLevel level = NuclearTestHost.level();
        // Three cases: a certain kill on target, a sure miss on target, and a certain kill aimed
        // 30 blocks off.
        engage(level, 1.0, 0);
        engage(level, 0.0, 0);
        engage(level, 1.0, 30);
    }

    @Test
    void noShotIsSolvedAtASatelliteAboveTheAsatCeiling() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(4603).offset(6, 1, 6);
        // Builds a solid-fuel silo armed with the kill vehicle, and 25 ticks let it become ready
        // before a solution is asked for.
        SiloControllerEntity silo = SiloData.silo(level, f, 1, 2, SiloData.Fuel.SOLID, SiloRegistry.KILL_VEHICLE.get());
        NuclearTestHost.tick(25);
        long now = level.getGameTime();
        // The satellite's ground point is 200 blocks east of the silo.
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-CL", "CEIL", SatelliteKind.COMMS,
                Orbit.leo(f.getX() + 200, f.getZ(), Math.PI / 2, 1_200, now, 0.1,
                        new Orbit.Bounds(f.getX() - 2_000, f.getZ() - 2_000, f.getX() + 2_000, f.getZ() + 2_000)), null, now - 100);
        assertTrue(AsatCommand.solve(level, sat, silo, 0).isPresent(), "under the ceiling the kill vehicle reaches it");
        double ceiling = OrbitConfig.asatCeiling;
        // Lowering the static ceiling to 1,000 puts this satellite above it. The old value is
        // restored in finally so other tests keep the normal ceiling.
        OrbitConfig.asatCeiling = 1_000;
        try {
            assertTrue(AsatCommand.solve(level, sat, silo, 0).isEmpty(), "above the ceiling it cannot be engaged");
        } finally {
            OrbitConfig.asatCeiling = ceiling;
        }
    }
}
