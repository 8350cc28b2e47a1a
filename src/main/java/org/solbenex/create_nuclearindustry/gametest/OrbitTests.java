/*
 * Game tests for satellite launch and orbital life. A FlightTracker climbs a vehicle carrying an
 * ordered Satellite, and on ORBIT_INSERTION the satellite appears in the level's SatelliteTracker.
 * Separate SatelliteTracker instances are ticked to check decay, radar cataloguing, and NBT and
 * network round trips. Tests that change static OrbitConfig or MissileConfig fields save them
 * first and restore them in a finally block, because those fields are shared by every later test.
 * Global flight listeners and event bus handlers are removed in the same finally blocks.
 */
package org.solbenex.create_nuclearindustry.gametest;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitSyncPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;

/** Space flight through one climb, one insertion event and one orbital lifetime. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public final class OrbitTests {
    private static final String BATCH = "orbit";
    /**
     * A remote launch point. The insertion test asserts that the chunk holding it is not loaded
     * once the flight ends, so nothing during the climb may have loaded it.
     */
    private static final Vec3 START = new Vec3(19_000_000.0, 64.0, 19_000_000.0);

    /**
     * Two entries of the same Stage object, each built from four PropellantModel.Tank(false, 1000,
     * 1000) tanks. Having two stages is why the insertion test expects STAGE_SEPARATION and
     * STAGE_IGNITION events.
     */
    private static MissileDesign liquid() {
        MissileDesign.Stage stage = PropellantModel.stage(Collections.nCopies(4, new PropellantModel.Tank(false, 1000, 1000))).design();
        return new MissileDesign(List.of(stage, stage), 1.0, 0.0);
    }

    /**
     * An early-warning satellite under the given code, with a LEO orbit anchored at START's x and
     * z and epoch and launch time both -100. Each call draws fresh random ids and a random owner,
     * so two calls never share an id. The decay test relies on the 1600 starting altitude.
     */
    private static Satellite satellite(String code) {
        return new Satellite(UUID.randomUUID(), "EW-test", code, SatelliteKind.EARLY_WARNING,
                Orbit.leo(START.x, START.z, 0.7, 1600.0, -100L, 12.0, Orbit.Bounds.UNBOUNDED), UUID.randomUUID(), -100L);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void launchClimbsSeparatesAndInserts(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        FlightTracker tracker = new FlightTracker();
        SatelliteTracker satellites = SatelliteTracker.get(level);
        Satellite ordered = satellite("BBBB");
        UUID id = UUID.randomUUID();
        List<FlightFxEvent> events = new ArrayList<>();
        // One-element arrays let the lambdas below write results. The arrival tick stays -1 until
        // insertion fires.
        long[] arrival = {-1L};
        int[] explosions = {0};
        FlightEvents.Listener listener = (world, flight, event, stage, pos, vel) -> {
            // Listeners are global, so events from other flights are dropped by comparing ids.
            if (!flight.id().equals(id)) return;
            events.add(event);
            if (event == FlightFxEvent.ORBIT_INSERTION) arrival[0] = world.getGameTime();
        };
        // Counts every ExplosionEvent.Start posted while the handler is registered, not only ones
        // caused by this flight.
        Consumer<ExplosionEvent.Start> explosion = event -> explosions[0]++;
        FlightEvents.addListener(listener);
        NeoForge.EVENT_BUS.addListener(explosion);
        // Originals are kept here so the finally block can put the shared config back even when an
        // assertion throws.
        double altitude = OrbitConfig.insertionAltitude;
        double leo = OrbitConfig.leoDeltaV;
        double geo = OrbitConfig.geoDeltaV;
        try {
            OrbitConfig.insertionAltitude = 1_200.0;
            OrbitConfig.leoDeltaV = 10.5;
            OrbitConfig.geoDeltaV = 12.5;
            Flight flight = tracker.launchSatellite(level, id, liquid(), START, 0.7f, ordered, null, RocketShape.LEGACY, null);
            h.assertTrue(flight != null, "vehicle launched");
            h.assertTrue(flight.kind() == Flight.Kind.SATELLITE && flight.warhead().equals(Warhead.INERT), "inert satellite vehicle");
            // A second launch with the same id while the vehicle is still flying hands back the
            // same Flight instance, not a second vehicle.
            h.assertTrue(tracker.launchSatellite(level, id, liquid(), START, 0.7f, ordered, null, RocketShape.LEGACY, null) == flight, "replay returns existing vehicle");
            tracker.tick(level);
            // After one tick the vehicle must be higher, with x and z still exactly START's, so
            // the first step is purely vertical.
            h.assertTrue(flight.position().y > START.y && flight.position().x == START.x && flight.position().z == START.z, "first climbs straight up");
            // Capped at 10,000 ticks. The loop stops as soon as the tracker no longer knows the
            // id. If the cap is reached, the next assertion fails instead of the test hanging.
            for (int i = 0; i < 10_000 && tracker.get(id) != null; i++) tracker.tick(level);
            // Looked up by the ordered satellite's id, so insertion must keep that id rather than
            // mint a new one.
            Satellite inserted = satellites.get(ordered.id());
            h.assertTrue(tracker.get(id) == null && inserted != null, "arrival replaces vehicle with satellite");
            // All ticking above runs synchronously inside one game tick. So the tick seen by the
            // insertion listener, the orbit epoch and the current game time must all be equal.
            h.assertTrue(inserted.orbit().epoch() == arrival[0] && arrival[0] == level.getGameTime(), "orbit starts at arrival tick");
            h.assertTrue(inserted.orbit().anchorX() == ordered.orbit().anchorX()
                    && inserted.orbit().anchorZ() == ordered.orbit().anchorZ()
                    && inserted.orbit().heading() == ordered.orbit().heading(), "insertion preserves ordered ground track");
            // The flight's aim is the insertion point, and the reported target block must be the
            // block containing it.
            h.assertTrue(flight.position().distanceTo(flight.aim()) < 1.0 && flight.target().equals(BlockPos.containing(flight.aim())), "arrival is at the high aim point");
            h.assertTrue(events.containsAll(List.of(FlightFxEvent.LAUNCH, FlightFxEvent.STAGE_SEPARATION, FlightFxEvent.STAGE_IGNITION, FlightFxEvent.ORBIT_INSERTION)), "launch and stage events precede insertion");
            h.assertTrue(!events.contains(FlightFxEvent.IMPACT) && !events.contains(FlightFxEvent.REENTRY)
                    && !events.contains(FlightFxEvent.TERMINAL) && !events.contains(FlightFxEvent.ABORT), "no missile impact phases");
            h.assertTrue(explosions[0] == 0 && !level.hasChunkAt(BlockPos.containing(START)), "no explosion or forced impact chunk");
            // After completion, the launch receipt outlives the flight: hasLaunched stays true and
            // a replay with the same id returns null.
            h.assertTrue(tracker.hasLaunched(id)
                    && tracker.launchSatellite(level, id, liquid(), START, 0.7f, ordered, null, RocketShape.LEGACY, null) == null, "completed launch cannot be replayed");
        } finally {
            FlightEvents.removeListener(listener);
            NeoForge.EVENT_BUS.unregister(explosion);
            // Iterates a copy so that remove, which takes flights out of the tracker, does not
            // change the collection being walked.
            for (Flight flight : List.copyOf(tracker.flights())) tracker.remove(level, flight);
            // satellites is the level's shared tracker, so the inserted satellite must be taken
            // out or later tests would see it.
            satellites.remove(level, ordered.id(), SatelliteTracker.Removal.DEORBITED);
            OrbitConfig.insertionAltitude = altitude;
            OrbitConfig.leoDeltaV = leo;
            OrbitConfig.geoDeltaV = geo;
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void exhaustedVehicleAbortsAtApogee(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        FlightTracker tracker = new FlightTracker();
        Satellite ordered = satellite("BBBB");
        UUID id = UUID.randomUUID();
        List<FlightFxEvent> events = new ArrayList<>();
        FlightEvents.Listener listener = (world, flight, event, stage, pos, vel) -> {
            if (flight.id().equals(id)) events.add(event);
        };
        FlightEvents.addListener(listener);
        try {
            // A design with an empty stage list has nothing to burn. A single tick is expected to
            // abort the flight.
            Flight flight = tracker.launchSatellite(level, id, new MissileDesign(List.of(), 1.0, 0.0), START, 0f, ordered, null, RocketShape.LEGACY, null);
            h.assertTrue(flight != null, "empty vehicle launched");
            tracker.tick(level);
            // Checks the level's shared SatelliteTracker, since that is where a successful
            // insertion would put the satellite.
            h.assertTrue(tracker.get(id) == null && SatelliteTracker.get(level).get(ordered.id()) == null, "failed climb leaves no vehicle or satellite");
            h.assertTrue(events.contains(FlightFxEvent.ABORT) && !events.contains(FlightFxEvent.ORBIT_INSERTION)
                    && !events.contains(FlightFxEvent.IMPACT), "failure aborts without impact");
        } finally {
            FlightEvents.removeListener(listener);
            for (Flight flight : List.copyOf(tracker.flights())) tracker.remove(level, flight);
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void lowOrbitsDecayAndBurnUp(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // A fresh tracker, not the level's, so nothing added here leaks into other tests.
        SatelliteTracker tracker = new SatelliteTracker();
        Satellite low = satellite("BBBB");
        // A COMMS satellite in a geostationary orbit at altitude 12,000 with no owner, used as the
        // control that must not decay.
        Satellite parked = new Satellite(UUID.randomUUID(), "CM-test", "BBBB", SatelliteKind.COMMS,
                Orbit.geo(0, 0, 12_000, 0, Orbit.Bounds.UNBOUNDED), null, 0);
        double decay = OrbitConfig.leoDecayPerDay;
        double minimum = OrbitConfig.leoMinAltitude;
        try {
            // The test expects one tick to remove 120,000 / 1200 = 100 blocks. The first tick
            // takes 1600 to 1500, still above the 1450 minimum. The second takes it to 1400, below
            // the minimum, so it burns up.
            OrbitConfig.leoDecayPerDay = 120_000.0;
            OrbitConfig.leoMinAltitude = 1_450.0;
            tracker.add(level, low);
            tracker.add(level, parked);
            tracker.tick(level);
            Satellite lower = tracker.get(low.id());
            h.assertTrue(lower != null, "first decay step stays above minimum");
            h.assertTrue(lower.orbit().altitude() == 1_500.0, "one second loses daily decay divided by 1200");
            tracker.tick(level);
            // The count for "BBBB" drops from two to one; only the parked COMMS satellite remains.
            h.assertTrue(tracker.get(low.id()) == null && tracker.count("BBBB") == 1, "next step burns up below minimum");
            h.assertTrue(tracker.get(parked.id()).orbit().altitude() == 12_000.0, "geostationary orbit never decays");
        } finally {
            OrbitConfig.leoDecayPerDay = decay;
            OrbitConfig.leoMinAltitude = minimum;
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void radarCataloguesForeignSatellite(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        SatelliteTracker tracker = new SatelliteTracker();
        Satellite foreign = satellite("BBBB");
        h.setBlock(new BlockPos(3, 1, 3), RadarRegistry.RADAR.get());
        RadarBlockEntity radar = (RadarBlockEntity) h.getBlockEntity(new BlockPos(3, 1, 3));
        h.assertTrue(radar != null, "radar exists");
        radar.initialize();
        radar.setCode("AAAA");
        double base = MissileConfig.radarBaseRange;
        double earth = MissileConfig.radarEarthRadius;
        try {
            // With both range values zeroed, the assertion below expects the radar to catalogue
            // the satellite wherever it is.
            MissileConfig.radarBaseRange = 0.0;
            MissileConfig.radarEarthRadius = 0.0;
            // Spinning at the configured minimum RPM is what the test relies on to make the radar
            // operational before the tick.
            radar.setSpeed((float) MissileConfig.minimumRpm);
            tracker.add(level, foreign);
            h.assertTrue(tracker.knownTo("AAAA").isEmpty(), "foreign satellite initially unknown");
            tracker.tick(level);
            h.assertTrue(radar.operational()
                    && tracker.knownTo("AAAA").stream().anyMatch(s -> s.id().equals(foreign.id())),
                    "working omniscient radar catalogues foreign satellite");
            // After the radar stops, the existing catalogue entry for "AAAA" must survive a tick.
            // "CCCC" has no radar and never sees the satellite.
            radar.setSpeed(0f);
            tracker.tick(level);
            h.assertTrue(tracker.known(foreign.id(), "AAAA") && tracker.knownTo("CCCC").isEmpty(), "catalogue persists only for seeing network");
        } finally {
            // Stopped again here in case an assertion threw while it was still spinning.
            radar.setSpeed(0f);
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void catalogueAndPayloadRoundTrip(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        SatelliteTracker tracker = new SatelliteTracker();
        Satellite satellite = satellite("BBBB");
        tracker.add(level, satellite);
        tracker.catalogue(satellite.id(), "AAAA");
        // Saves into an empty tag and loads into a new tracker, which must reproduce both the
        // satellite and the per-code catalogue.
        SatelliteTracker loaded = SatelliteTracker.load(tracker.save(new CompoundTag(), level.registryAccess()), level.registryAccess());
        h.assertTrue(satellite.equals(loaded.get(satellite.id()))
                && loaded.known(satellite.id(), "AAAA")
                && !loaded.known(satellite.id(), "CCCC")
                && loaded.count("BBBB") == 1, "satellite and catalogue saved");

        // A heap buffer from Unpooled; it is released in the finally block whether or not an
        // assertion fails.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        try {
            OrbitSyncPayload.CODEC.encode(buffer, new OrbitSyncPayload(List.of(satellite)));
            OrbitSyncPayload decoded = OrbitSyncPayload.CODEC.decode(buffer);
            h.assertTrue(decoded.satellites().size() == 1, "payload has one satellite");
            Satellite back = decoded.satellites().getFirst();
            // The decoded owner is null even though the original has a random owner, so the sync
            // payload carries only public fields.
            h.assertTrue(back.id().equals(satellite.id()) && back.code().equals("BBBB")
                    && back.designation().equals(satellite.designation()) && back.kind() == satellite.kind()
                    && back.owner() == null && back.launchedAt() == satellite.launchedAt(), "public satellite fields round trip");
            h.assertTrue(back.orbit().type() == satellite.orbit().type()
                    && back.orbit().epoch() == satellite.orbit().epoch()
                    && back.orbit().position(0).distance(satellite.orbit().position(0)) < 0.01, "orbit round trips within float precision");
            // No bytes left over means the decoder read exactly what the encoder wrote.
            h.assertTrue(!buffer.isReadable(), "payload consumed exactly");
            // Resets the read and write indices so the same buffer can test the empty list.
            buffer.clear();
            OrbitSyncPayload.CODEC.encode(buffer, new OrbitSyncPayload(List.of()));
            h.assertTrue(OrbitSyncPayload.CODEC.decode(buffer).satellites().isEmpty() && !buffer.isReadable(), "empty level payload round trips");
        } finally {
            buffer.release();
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void launchVehicleAndSatelliteSurviveReload(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        FlightTracker tracker = new FlightTracker();
        Satellite satellite = satellite("BBBB");
        UUID id = UUID.randomUUID();
        Flight flight = tracker.launchSatellite(level, id, liquid(), START, 0.7f, satellite, satellite.owner(), RocketShape.LEGACY, null);
        h.assertTrue(flight != null, "vehicle launched");
        // Fifty ticks leaves the vehicle mid-climb. The assertions below require it still to be
        // present after reload.
        for (int i = 0; i < 50; i++) tracker.tick(level);
        // Round-trips the whole tracker through NBT into a new instance. The original keeps its
        // own copy of the flight, which the finally block removes.
        FlightTracker loaded = FlightTracker.load(tracker.save(new CompoundTag(), level.registryAccess()), level.registryAccess());
        Flight back = loaded.get(id);
        h.assertTrue(back != null && back.kind() == Flight.Kind.SATELLITE, "satellite flight restored");
        h.assertTrue(satellite.equals(back.satellite()) && back.owner().equals(satellite.owner())
                && loaded.hasLaunched(id), "payload and receipt restored");
        // The restored flight must keep a timed climb with the same arrival tick and rise, and the
        // exact position reached.
        h.assertTrue(back.flight().timed() && back.flight().arrivalTick() == flight.flight().arrivalTick()
                && back.flight().rise() == flight.flight().rise() && back.position().equals(flight.position()),
                "climb timing and position restored");
        try {
            // Only the loaded tracker is ticked, proving a restored climb can finish insertion by
            // itself.
            for (int i = 0; i < 10_000 && loaded.get(id) != null; i++) loaded.tick(level);
            h.assertTrue(loaded.get(id) == null && SatelliteTracker.get(level).get(satellite.id()) != null, "restored climb inserts satellite");
        } finally {
            for (Flight active : List.copyOf(loaded.flights())) loaded.remove(level, active);
            for (Flight active : List.copyOf(tracker.flights())) tracker.remove(level, active);
            SatelliteTracker.get(level).remove(level, satellite.id(), SatelliteTracker.Removal.DEORBITED);
        }
        h.succeed();
    }
}
