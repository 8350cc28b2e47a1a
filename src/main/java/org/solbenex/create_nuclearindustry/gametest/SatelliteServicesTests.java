/*
 * Game tests for the services that satellites add to the radar and silo networks. They cover
 * early-warning detection of a boosting flight, a comms satellite linking radars that are out of
 * radio range of each other, and a comms satellite lowering a silo controller's CEP. Each test
 * registers its satellites in the level's SatelliteTracker through the helper below. Where needed
 * it overwrites static MissileConfig or OrbitConfig fields, reads every result into locals, and
 * hands only those locals to succeedWhen. A finally block then restores the config, removes
 * flights and deorbits satellites so other tests in the batch see unchanged trackers.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * Network services. These tests adjust configuration inside the runtime; the
 * launch transition itself is covered by SatelliteSiloTests.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SatelliteServicesTests {
    /**
     * Batch name shared by every test in this class, so they are scheduled together.
     */
    private static final String BATCH = "satellite_services";

    /**
     * Creates a geostationary satellite over the given x/z with a fresh random id, registers it in
     * the level's tracker and returns it so the caller can remove it by id afterwards.
     */
    private static Satellite satellite(GameTestHelper h, String code, SatelliteKind kind, double x, double z) {
        ServerLevel level = h.getLevel();
        Satellite sat = new Satellite(UUID.randomUUID(), "TEST", code, kind,
                Orbit.geo(x, z, 10000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        SatelliteTracker.get(level).add(level, sat);
        return sat;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void earlyWarningIsCodeSpecificAndEndsAtBurnout(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Nineteen million blocks out on both axes, far from any radar block, so only the
        // satellite can see this flight.
        Vec3 origin = new Vec3(-19_000_000.0, 1000.0, -19_000_000.0);
        Satellite eye = satellite(h, "S2EW", SatelliteKind.EARLY_WARNING, origin.x, origin.z);
        // A one-stage design, so stepping the flight can carry it past its only burnout.
        MissileDesign single = new MissileDesign(
                List.of(new MissileDesign.Stage(1.0, 0.01, 0.1, 3.0)), 1.0, 0.0);
        // Aims ten thousand blocks east and a thousand below the start, with an inert warhead.
        Flight flight = FlightTracker.get(level).launch(level, single, origin,
                Vec3.ZERO, origin.add(10000.0, -1000.0, 0.0), BlockPos.containing(origin), Warhead.INERT, null);
        try {
            // The network picture is rebuilt only on refresh, so without this call the new flight
            // and satellite would not show up in the queries below.
            RadarNetwork.refresh(level);
            boolean own = RadarNetwork.networkTracks(level, "S2EW", BlockPos.ZERO).stream()
                    .anyMatch(t -> t.id().equals(flight.id()));
            // Same query under a different code; the flight must not appear there.
            boolean other = RadarNetwork.networkTracks(level, "S2XX", BlockPos.ZERO).stream()
                    .anyMatch(t -> t.id().equals(flight.id()));
            int watchers = RadarNetwork.watchers(level, flight.id());
            // Steps the flight directly ten times instead of waiting ten ticks, so burnout is
            // reached before the second refresh.
            var rocket = flight.flight();
            for (int i = 0; i < 10; i++) {
                rocket.step(org.solbenex.create_nuclearindustry.missile.MissileConfig.flightParams());
            }
            RadarNetwork.refresh(level);
            boolean ended = RadarNetwork.networkTracks(level, "S2EW", BlockPos.ZERO).stream()
                    .noneMatch(t -> t.id().equals(flight.id()));
            // The condition only reads values captured above, so the finally block can clean up
            // before succeedWhen evaluates it.
            h.succeedWhen(() -> {
                h.assertTrue(own && !other, "early warning sees boost on its own code regardless of distance");
                h.assertTrue(watchers == 1, "satellite network counts once as a watcher");
                h.assertTrue(ended, "satellite detection stops after burnout");
            });
        } finally {
            FlightTracker.get(level).remove(level, flight);
            SatelliteTracker.get(level).remove(level, eye.id(), SatelliteTracker.Removal.DEORBITED);
            // Refresh after removal so the deleted flight and satellite leave no tracks behind.
            RadarNetwork.refresh(level);
        }
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void communicationsRelayConnectsFarPeers(GameTestHelper h) {
        // Opposite corners of the structure, ten blocks apart on x and on z (about 14.1 blocks in
        // a straight line).
        h.setBlock(new BlockPos(2, 2, 2), RadarRegistry.RADAR.get());
        h.setBlock(new BlockPos(12, 2, 12), RadarRegistry.RADAR.get());
        var a = (RadarBlockEntity) h.getBlockEntity(new BlockPos(2, 2, 2));
        var b = (RadarBlockEntity) h.getBlockEntity(new BlockPos(12, 2, 12));
        a.setCode("S2CM");
        b.setCode("S2CM");
        // The rest runs two ticks later, with both radars set to the configured minimum speed.
        h.runAfterDelay(2L, () -> {
            a.setSpeed((float) org.solbenex.create_nuclearindustry.missile.MissileConfig.minimumRpm);
            b.setSpeed((float) org.solbenex.create_nuclearindustry.missile.MissileConfig.minimumRpm);
            // Original values, restored in the finally block.
            double radio = org.solbenex.create_nuclearindustry.missile.MissileConfig.radarNetworkRange;
            double baseRange = org.solbenex.create_nuclearindustry.missile.MissileConfig.radarBaseRange;
            double earth = org.solbenex.create_nuclearindustry.missile.MissileConfig.radarEarthRadius;
            ServerLevel level = h.getLevel();
            // Three blocks above radar b, so only b can sense it directly.
            Vec3 strayPosition = Vec3.atCenterOf(b.getBlockPos()).add(0, 3, 0);
            Flight stray = FlightTracker.get(level).launch(level, MissileDesign.LEGACY_PAD, strayPosition,
                    Vec3.ZERO, strayPosition.add(1000, -100, 0), BlockPos.containing(strayPosition),
                    Warhead.INERT, null);
            Satellite relay = null;
            try {
                // A radio range of 1.0 puts the 14.1-block gap out of direct reach, so only a
                // relay can make the radars peers.
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarNetworkRange = 1.0;
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarBaseRange = 5.0;
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarEarthRadius = 0.0;
                boolean before = RadarNetwork.peers(a, b);
                // Places the comms satellite on the radars' shared code, above radar a.
                relay = satellite(h, "S2CM", SatelliteKind.COMMS, a.getBlockPos().getX(), a.getBlockPos().getZ());
                boolean after = RadarNetwork.peers(a, b);
                RadarNetwork.refresh(level);
                // Tracks are read from a's position, so seeing the stray flight that sits beside b
                // proves b's picture reaches a through the relay.
                boolean relayed = RadarNetwork.networkTracks(level, "S2CM", a.getBlockPos()).stream()
                        .anyMatch(t -> t.id().equals(stray.id()));
                // Once b is moved to another code, the relay must no longer pair the two radars.
                b.setCode("S2OT");
                boolean foreign = RadarNetwork.peers(a, b);
                h.succeedWhen(() -> {
                    h.assertTrue(!before && after && !foreign, "relay connects distant peers only on its code");
                    h.assertTrue(relayed, "network picture includes remote radar through relay");
                });
            } finally {
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarNetworkRange = radio;
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarBaseRange = baseRange;
                org.solbenex.create_nuclearindustry.missile.MissileConfig.radarEarthRadius = earth;
                FlightTracker.get(level).remove(level, stray);
                // relay stays null if creating the satellite throws, so there is nothing to
                // deorbit.
                if (relay != null)
                    SatelliteTracker.get(level).remove(level, relay.id(), SatelliteTracker.Removal.DEORBITED);
                RadarNetwork.refresh(level);
            }
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void communicationsGpsReducesControllerCep(GameTestHelper h) {
        SiloControllerEntity controller = new SiloTestBuilder().build(h);
        Player operator = h.makeMockPlayer(GameType.SURVIVAL);
        // Target a thousand blocks east of the silo floor.
        BlockPos destination = controller.floor().east(1000);
        controller.configure(operator, destination, false);
        controller.setSpeed((float) org.solbenex.create_nuclearindustry.missile.MissileConfig.minimumRpm);
        controller.validate();
        // Joins the network before any satellite exists, so dispersed is the CEP without GPS.
        controller.setNetwork("S2GP");
        double dispersed = controller.cep();
        // Saved so the finally block can restore it.
        double factor = OrbitConfig.gpsCepFactor;
        Satellite gps = satellite(h, "S2GP", SatelliteKind.COMMS, controller.floor().getX(), controller.floor().getZ());
        try {
            // Set after the satellite is added. With a factor of 0.25 the expected guided CEP is a
            // quarter of dispersed, for example 40.0 becomes 10.0, compared within 1e-8.
            OrbitConfig.gpsCepFactor = 0.25;
            double guided = controller.cep();
            boolean connected = controller.gpsGuided();
            // Moving the controller to a code with no satellite must drop GPS guidance.
            controller.setNetwork("S2NO");
            boolean disconnected = controller.gpsGuided();
            h.succeedWhen(() -> {
                h.assertTrue(dispersed > 0.0 && Math.abs(guided - dispersed * 0.25) < 1e-8,
                        "comms reduces controller CEP");
                h.assertTrue(connected && !disconnected, "GPS applies only to its network");
            });
        } finally {
            OrbitConfig.gpsCepFactor = factor;
            SatelliteTracker.get(h.getLevel()).remove(h.getLevel(), gps.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }
}
