/*
 * Game tests for the satellite side of the flight FX. The first test round-trips event ids 12 to
 * 14 through FlightFxEventPayload's codec with flags 0x80, and checks that an id outside the known
 * set maps to no event. The second launches a vehicle on a FlightTracker, then reads its broadcast
 * flags and the stage values that FlightFxBroadcaster.clientStage gives to two events.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;

/**
 * Satellite FX wiring: the satellite events must cross the wire, and the kind must reach the
 * clients at insertion.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SatelliteFxTests {

    /**
     * A fixed launch point used in the second test both as the vehicle's start and, through its x
     * and z, as the input to the satellite's orbit.
     */
    private static final Vec3 START = new Vec3(-19_000_000.0, 64.0, 19_000_000.0);

    /** The new events round trip as themselves, and the top flag bit survives the wire. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "satellite_fx")
    public static void satelliteEventsRoundTripWithTheTopFlag(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        boolean ok = true;
        for (int id : new int[] {12, 13, 14}) {
            // 0x80 is FlightFxState's SATELLITE bit; cast to byte it becomes -128, which is why
            // the check masks got.flags() with 0xFF before comparing.
            FlightFxEventPayload sent = new FlightFxEventPayload(
                    UUID.randomUUID(), (byte) id, (byte) 1, (byte) 0x80,
                    1.5, 1263.0, -4.0, 0.1f, -2.0f, 12.0f);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                    Unpooled.buffer(), level.registryAccess());
            FlightFxEventPayload.STREAM_CODEC.encode(buf, sent);
            FlightFxEventPayload got = FlightFxEventPayload.STREAM_CODEC.decode(buf);
            ok &= got.fxEvent() == FlightFxEvent.byId(id) && got.id().equals(sent.id())
                    && (got.flags() & 0xFF) == 0x80 && got.stage() == 1;
        }
        helper.assertTrue(ok, "satellite event ids 12 to 14 and the top flag bit survive payload encoding");
        // An event id this version does not know must be no event, not an arbitrary one.
        FlightFxEventPayload unknown = new FlightFxEventPayload(
                UUID.randomUUID(), (byte) 99, (byte) 0, (byte) 0, 0.0, 0.0, 0.0, 0f, 0f, 0f);
        helper.assertTrue(unknown.fxEvent() == null, "an event id this version does not know is no event");
        helper.succeed();
    }

    /** A launch vehicle leaves the tracker with the satellite flag set, and insertion carries the kind. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "satellite_fx")
    public static void launchVehicleIsFlaggedAndInsertionCarriesTheKind(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var tracker = new FlightTracker();
        // The launch vehicle below is built from this one stage design used twice.
        MissileDesign.Stage st = PropellantModel.stage(
                Collections.nCopies(4, new PropellantModel.Tank(false, 1000, 1000))).design();
        var satellite = new Satellite(
                UUID.randomUUID(), "CM-fx", "FXFX",
                SatelliteKind.COMMS,
                Orbit.leo(START.x, START.z, 0.7,
                        1600.0, 0L, 12.0,
                        Orbit.Bounds.UNBOUNDED),
                null, 0L);
        Flight flight = tracker.launchSatellite(level, UUID.randomUUID(),
                new MissileDesign(List.of(st, st), 1.0, 0.0), START, 0.7f,
                satellite, null, RocketShape.LEGACY, null);
        // These defaults fail every assertion below if the launch returns null: flags 0 lacks the
        // SATELLITE bit, and -1 is neither the kind's ordinal nor 0.
        int flags = 0;
        int insertion = -1;
        int separation = -1;
        if (flight != null) {
            flags = FlightFxBroadcaster.state(flight,
                    MissileConfig.flightParams(), false)
                    .flags() & 0xFF;
            // The test expects clientStage to replace the given stage 1 with the satellite kind's
            // ordinal for orbit insertion, so COMMS.ordinal() should come back. For stage
            // separation it expects the given stage 0 to pass through unchanged.
            insertion = FlightFxBroadcaster.clientStage(flight, FlightFxEvent.ORBIT_INSERTION, 1);
            separation = FlightFxBroadcaster.clientStage(flight, FlightFxEvent.STAGE_SEPARATION, 0);
            tracker.remove(level, flight);
        }
        helper.assertTrue(flight != null, "launch vehicle launches");
        // 0x80 is SATELLITE and 0x20 is INTERCEPTOR, so the vehicle must be flagged as carrying a
        // satellite and not as a defense interceptor.
        helper.assertTrue((flags & 0x80) != 0 && (flags & 0x20) == 0,
                "launch vehicle state carries the SATELLITE flag only");
        helper.assertTrue(insertion == SatelliteKind.COMMS.ordinal(),
                "orbit insertion tells the clients the satellite's kind");
        helper.assertTrue(separation == 0, "other moments keep their stage");
        helper.succeed();
    }
}
