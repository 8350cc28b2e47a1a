/*
 * Game tests for missile interception. Each scenario launches a target far out and ticks the
 * tracker until it is coasting. A solver then computes an intercept from a launch point 100 blocks
 * behind the target on x and 100 below it, and an interceptor flight is started from that point.
 * Tests then tick to the solved arrival tick, round-trip the tracker through NBT, query the radar
 * network, or drive auto-engagement through a stub shooter. Static settings in DefenseConfig and
 * MissileConfig are overridden per test and restored, and created flights are removed, in finally
 * blocks so later tests in the batch start from the saved values.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorShooter;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.TargetArc;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarTrack;

/**
 * Contract for interception: solution-time outcomes, persistence ordering,
 * radar independence and doctrine-driven auto engagement. The nuclear case differs
 * only in warhead so the shared detonation contract is observable.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public final class InterceptTests {

    /**
     * Most tests share this batch name. The nuclear test uses its own batch so its contamination
     * cleanup stays separate.
     */
    private static final String BATCH = "intercept";
    /**
     * Every target launches from here. The aim point adds 1,500 on x and −937 on y, which gives a
     * height of 63, the same y as the pad BlockPos passed alongside it.
     */
    private static final V3 START = new V3(20_000_000.0, 1000.0, 20_000_000.0);

    /** Advances the target to burnout so every solution must lead a moving coast point. */
    private static Flight coast(GameTestHelper h, FlightTracker tracker, Warhead warhead, UUID owner) {
        ServerLevel level = h.getLevel();
        // The target starts with zero velocity and uses the legacy pad design. It gets a new id
        // from the tracker, and the caller reads it back from the returned Flight.
        Flight target = tracker.launch(level, MissileDesign.LEGACY_PAD, Flight.vec(START), Vec3.ZERO,
                Flight.vec(START.add(new V3(1_500.0, -937.0, 0.0))),
                BlockPos.containing(START.x() + 1_500.0, 63.0, START.z()), warhead, owner);
        // The 10,000-tick cap stops a flight that never burns out from looping forever. In that
        // case the assertion below fails the test instead.
        for (int i = 0; i < 10_000 && !target.flight().burnedOut(); i++) tracker.tick(level);
        h.assertTrue(target.flight().burnedOut() && !target.flight().impacted(), "target must be coasting");
        return target;
    }

    /**
     * Built fresh on every call and also returned by Shooter.envelope, so manual and automatic
     * engagements use identical limits. Two of its bounds are relative to the launch height: 1,000
     * below and 2,000 above it.
     */
    private static InterceptorEnvelope envelope(V3 launch) {
        return new InterceptorEnvelope(InterceptorDesigns.battery(9.0, 0.5), 0.0, 0.6,
                2_000.0, launch.y() - 1_000.0, launch.y() + 2_000.0, true, 0.75, 20.0, 200);
    }

    private static InterceptSolution solution(GameTestHelper h, Flight target, V3 launch) {
        BallisticModel.Params params = MissileConfig.flightParams();
        // A null arc fails the test here. The assertion message ties that outcome to the target
        // not coasting.
        TargetArc arc = TargetArc.of(target.flight(), params.gravity());
        h.assertTrue(arc != null, "only coasting missiles are engaged");
        Optional<InterceptSolution> solved = InterceptSolver.solve(arc, launch, envelope(launch), params, 0);
        h.assertTrue(solved.isPresent(), "nearby interceptor must have a solution");
        return solved.get();
    }

    private static Flight interceptor(GameTestHelper h, FlightTracker tracker, Flight target, V3 launch,
            InterceptSolution solution, double pk) {
        // The intercept record carries the target id, kill chance, aim point, arrival tick count
        // and shooter block. A later test compares this record for equality after a save and load.
        Flight.Intercept intercept = new Flight.Intercept(target.id(), pk, solution.point(),
                solution.arrivalTicks(), BlockPos.containing(launch.x(), launch.y(), launch.z()),
                ShooterType.BATTERY, 12L);
        // The solver's eject velocity becomes the launch velocity and rise is 0.0.
        // interceptorSurvivesSaveLoad checks that this zero rise persists.
        Flight interceptor = tracker.launchInterceptor(h.getLevel(), UUID.randomUUID(),
                envelope(launch).design(), Flight.vec(launch), Flight.vec(solution.ejectVelocity()), 0.0,
                intercept, null, InterceptorDesigns.BATTERY_SHAPE, null);
        h.assertTrue(interceptor != null, "new interceptor must launch");
        return interceptor;
    }

    /** Full resolution of one interception scenario. */
    private static void resolve(GameTestHelper h, double pk, boolean abort, Warhead warhead) {
        // A private tracker keeps these flights apart from any flights the level's own tracker
        // holds.
        FlightTracker tracker = new FlightTracker();
        // Both values are restored in the finally block whatever the outcome of the assertions.
        boolean oldDebris = DefenseConfig.debris;
        double oldKillExplosion = DefenseConfig.killExplosionPower;
        List<FlightFxEvent> events = new ArrayList<>();
        // A one-element array gives the event lambda a mutable counter it can capture.
        int[] detonations = {0};
        Flight target = coast(h, tracker, warhead, null);
        // Records events only for this target and for any interceptor, so unrelated flights cannot
        // satisfy or break the event assertions.
        FlightEvents.Listener capture = (level, flight, event, pad, at, direction) -> {
            if (flight.id().equals(target.id()) || flight.kind() == Flight.Kind.INTERCEPTOR) {
                events.add(event);
            }
        };
        Consumer<NuclearDetonationEvent> detonation = event -> detonations[0]++;
        FlightEvents.addListener(capture);
        NeoForge.EVENT_BUS.addListener(detonation);
        try {
            // Both settings are switched off only for the duration of this scenario.
            DefenseConfig.debris = false;
            DefenseConfig.killExplosionPower = 0.0;
            // Launch point: 100 blocks behind the coasting target on x and 100 below it, the same
            // offset every test uses.
            V3 launch = target.flight().position().sub(new V3(100.0, 100.0, 0.0));
            InterceptSolution solution = solution(h, target, launch);
            Flight interceptor = interceptor(h, tracker, target, launch, solution, pk);
            // Removing the target first means the interceptor reaches its aim point with nothing
            // left to hit.
            if (abort) tracker.remove(h.getLevel(), target);
            // Exactly arrivalTicks steps. For example, with arrivalTicks 30 the loop ticks 30
            // times, after which the interceptor must be gone.
            for (int i = 0; i < solution.arrivalTicks(); i++) tracker.tick(h.getLevel());
            h.assertTrue(tracker.get(interceptor.id()) == null, "arrived interceptor is removed");
            // Case table: pk 1 with no abort expects a kill; pk 0 expects a miss with the target
            // still flying; pk 1 with an abort expects a miss, and target presence is not checked
            // because it was already removed.
            if (pk == 1.0 && !abort) {
                h.assertTrue(tracker.get(target.id()) == null, "successful interception removes target");
                h.assertTrue(events.contains(FlightFxEvent.INTERCEPT), "kill fires INTERCEPT");
            } else {
                h.assertTrue(events.contains(FlightFxEvent.INTERCEPTOR_MISS),
                        "miss or gone target fires INTERCEPTOR_MISS");
                if (!abort) h.assertTrue(tracker.get(target.id()) != null, "zero Pk leaves target flying");
            }
            // Checked in all three cases, including the kill.
            h.assertTrue(!events.contains(FlightFxEvent.IMPACT), "interception never fires a ground impact");
            h.assertTrue(detonations[0] == 0, "intercepted warhead never detonates");
        } finally {
            FlightEvents.removeListener(capture);
            NeoForge.EVENT_BUS.unregister(detonation);
            // Iterates over a copy because remove changes the tracker's flight collection during
            // the loop.
            for (Flight flight : List.copyOf(tracker.flights())) tracker.remove(h.getLevel(), flight);
            DefenseConfig.debris = oldDebris;
            DefenseConfig.killExplosionPower = oldKillExplosion;
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void killsCoastingMissile(GameTestHelper h) {
        resolve(h, 1.0, false, Warhead.INERT);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void zeroPkMisses(GameTestHelper h) {
        resolve(h, 0.0, false, Warhead.INERT);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void targetAbortedBeforeArrival(GameTestHelper h) {
        resolve(h, 1.0, true, Warhead.INERT);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_intercept")
    public static void nuclearTargetNeverDetonates(GameTestHelper h) {
        // Contamination cleanup runs in finally, so it happens even when an assertion in resolve
        // throws.
        try {
            // A live fission payload must still be removed by interception rather than armed.
            resolve(h, 1.0, false, Warhead.fission(1.0f, 1, 1.0f, 0.0f));
        } finally {
            ContaminationTests.clean(h, 0);
        }
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void arrivesOnTheTick(GameTestHelper h) {
        // Uses pk 0 so the target survives the arrival tick and its position can still be compared
        // with the interceptor's.
        FlightTracker tracker = new FlightTracker();
        Flight target = coast(h, tracker, Warhead.INERT, null);
        try {
            V3 launch = target.flight().position().sub(new V3(100.0, 100.0, 0.0));
            InterceptSolution solution = solution(h, target, launch);
            Flight interceptor = interceptor(h, tracker, target, launch, solution, 0.0);
            // The saved list is reversed before loading. This checks that restoring does not
            // depend on the order in which target and interceptor were written.
            CompoundTag saved = tracker.save(new CompoundTag(), h.getLevel().registryAccess());
            ListTag reversed = new ListTag();
            ListTag flights = saved.getList("Flights", Tag.TAG_COMPOUND);
            for (int i = flights.size() - 1; i >= 0; i--) reversed.add(flights.get(i));
            saved.put("Flights", reversed);
            UUID targetId = target.id();
            UUID interceptorId = interceptor.id();
            // The loaded tracker replaces the old one. Both flights are looked up again by id so
            // later checks use what the load produced.
            tracker = FlightTracker.load(saved, h.getLevel().registryAccess());
            target = tracker.get(targetId);
            interceptor = tracker.get(interceptorId);
            h.assertTrue(target != null && interceptor != null, "both flights restored in reverse order");
            // Runs arrivalTicks − 1 steps with the interceptor still present. With arrivalTicks 30
            // that is 29 checked steps; the step after the loop is the 30th.
            for (int i = 1; i < solution.arrivalTicks(); i++) {
                tracker.tick(h.getLevel());
                h.assertTrue(tracker.get(interceptor.id()) != null, "interceptor does not arrive early");
            }
            tracker.tick(h.getLevel());
            // The interceptor's own tick counter must equal the solved count, proving the arrival
            // is not off by one after a reload.
            h.assertTrue(interceptor.flight().tick() == solution.arrivalTicks(),
                    "arrival uses exactly n tracker steps");
            // Within one block means both flights were advanced to the same tick before the
            // interceptor resolved.
            h.assertTrue(interceptor.position().distanceTo(target.position()) < 1.0,
                    "target and interceptor share the arrival tick");
        } finally {
            for (Flight flight : List.copyOf(tracker.flights())) tracker.remove(h.getLevel(), flight);
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void interceptorSurvivesSaveLoad(GameTestHelper h) {
        FlightTracker tracker = new FlightTracker();
        Flight target = coast(h, tracker, Warhead.INERT, null);
        try {
            V3 launch = target.flight().position().sub(new V3(100.0, 100.0, 0.0));
            InterceptSolution solution = solution(h, target, launch);
            Flight interceptor = interceptor(h, tracker, target, launch, solution, 1.0);
            // One step before saving means the restored tracker needs only arrivalTicks − 1 more
            // steps. With 30, the loop below runs 29.
            tracker.tick(h.getLevel());
            CompoundTag saved = tracker.save(new CompoundTag(), h.getLevel().registryAccess());
            FlightTracker restored = FlightTracker.load(saved, h.getLevel().registryAccess());
            Flight copy = restored.get(interceptor.id());
            h.assertTrue(copy != null, "interceptor is saved");
            // Equality of the intercept records covers target id, kill chance, aim point, timing,
            // shooter position and type.
            h.assertTrue(interceptor.intercept().equals(copy.intercept()), "interception metadata survives");
            h.assertTrue(copy.flight().arrivalTick() == solution.arrivalTicks() && copy.flight().rise() == 0.0,
                    "timing and rise survive");
            for (int i = 1; i < solution.arrivalTicks(); i++) restored.tick(h.getLevel());
            // With pk 1, the restored tracker alone must remove the target on arrival.
            h.assertTrue(restored.get(target.id()) == null, "restored interceptor resolves its kill");
        } finally {
            for (Flight flight : List.copyOf(tracker.flights())) tracker.remove(h.getLevel(), flight);
        }
        h.succeed();
    }

    private static RadarBlockEntity radar(GameTestHelper h) {
        // The radar is placed at a fixed structure-relative position and powered at the minimum
        // configured speed.
        BlockPos pos = new BlockPos(3, 1, 3);
        h.setBlock(pos, RadarRegistry.RADAR.get());
        RadarBlockEntity radar = (RadarBlockEntity) h.getBlockEntity(pos);
        h.assertTrue(radar != null, "radar exists");
        radar.setSpeed((float) MissileConfig.minimumRpm);
        return radar;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void radarIgnoresInterceptors(GameTestHelper h) {
        RadarBlockEntity radar = radar(h);
        // The checks run two game ticks after the radar is placed.
        h.runAfterDelay(2, () -> radarIgnoresInterceptors(h, radar));
    }

    private static void radarIgnoresInterceptors(GameTestHelper h, RadarBlockEntity radar) {
        radar.setSpeed((float) MissileConfig.minimumRpm);
        // Unlike the other tests, this uses the level's tracker. The RadarNetwork calls below
        // receive only the level.
        FlightTracker tracker = FlightTracker.get(h.getLevel());
        Flight target = coast(h, tracker, Warhead.INERT, null);
        double range = MissileConfig.radarBaseRange;
        double earth = MissileConfig.radarEarthRadius;
        Flight interceptor = null;
        try {
            // Radar range settings are overridden for the test and restored afterwards.
            MissileConfig.radarBaseRange = 0.0;
            MissileConfig.radarEarthRadius = 0.0;
            V3 launch = target.flight().position().sub(new V3(100.0, 100.0, 0.0));
            // pk 0 is passed, but the test never ticks to arrival, so only the interceptor's
            // presence matters.
            interceptor = interceptor(h, tracker, target, launch, solution(h, target, launch), 0.0);
            RadarNetwork.refresh(h.getLevel());
            // A positive watcher count for the target confirms the radar is active, so a zero
            // count for the interceptor is meaningful.
            h.assertTrue(RadarNetwork.watchers(h.getLevel(), target.id()) > 0,
                    "powered radar sees target");
            h.assertTrue(RadarNetwork.watchers(h.getLevel(), interceptor.id()) == 0,
                    "radar never watches interceptors");
            h.assertTrue(!RadarNetwork.tracks(h.getLevel()).containsKey(interceptor.id()),
                    "interceptor has no radar track");
        } finally {
            tracker.remove(h.getLevel(), target);
            if (interceptor != null) tracker.remove(h.getLevel(), interceptor);
            radar.setSpeed(0.0f);
            MissileConfig.radarBaseRange = range;
            MissileConfig.radarEarthRadius = earth;
        }
        h.succeed();
    }

    /** Minimal fixed-position battery with a four-round magazine for auto-engagement. */
    private static final class Shooter implements InterceptorShooter {
        /**
         * The launch point is fixed at construction and serves both as the shooter block and as
         * the envelope's launch point.
         */
        final V3 launch;
        /**
         * Count of orders accepted. It drives readyRounds and is reset by the test between
         * doctrine checks.
         */
        int orders;

        Shooter(V3 launch) {
            this.launch = launch;
        }

        @Override public BlockPos shooterPos() {
            return BlockPos.containing(launch.x(), launch.y(), launch.z());
        }

        @Override public ShooterType shooterType() {
            return ShooterType.BATTERY;
        }

        @Override public UUID shooterOwner() {
            return null;
        }

        @Override public boolean operational() {
            return true;
        }

        @Override public int readyRounds() {
            // Starts at 4 and drops by one per order. After the salvo check, two rounds remain.
            return 4 - orders;
        }

        @Override public int reactionTicks(V3 direction) {
            // Zero reaction time whatever the direction.
            return 0;
        }

        @Override public V3 launchPoint() {
            return launch;
        }

        @Override public InterceptorEnvelope envelope(BallisticModel.Params params) {
            return InterceptTests.envelope(launch);
        }

        @Override public double seekerFactor() {
            return 1.0;
        }

        /**
         * Counts the order and always reports QUEUED without launching anything, so no interceptor
         * flight exists during the doctrine checks.
         */
        @Override public FireResult order(ServerLevel level, UUID target, EngagementSource source) {
            orders++;
            return FireResult.QUEUED;
        }
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void autoEngageRespectsDoctrine(GameTestHelper h) {
        RadarBlockEntity radar = radar(h);
        h.runAfterDelay(2, () -> autoEngageRespectsDoctrine(h, radar));
    }

    private static void autoEngageRespectsDoctrine(GameTestHelper h, RadarBlockEntity radar) {
        radar.setSpeed((float) MissileConfig.minimumRpm);
        ServerLevel level = h.getLevel();
        FlightTracker tracker = FlightTracker.get(level);
        // A random owner is given to the target. Which missiles count as own is decided by the
        // predicate passed to autoEngage, not by this id.
        Flight target = coast(h, tracker, Warhead.INERT, UUID.randomUUID());
        double range = MissileConfig.radarBaseRange;
        double earth = MissileConfig.radarEarthRadius;
        boolean enabled = DefenseConfig.enabled;
        boolean own = DefenseConfig.engageOwnMissiles;
        int age = DefenseConfig.trackMinSeconds;
        Shooter shooter = new Shooter(target.flight().position().sub(new V3(100.0, 100.0, 0.0)));
        try {
            MissileConfig.radarBaseRange = 0.0;
            MissileConfig.radarEarthRadius = 0.0;
            DefenseConfig.enabled = true;
            DefenseConfig.engageOwnMissiles = false;
            // Own-missile engagement is turned off and the minimum track age is set to zero for
            // the run.
            DefenseConfig.trackMinSeconds = 0;
            RadarNetwork.refresh(level);
            RadarTrack track = RadarNetwork.tracks(level).get(target.id());
            h.assertTrue(track != null, "target is tracked");
            List<RadarTrack> tracks = List.of(track);
            // A reservation stamped with the current game time is asserted below not to count
            // toward the target's reserved slots.
            EngagementBoard.reserve(level, target.id(), shooter.shooterPos(), level.getGameTime());
            h.assertTrue(EngagementBoard.reserved(level, target.id()) == 0,
                    "expired reservations do not consume a slot");
            // The zone is centred on the track's predicted impact x and z. withZone(0, 0, 1) later
            // moves it to the origin, about twenty million blocks away.
            DefenseSettings zone = new DefenseSettings(true, Doctrine.SHOOT_LOOK_SHOOT,
                    (int) track.impact().x(), (int) track.impact().z(), 200);
            // With own-missile engagement off, a predicate answering true yields zero orders.
            h.assertTrue(DefenseCommand.autoEngage(level, tracks, List.of(shooter), zone, id -> true,
                    EngagementSource.AUTO_BATTERY) == 0, "own missiles are ignored");
            h.assertTrue(DefenseCommand.autoEngage(level, tracks, List.of(shooter),
                    zone.withZone(0, 0, 1), id -> false, EngagementSource.AUTO_BATTERY) == 0,
                    "out-of-zone missiles are ignored");
            // A single round under shoot-look-shoot, which leaves a reservation held by this
            // shooter for the target.
            h.assertTrue(DefenseCommand.autoEngage(level, tracks, List.of(shooter), zone,
                    id -> false, EngagementSource.AUTO_BATTERY) == 1,
                    "shoot-look-shoot orders one round");
            // A different source finds the existing reservation and orders nothing.
            h.assertTrue(DefenseCommand.autoEngage(level, tracks, List.of(shooter), zone,
                    id -> false, EngagementSource.AUTO_TABLE) == 0,
                    "another source respects reservation");
            // One release plus the counter reset returns the stub to four ready rounds before the
            // salvo check.
            EngagementBoard.release(level, target.id(), shooter.shooterPos());
            shooter.orders = 0;
            // Salvo-two yields two orders from the same shooter, and the next assertion expects
            // two reservations for them.
            h.assertTrue(DefenseCommand.autoEngage(level, tracks, List.of(shooter),
                    zone.withDoctrine(Doctrine.SALVO_TWO), id -> false, EngagementSource.AUTO_BATTERY) == 2,
                    "salvo orders two rounds");
            h.assertTrue(EngagementBoard.reserved(level, target.id()) == 2,
                    "two tubes at one shooter have two reservations");
        } finally {
            // Four releases exceed the most reservations this test can leave: the one from reserve
            // plus the two from the salvo.
            for (int i = 0; i < 4; i++) EngagementBoard.release(level, target.id(), shooter.shooterPos());
            tracker.remove(level, target);
            radar.setSpeed(0.0f);
            MissileConfig.radarBaseRange = range;
            MissileConfig.radarEarthRadius = earth;
            DefenseConfig.enabled = enabled;
            DefenseConfig.engageOwnMissiles = own;
            DefenseConfig.trackMinSeconds = age;
        }
        h.succeed();
    }
}
