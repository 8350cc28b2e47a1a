/*
 * Game tests for the anti-satellite path: holo-table commands that refuse or accept a satellite
 * target, a silo controller that queues the order and launches an interceptor, and interceptor
 * flights resolving when they reach their meeting point. Most tests save static tuning fields in
 * DefenseConfig and OrbitConfig, force the kill probability to exactly 1 or 0, and restore the
 * fields afterwards. The silo and resolution tests skip real waiting: they write the world game
 * time forward one tick at a time and tick the FlightTracker. A FlightEvents listener, filtered on
 * the target's id, records the events. Satellites, flights, listeners and config are shared by the
 * level or held statically, so every test that changes them undoes the change in cleanup so that
 * later tests in the batch start clean.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitPath;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.KillProbability;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/** Game tests for ASAT order authorization, silo launches and engagement outcomes. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AsatTests {
    /**
     * The live engagement test runs in its own batch, "asat_live", with a 1600-tick timeout,
     * because it waits for real world ticks.
     */
    private static final String BATCH = "asat";

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void commandsRejectUnknownFriendlyAndGeo(GameTestHelper h) {
        // As in every test here, the body runs one tick after the test starts.
        h.runAfterDelay(1, () -> {
            HoloTableBlockEntity table = HoloTableTests.table(h);
            HoloSatelliteTests.station(h, table, 0, "S3AT");
            var operator = HoloSatelliteTests.operator(h, table);
            // The three satellites sit within a few blocks of each other. The first shares the
            // station's code "S3AT", and the third differs only by its boolean flag, which the
            // later assertion message calls GEO.
            Satellite own = HoloSatelliteTests.satellite(h, "S3AT", false, 2e7, 2e7);
            Satellite unknown = HoloSatelliteTests.satellite(h, "S3UN", false, 2.0001e7, 2e7);
            Satellite geo = HoloSatelliteTests.satellite(h, "S3GE", true, 2.0002e7, 2e7);
            SatelliteTracker tracks = SatelliteTracker.get(h.getLevel());
            // Only the GEO satellite is catalogued, so it passes the tracking check and fails
            // later, on reach. The unknown satellite is never catalogued and stops at NOT_TRACKED.
            tracks.catalogue(geo.id(), "S3AT");
            try {
                // Command byte 16 is the order used throughout this class. The seventh argument
                // varies: 0 and 100 in the silo test, and -1 here and for the silo test's repeat
                // order.
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, -1, unknown.id())
                        == HoloCommandPayload.Command.NOT_TRACKED, "uncatalogued satellite refused");
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, -1, own.id())
                        == HoloCommandPayload.Command.FRIENDLY, "own satellite refused");
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, -1, geo.id())
                        == HoloCommandPayload.Command.NO_SOLUTION, "GEO out of reach");
            } finally {
                // Removal runs in finally, so the satellites leave the level's SatelliteTracker
                // even if an assertion throws.
                for (Satellite sat : List.of(own, unknown, geo)) {
                    tracks.remove(h.getLevel(), sat.id(), SatelliteTracker.Removal.DEORBITED);
                }
            }
            h.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void satelliteOrderLaunchesFromSilo(GameTestHelper h) {
        // With certainKill true the forced Pk is 1 and the satellite must be destroyed. The next
        // test passes false, forcing Pk 0 and a miss.
        siloEngagement(h, true);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void siloZeroPkMissesSatellite(GameTestHelper h) {
        siloEngagement(h, false);
    }

    /** A live silo engagement with a certain kill destroys a fast LEO satellite. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "asat_live", timeoutTicks = 1600)
    public static void liveEngagementDestroysFastSatellite(GameTestHelper h) {
        h.runAfterDelay(1, () -> {
            // A liquid-fuel silo with 4 tanks and 3 stages; the kill vehicle block goes directly
            // on top of the built structure.
            var silo = new SiloTestBuilder().liquid().tanks(4).stages(3);
            var controller = silo.build(h);
            h.setBlock(SiloTestBuilder.FLOOR.above(silo.height()),
                    SiloRegistry.KILL_VEHICLE.get());
            // The controller gets exactly MissileConfig.minimumRpm before validate() checks the
            // silo.
            controller.setSpeed((float) MissileConfig.minimumRpm);
            controller.validate();
            ServerLevel level = h.getLevel();
            long now = level.getGameTime();
            var launch = controller.launchPoint();
            // Bounds reach 30,000 blocks on each side of the launch point, so the orbit stays well
            // inside them for the whole test.
            Orbit.Bounds wideOpen = new Orbit.Bounds(
                    launch.x() - 30_000, launch.z() - 30_000,
                    launch.x() + 30_000, launch.z() + 30_000);
            // The orbit uses the configured LEO speed. Its ground track starts 800 blocks off the
            // launch point in z, and the time argument lies 650 ticks ahead.
            Orbit fast = Orbit.leo(launch.x(), launch.z() - 800, Math.PI / 2,
                    1_600, now + 650, OrbitConfig.leoSpeed, wideOpen);
            Satellite target = new Satellite(UUID.randomUUID(), "EW-LV", "S3LV",
                    SatelliteKind.EARLY_WARNING, fast, null, now);
            SatelliteTracker tracks = SatelliteTracker.get(level);
            tracks.add(level, target);
            // Saved values are restored by a delayed task, not a finally block, because
            // succeedWhen below keeps polling after this lambda returns.
            double pkScale = DefenseConfig.pkScale;
            double maxPk = DefenseConfig.maxPk;
            double satellitePk = OrbitConfig.satelliteBasePk;
            // Scale 100 with maxPk 1 and base Pk 1 forces the interceptor's Pk to 1, which
            // guarantees the kill this test waits for.
            DefenseConfig.pkScale = 100;
            DefenseConfig.maxPk = 1;
            OrbitConfig.satelliteBasePk = 1;
            // The order goes straight to the controller, with no holo table involved; the source
            // is only tagged MANUAL_TABLE.
            FireResult result = controller.order(level, target.id(), EngagementSource.MANUAL_TABLE);
            // The restore fires 20 ticks after the configured silo launch delay.
            h.runAfterDelay(DefenseConfig.siloLaunchDelayTicks + 20, () -> {
                DefenseConfig.pkScale = pkScale;
                DefenseConfig.maxPk = maxPk;
                OrbitConfig.satelliteBasePk = satellitePk;
            });
            // succeedWhen retries the whole block each tick until every assertion passes or the
            // 1600-tick timeout fails the test. A wrong FireResult therefore fails only at
            // timeout.
            h.succeedWhen(() -> {
                h.assertTrue(result == FireResult.QUEUED, "the silo takes the order: " + result);
                h.assertTrue(tracks.get(target.id()) == null, "the satellite is destroyed");
                h.assertTrue(FlightTracker.get(level).interceptorsToward(target.id()) == 0,
                        "the interceptor is gone");
            });
        });
    }

    /**
     * Shared body for the silo launch and zero-Pk tests. It orders through the holo table,
     * launches with one controller tick, then steps flights to the arrival tick by hand.
     */
    private static void siloEngagement(GameTestHelper h, boolean certainKill) {
        h.runAfterDelay(1, () -> {
            var silo = new SiloTestBuilder().liquid().tanks(4).stages(3);
            var controller = silo.build(h);
            h.setBlock(SiloTestBuilder.FLOOR.above(silo.height()),
                    SiloRegistry.KILL_VEHICLE.get());
            controller.setSpeed((float) MissileConfig.minimumRpm);
            controller.validate();
            HoloTableBlockEntity table = HoloTableTests.table(h);
            // Links the table to the silo controller's position in this dimension; the accepted
            // order at selector 100 relies on this link.
            table.toggleLink(GlobalPos.of(h.getLevel().dimension(), controller.getBlockPos()));
            HoloSatelliteTests.station(h, table, 0, "S3SI");
            var operator = HoloSatelliteTests.operator(h, table);
            // The satellite is placed 100 blocks in x from the silo's launch point, close enough
            // for a solution.
            Satellite sat = HoloSatelliteTests.satellite(h, "S3EN", false,
                    controller.launchPoint().x() + 100, controller.launchPoint().z());
            SatelliteTracker tracks = SatelliteTracker.get(h.getLevel());
            // Catalogued under the station code "S3SI" while owned by "S3EN", so it is tracked but
            // not friendly.
            tracks.catalogue(sat.id(), "S3SI");
            FlightTracker flights = FlightTracker.get(h.getLevel());
            // Five static values are saved here and put back in finally.
            int siloDelay = DefenseConfig.siloLaunchDelayTicks;
            boolean defenseEnabled = DefenseConfig.enabled;
            double pkScale = DefenseConfig.pkScale;
            double maxPk = DefenseConfig.maxPk;
            double satellitePk = OrbitConfig.satelliteBasePk;
            long now = h.getLevel().getGameTime();
            List<FlightFxEvent> events = new ArrayList<>();
            // Flights with no intercept are skipped, and so are interceptors aimed at other
            // satellites, so events holds only this engagement's events.
            FlightEvents.Listener listener = (level, flight, event, stage, position, velocity) -> {
                if (flight.intercept() != null && flight.intercept().target().equals(sat.id())) {
                    events.add(event);
                }
            };
            FlightEvents.addListener(listener);
            try {
                DefenseConfig.enabled = true;
                // A one-tick launch delay lets the single controller.tick() below launch the
                // interceptor, as the next assertion checks.
                DefenseConfig.siloLaunchDelayTicks = 1;
                DefenseConfig.pkScale = certainKill ? 100 : 0;
                DefenseConfig.maxPk = 1;
                OrbitConfig.satelliteBasePk = 1;
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, 0, sat.id())
                        == HoloCommandPayload.Command.NO_SHOOTER, "battery selector cannot launch ASAT");
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, 100, sat.id())
                        == HoloCommandPayload.Command.OK, "linked interceptor silo accepts satellite");
                // After an accepted order the controller holds the satellite id as pendingTarget
                // until its countdown fires.
                h.assertTrue(sat.id().equals(controller.pendingTarget()), "satellite id is pending target");
                controller.tick();
                h.assertTrue(flights.interceptorsToward(sat.id()) == 1, "silo countdown launches satellite interceptor");
                // The same order sent again while an interceptor is in flight must come back
                // ALREADY_ENGAGED, not a second launch.
                h.assertTrue(HoloSatelliteTests.command(operator, table, (byte) 16,
                        BlockPos.ZERO, 0, 0, -1, sat.id())
                        == HoloCommandPayload.Command.ALREADY_ENGAGED, "in flight interceptor prevents duplicate order");
                h.assertTrue(table.picture().orbital().satellites().stream()
                        .anyMatch(found -> found.id().equals(sat.id()) && found.pk() >= 0), "picture exposes in flight Pk");
                Flight interceptor = flights.interceptors().stream()
                        .filter(flight -> flight.intercept().target().equals(sat.id()))
                        .findFirst().orElse(null);
                h.assertTrue(interceptor != null, "ordered interceptor exists");
                // The flight stores the Pk fixed at launch, exactly 1 or 0 under the forced
                // config.
                h.assertTrue(interceptor.intercept().pk() == (certainKill ? 1 : 0),
                        "silo uses forced satellite Pk");
                // Each step writes the game time as now + tick before ticking the tracker. For an
                // arrivalTick of 40, there are 40 ticks and the time ends at now + 40, when the
                // interceptor must resolve.
                for (int tick = 1; tick <= interceptor.intercept().arrivalTick(); tick++) {
                    setTime(h.getLevel(), now + tick);
                    flights.tick(h.getLevel());
                }
                h.assertTrue(flights.get(interceptor.id()) == null, "silo interceptor resolves at arrival");
                h.assertTrue((tracks.get(sat.id()) == null) == certainKill,
                        "silo engagement survival follows Pk");
                h.assertTrue(events.contains(FlightFxEvent.INTERCEPTOR_MISS) != certainKill,
                        "failed silo engagement emits miss");
            } finally {
                // The loop moved world time forward, so it is set back to its value at the start.
                setTime(h.getLevel(), now);
                DefenseConfig.pkScale = pkScale;
                DefenseConfig.maxPk = maxPk;
                OrbitConfig.satelliteBasePk = satellitePk;
                FlightEvents.removeListener(listener);
                DefenseConfig.siloLaunchDelayTicks = siloDelay;
                DefenseConfig.enabled = defenseEnabled;
                // disarm, the EngagementBoard release and the interceptor sweep clear the silo's
                // claim and any flight still aimed at the satellite.
                controller.disarm();
                EngagementBoard.release(h.getLevel(), sat.id(), controller.getBlockPos());
                // A copy is iterated so remove() can change the tracker's interceptor collection
                // during the loop.
                for (Flight interceptor : List.copyOf(flights.interceptors())) {
                    if (interceptor.intercept().target().equals(sat.id())) {
                        flights.remove(h.getLevel(), interceptor);
                    }
                }
                tracks.remove(h.getLevel(), sat.id(), SatelliteTracker.Removal.DEORBITED);
            }
            h.succeed();
        });
    }

    /**
     * Resolves an interceptor without a silo, using a private FlightTracker and a hand-solved
     * intercept. wrapped picks the faster orbit that the border-crossing test relies on.
     */
    private static void resolution(GameTestHelper h, boolean certainKill, boolean wrapped) {
        h.runAfterDelay(1, () -> {
            ServerLevel level = h.getLevel();
            long now = level.getGameTime();
            SatelliteTracker satellites = SatelliteTracker.get(level);
            // Coordinates of 20,000,000 put the orbit far from the test structure.
            double x = 20_000_000, z = 20_000_000;
            // The max-x edge lies only 2 blocks past the start point, while the other edges are
            // 1,000 blocks away. The wrapped case uses speed 1 instead of 0.1.
            Orbit.Bounds bounds = new Orbit.Bounds(x - 1_000, z - 1_000, x + 2, z + 1_000);
            Orbit orbit = Orbit.leo(x, z, Math.PI / 2, 1_600, now,
                    wrapped ? 1 : 0.1, bounds);
            // The satellite counts as launched 100 ticks before the test.
            Satellite sat = new Satellite(UUID.randomUUID(), "CM-AS", "S3FT",
                    SatelliteKind.COMMS, orbit, null, now - 100);
            satellites.add(level, sat);
            satellites.catalogue(sat.id(), "S3RS");
            // A fresh tracker, not the level's, so interceptors launched here never mix with level
            // flights. The satellites still live in the level's tracker.
            FlightTracker flights = new FlightTracker();
            List<FlightFxEvent> events = new ArrayList<>();
            FlightEvents.Listener listener = (l, flight, event, stage, pos, vel) -> {
                if (flight.intercept() != null && flight.intercept().target().equals(sat.id())) {
                    events.add(event);
                }
            };
            FlightEvents.addListener(listener);
            double pkScale = DefenseConfig.pkScale;
            double maxPk = DefenseConfig.maxPk;
            double satellitePk = OrbitConfig.satelliteBasePk;
            try {
                DefenseConfig.pkScale = certainKill ? 100 : 0;
                DefenseConfig.maxPk = 1;
                OrbitConfig.satelliteBasePk = 1;
                // Launch point is the satellite's current position shifted by 100 on the first two
                // axes.
                V3 launch = orbit.position(now).sub(new V3(100, 100, 0));
                var flight = MissileConfig.flightParams();
                MissileDesign design = InterceptorDesigns.battery(9, 0.5);
                InterceptorEnvelope env = new InterceptorEnvelope(
                        design, 0, 0.6, 2_000, 800, 4_000, true,
                        1, 20, 200);
                // The path covers 200 ticks from now, and the last argument is 0. Without a
                // solution the next assertion fails the test.
                Optional<InterceptSolution> solution =
                        InterceptSolver.solve(new OrbitPath(orbit, now, 200), launch, env, flight, 0);
                h.assertTrue(solution.isPresent(), "nearby LEO has a solution");
                InterceptSolution meet = solution.get();
                // The scale and cap come from the overridden config. Scale 0 yields Pk 0, and
                // scale 100 capped by maxPk 1 yields Pk 1, which the assertion after launch checks
                // through interceptorPkToward.
                double design_pk = KillProbability.of(new KillProbability.Inputs(
                        OrbitConfig.satelliteBasePk, MissileFlight.Phase.MIDCOURSE,
                        1.0, 0.1, 1, 4.0, 1.0, 1.0,
                        DefenseConfig.pkScale, DefenseConfig.maxPk));
                // The Intercept carries the target id, the forced Pk, the meeting point, the
                // arrival ticks, the launch block and ShooterType.SILO.
                Flight interceptor = flights.launchInterceptor(level, UUID.randomUUID(),
                        design, Flight.vec(launch), Flight.vec(meet.ejectVelocity()), 0,
                        new Flight.Intercept(sat.id(), design_pk, meet.point(),
                                meet.arrivalTicks(), BlockPos.containing(Flight.vec(launch)),
                                ShooterType.SILO, 12), null, RocketShape.LEGACY, null);
                h.assertTrue(interceptor != null && flights.interceptorPkToward(sat.id())
                        == (certainKill ? 1 : 0), "forced Pk exposed");
                // Same manual time stepping as the silo test, up to the solver's arrivalTicks.
                for (int tick = 1; tick <= meet.arrivalTicks(); tick++) {
                    setTime(level, now + tick);
                    flights.tick(level);
                }
                h.assertTrue(flights.get(interceptor.id()) == null, "arrival removes interceptor");
                h.assertTrue((satellites.get(sat.id()) == null) == certainKill,
                        "satellite survival follows Pk");
                h.assertTrue(events.contains(FlightFxEvent.INTERCEPTOR_MISS) != certainKill,
                        "only misses emit interceptor miss");
                // A satellite outcome must emit neither the missile-kill INTERCEPT event nor a
                // ground IMPACT.
                h.assertTrue(!events.contains(FlightFxEvent.INTERCEPT)
                        && !events.contains(FlightFxEvent.IMPACT),
                        "no missile kill or ground impact");
            } finally {
                setTime(level, now);
                DefenseConfig.pkScale = pkScale;
                DefenseConfig.maxPk = maxPk;
                OrbitConfig.satelliteBasePk = satellitePk;
                FlightEvents.removeListener(listener);
                // Every flight in the private tracker is removed, iterating over a copy.
                for (Flight interceptor : List.copyOf(flights.flights())) flights.remove(level, interceptor);
                satellites.remove(level, sat.id(), SatelliteTracker.Removal.DEORBITED);
            }
            h.succeed();
        });
    }

    /** With Pk 1 the interceptor destroys the LEO satellite. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void onePkDestroysLeo(GameTestHelper h) {
        resolution(h, true, false);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void zeroPkEmitsMissAndPreservesLeo(GameTestHelper h) {
        resolution(h, false, false);
    }

    /** A fast orbit that crosses its bounds is still met and destroyed. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void unwrappedMeetingSurvivesBorderCrossing(GameTestHelper h) {
        resolution(h, true, true);
    }

    /**
     * Writes the game time straight into the ServerLevelData. The tests use this to step flights
     * forward and to restore the original time.
     */
    private static void setTime(ServerLevel level, long time) {
        ((ServerLevelData) level.getLevelData()).setGameTime(time);
    }
}
