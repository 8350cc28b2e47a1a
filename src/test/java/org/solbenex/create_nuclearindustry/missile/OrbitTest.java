/*
 * Tests satellites on a live server level. A FlightTracker launches a two-stage vehicle that must
 * end as a SatelliteTracker entry. SatelliteTracker ticks decay low orbits and mark the tracker
 * dirty, and ground station block entities count and aim at satellites on their code. Each test
 * saves the static config fields it changes and restores them in finally, and removes the
 * satellites it adds to the level's tracker the same way. The last test calls private static
 * renderer methods by reflection on a client copy that reads ClientSatellites.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationDisplaySource;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitSyncPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.orbit.client.ClientSatellites;
import org.solbenex.create_nuclearindustry.missile.orbit.client.GroundStationRenderer;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Satellites: a launch vehicle climbs into orbit, low orbits decay and burn up, and a ground station counts the satellites on its code. */
class OrbitTest {

    /**
     * START is the launch point of the vehicle test and the ground point under every orbit the leo
     * helper builds.
     */
    private static final Vec3 START = new Vec3(19_000_000.0, 64.0, 19_000_000.0);

    /**
     * Each call makes fresh UUIDs, so several satellites can share one code. The orbit is
     * unbounded, at altitude 1600 on heading 0.7 with speed 12.
     */
    private static Satellite leo(String code) {
        return new Satellite(UUID.randomUUID(), "EW-test", code, SatelliteKind.EARLY_WARNING,
                Orbit.leo(START.x, START.z, 0.7, 1600.0, -100L, 12.0, Orbit.Bounds.UNBOUNDED), UUID.randomUUID(), -100L);
    }

