/*
 * Tests what happens when an interceptor reaches a coasting missile. `engage` launches a missile
 * and ticks the tracker until it burns out. It registers a listener for effect events, solves a
 * meeting point from a launch spot below and behind the missile, and fires an interceptor with the
 * given kill odds. The aim point is pushed sideways by `wide` blocks. It then ticks to arrival and
 * checks the outcome. The debris setting and the event listener are global, so both are restored
 * in `finally`, and every flight the tracker still holds is removed.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.TargetArc;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An interceptor that meets a coasting missile kills it by its odds: a kill ends the missile and its debris falls; a miss, by the odds or 30 blocks off, leaves it flying. */
class InterceptResolveTest {

    /**
     * `pk` becomes the interceptor's kill odds and `wide` is added to the z of the solved meeting
     * point, so only `pk` 1 with `wide` 0 is expected to kill.
     */
    private static void engage(ServerLevel level, double pk, double wide) {
        FlightTracker tracker = new FlightTracker();
        V3 start = new V3(21_000_000.0, 1000.0, 21_000_000.0);
        Flight target = tracker.launch(level, MissileDesign.LEGACY_PAD, Flight.vec(start), Vec3.ZERO,
                Flight.vec(start.add(new V3(1_500, -937, 0))), BlockPos.containing(start.x() + 1_500, 63, start.z()), Warhead.INERT, null);
        // Ticks until the motor burns out, capped at 10,000 ticks, so the arc read from the flight
        // below is that of a coasting missile.
        for (int i = 0; i < 10_000 && !target.flight().burnedOut(); i++) tracker.tick(level);
        List<FlightFxEvent> events = new ArrayList<>();
        FlightEvents.Listener listener = (l, flight, event, stage, pos, vel) -> {
            // The listener list is static and may hear other flights, so only events of this
            // target or of interceptors are kept.
            if (flight.id().equals(target.id()) || flight.kind() == Flight.Kind.INTERCEPTOR) events.add(event);
        };
        FlightEvents.addListener(listener);
        // Keeps the current debris setting so the `finally` block can put it back whatever the
        // outcome.
        boolean debris = DefenseConfig.debris;
        try {
            DefenseConfig.debris = true;
            V3 launch = target.flight().position().sub(new V3(100, 100, 0));
            InterceptorEnvelope env = new InterceptorEnvelope(InterceptorDesigns.battery(9, 0.5), 0, 0.6,
                    2_000, launch.y() - 1_000, launch.y() + 2_000, true, 0.75, 20, 200);
            InterceptSolution meet = InterceptSolver.solve(TargetArc.of(target.flight(), MissileConfig.flightParams().gravity()),
                    launch, env, MissileConfig.flightParams(), 0).orElseThrow();
            Flight interceptor = tracker.launchInterceptor(level, UUID.randomUUID(), env.design(), Flight.vec(launch),
                    Flight.vec(meet.ejectVelocity()), 0, new Flight.Intercept(target.id(), pk, meet.point().add(new V3(0, 0, wide)), meet.arrivalTicks(),
                            BlockPos.containing(Flight.vec(launch)), ShooterType.BATTERY, 12), null, InterceptorDesigns.BATTERY_SHAPE, null);
            // The loop runs `arrivalTicks + 1` times because of `<=`, so the arrival tick itself
            // is processed.
            for (int i = 0; i <= meet.arrivalTicks(); i++) tracker.tick(level);
            assertNull(tracker.get(interceptor.id()), "arrival ends the interceptor");
            // For (1.0, 0) the target is gone and INTERCEPT was fired; for (0.0, 0) and (1.0, 30)
            // both checks expect false.
            assertEquals(pk == 1 && wide == 0, tracker.get(target.id()) == null, "the missile's fate follows the odds and the fuse");
            assertEquals(pk == 1 && wide == 0, events.contains(FlightFxEvent.INTERCEPT));
            // Only the kill case goes on to watch the debris; a miss has nothing more to check.
            if (pk < 1 || wide != 0) return;
            // Ticks up to 3,000 more times, stopping as soon as two debris impacts have been
            // heard.
            for (int i = 0; i < 3_000 && events.stream().filter(e -> e == FlightFxEvent.DEBRIS_IMPACT).count() < 2; i++) tracker.tick(level);
            assertTrue(events.stream().filter(e -> e == FlightFxEvent.DEBRIS_IMPACT).count() >= 2, "its debris falls: " + events);
            assertTrue(!events.contains(FlightFxEvent.IMPACT), "nothing hits the ground whole");
        } finally {
            DefenseConfig.debris = debris;
            FlightEvents.removeListener(listener);
            // Removes from a copy of the flight list, because removing while iterating the
            // tracker's own list would change it underneath the loop.
            for (Flight f : List.copyOf(tracker.flights())) tracker.remove(level, f);
        }
    }

    @Test
    void aSureKillBreaksTheMissileIntoDebrisAndASureMissLeavesIt() {
        ServerLevel level = NuclearTestHost.level();
        // One sure kill, then a sure miss by the odds, then a sure-odds miss with the aim point 30
        // blocks off; all three share the one test level.
        engage(level, 1.0, 0);
        engage(level, 0.0, 0);
        engage(level, 1.0, 30);
    }
}