    @Test
    void aTwoStageVehicleClimbsAndInsertsItsSatellite() {
        ServerLevel level = NuclearTestHost.level();
        FlightTracker tracker = new FlightTracker();
        Satellite ordered = leo("OBT1");
        UUID id = UUID.randomUUID();
        // Four identical full tanks make one stage design, and the same stage is used twice for a
        // two-stage vehicle.
        MissileDesign.Stage stage = PropellantModel.stage(Collections.nCopies(4, new PropellantModel.Tank(false, 1000, 1000))).design();
        double altitude = OrbitConfig.insertionAltitude, leoDv = OrbitConfig.leoDeltaV;
        try {
            // These two shared fields are changed here, so their old values were kept above and
            // are restored in finally.
            OrbitConfig.insertionAltitude = 1_200.0;
            OrbitConfig.leoDeltaV = 10.5;
            Flight flight = tracker.launchSatellite(level, id, new MissileDesign(List.of(stage, stage), 1.0, 0.0), START, 0.7f,
                    ordered, null, RocketShape.LEGACY, null);
            assertNotNull(flight);
            assertEquals(Flight.Kind.SATELLITE, flight.kind());
            // The tracker is ticked directly, up to 10,000 times, until the vehicle's flight is
            // gone. The cap ends the loop if it never goes.
            for (int i = 0; i < 10_000 && tracker.get(id) != null; i++) tracker.tick(level);
            Satellite inserted = SatelliteTracker.get(level).get(ordered.id());
            assertNull(tracker.get(id), "the vehicle is gone");
            assertNotNull(inserted, "its satellite is in orbit");
            // Only the heading is compared: the inserted orbit must keep the ordered ground track.
            assertEquals(ordered.orbit().heading(), inserted.orbit().heading(), "on the ordered ground track");
        } finally {
            OrbitConfig.insertionAltitude = altitude;
            OrbitConfig.leoDeltaV = leoDv;
            // Any leftover flight is removed, walking a copy of the list rather than the tracker's
            // own.
            for (Flight f : List.copyOf(tracker.flights())) tracker.remove(level, f);
            SatelliteTracker.get(level).remove(level, ordered.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void lowOrbitsDecayAndBurnUpWhileGeostationaryOnesStay() {
        ServerLevel level = NuclearTestHost.level();
        // A new tracker, not the level's, so only the two satellites added here are ticked.
        SatelliteTracker tracker = new SatelliteTracker();
        Satellite low = leo("OBT2");
        Satellite parked = new Satellite(UUID.randomUUID(), "CM-test", "OBT2", SatelliteKind.COMMS,
                Orbit.geo(0, 0, 12_000, 0, Orbit.Bounds.UNBOUNDED), null, 0);
        double decay = OrbitConfig.leoDecayPerDay, minimum = OrbitConfig.leoMinAltitude;
        try {
            OrbitConfig.leoDecayPerDay = 120_000.0;
            OrbitConfig.leoMinAltitude = 1_450.0;
            tracker.add(level, low);
            tracker.add(level, parked);
            tracker.tick(level);
            // 1600 - 120,000 / 1200 = 1600 - 100 = 1500 after one tick.
            assertEquals(1_500.0, tracker.get(low.id()).orbit().altitude(), 1e-9, "one step loses a 1200th of the daily decay");
            tracker.tick(level);
            // The next step would reach 1400, under the 1450 minimum, so the satellite is removed
            // instead.
            assertNull(tracker.get(low.id()), "below the minimum it burns up");
            // Both satellites share code OBT2, and the count of 1 is the geostationary one left.
            assertEquals(1, tracker.count("OBT2"));
            assertEquals(12_000.0, tracker.get(parked.id()).orbit().altitude(), 1e-9, "geostationary orbits never decay");
        } finally {
            OrbitConfig.leoDecayPerDay = decay;
            OrbitConfig.leoMinAltitude = minimum;
        }
    }

    @Test
    void aSecondOfDecayIsWrittenByTheNextSave() {
        ServerLevel level = NuclearTestHost.level();
        SatelliteTracker tracker = new SatelliteTracker();
        tracker.add(level, leo("OBT3"));
        // Just saved: the game writes saved data only while it is dirty, a stopping server too.
        tracker.setDirty(false);
        tracker.tick(level);
        // Nothing but the tick changed, so the decay alone must have marked the tracker dirty.
        assertTrue(tracker.isDirty(), "the lowered orbit is written by the save a stopping server makes");
    }

    @Test
    void aTurningGroundStationCountsTheSatellitesOnItsCode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(315);
        level.setBlock(pos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        GroundStationBlockEntity station = (GroundStationBlockEntity) level.getBlockEntity(pos);
        // Even with speed at the minimum RPM, a two-letter code must leave the station not
        // operational.
        station.setCode("ab");
        station.setSpeed((float) MissileConfig.minimumRpm);
        assertFalse(station.operational(), "a partial code is not enough");
        // The code is normalised: letters are raised, the dash dropped and the result cut to four
        // characters, so s2-gsx becomes S2GS.
        station.setCode("s2-gsx");
        assertEquals("S2GS", station.code());
        assertTrue(station.operational());
        Satellite satellite = new Satellite(UUID.randomUUID(), "CM-T", "S2GS", SatelliteKind.COMMS,
                Orbit.geo(pos.getX(), pos.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        Satellite other = new Satellite(UUID.randomUUID(), "CM-U", "X9GS", SatelliteKind.COMMS,
                Orbit.geo(pos.getX(), pos.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        SatelliteTracker.get(level).add(level, satellite);
        SatelliteTracker.get(level).add(level, other);
        try {
            NuclearTestHost.tick(21);
            assertEquals(1, station.satelliteCount(), "the satellite on another code is not counted");
            // The third component the display source reads is a translatable text whose first
            // argument is the satellite count.
            assertEquals(1, ((TranslatableContents) new GroundStationDisplaySource().read(station).get(2).getContents()).getArgs()[0],
                    "its Display Link board and goggles read the count");
            // A satellite already overhead gives a nextPass of 0.
            assertEquals(0, station.nextPass(), "a satellite parked overhead passes now");
        } finally {
            SatelliteTracker.get(level).remove(level, satellite.id(), SatelliteTracker.Removal.DEORBITED);
            SatelliteTracker.get(level).remove(level, other.id(), SatelliteTracker.Removal.DEORBITED);
        }
    }

    @Test
    void aTrackingGroundStationComingIntoViewIsDrawnPointingAtItsSatellite() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(23300);
        level.setBlock(pos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        GroundStationBlockEntity station = (GroundStationBlockEntity) level.getBlockEntity(pos);
        station.setCode("S2GT");
        Satellite satellite = new Satellite(UUID.randomUUID(), "CM-V", "S2GT", SatelliteKind.COMMS,
                Orbit.geo(pos.getX() + 400, pos.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED), null, level.getGameTime());
        // The satellite reaches the client side only through ClientSatellites, which is cleared in
        // finally.
        ClientSatellites.accept(new OrbitSyncPayload(List.of(satellite)));
        try {
            // A client loading the chunk of a station turning on its satellite draws the dish on it, not slewing up from park.
            GroundStationBlockEntity client = NuclearTestHost.onClient(new GroundStationBlockEntity(pos, station.getBlockState()),
                    station.getUpdateTag(level.registryAccess()));
            client.setSpeed(64);
            // aim and target are private static methods of the renderer, so they are invoked with
            // a null receiver.
            Method aim = GroundStationRenderer.class.getDeclaredMethod("aim", GroundStationBlockEntity.class, Level.class, double.class);
            Method target = GroundStationRenderer.class.getDeclaredMethod("target", GroundStationBlockEntity.class, Level.class, double.class);
            aim.setAccessible(true);
            target.setAccessible(true);
            double time = client.getLevel().getGameTime();
            // Indexes 0 and 1 of the result are compared below with the drawn azimuth and
            // elevation.
            float[] wanted = (float[]) target.invoke(null, client, client.getLevel(), time);
            assertNotNull(wanted, "the satellite is up over the station");
            // This is the first aim call for this client copy, so its angles are those of the
            // first frame and must already match target rather than start from park.
            Object drawn = aim.invoke(null, client, client.getLevel(), time);
            Field azimuth = drawn.getClass().getDeclaredField("azimuth");
            Field elevation = drawn.getClass().getDeclaredField("elevation");
            azimuth.setAccessible(true);
            elevation.setAccessible(true);
            assertEquals(wanted[0], azimuth.getFloat(drawn), 1e-3f, "the dish is drawn on the satellite's bearing from the first frame");
            assertEquals(wanted[1], elevation.getFloat(drawn), 1e-3f, "the dish is drawn at the satellite's elevation from the first frame");
        } finally {
            ClientSatellites.clear();
        }
    }
}
