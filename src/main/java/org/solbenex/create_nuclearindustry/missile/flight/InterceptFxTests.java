/*
 * Game tests for the defense side of the flight FX. One test round-trips intercept events through
 * FlightFxEventPayload's codec; the other launches a battery interceptor on a FlightTracker and
 * checks the flags that FlightFxBroadcaster.state gives it. Each test builds its own buffer or
 * tracker, so the two share no state.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Defense FX wiring: intercept events must cross the wire, and the state stream must say
 * which flights are interceptors.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class InterceptFxTests {

    /** Intercept event ids 10 and 11 survive the event payload, flags included. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "intercept_fx")
    public static void newEventsRoundTrip(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        boolean ok = true;
        for (int id : new int[] {10, 11}) {
            // Flags 0x60 sets bits 32 and 64, the INTERCEPTOR and CANISTER values from
            // FlightFxState, so the round trip also covers a flags byte with two bits set.
            FlightFxEventPayload sent = new FlightFxEventPayload(
                    UUID.randomUUID(), (byte) id, (byte) 2, (byte) 0x60,
                    1.5, 80.0, -4.0, 0.1f, -2.0f, 0.2f);
            // Each id gets a fresh buffer that is decoded right after encoding, so the reader
            // starts at the first byte written.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                    Unpooled.buffer(), level.registryAccess());
            FlightFxEventPayload.STREAM_CODEC.encode(buf, sent);
            FlightFxEventPayload got = FlightFxEventPayload.STREAM_CODEC.decode(buf);
            // ok accumulates with &=, so one failing id fails the whole test. Comparing against
            // byId keeps the check valid whatever constants ids 10 and 11 map to.
            ok &= got.fxEvent() == FlightFxEvent.byId(id)
                    && got.id().equals(sent.id()) && got.flags() == sent.flags();
        }
        helper.assertTrue(ok, "intercept event ids 10 and 11 survive payload encoding");
        helper.succeed();
    }

    /** A battery launch (canister layout + interceptor flag) reaches the state stream intact. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "intercept_fx")
    public static void batteryInterceptorCarriesBothFxFlags(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var tracker = new FlightTracker();
        // The launch point is the bottom center of relative block (6, 3, 6), raised 20 blocks; the
        // task's point lies 80 blocks east of it and 40 blocks higher.
        Vec3 origin = Vec3.atBottomCenterOf(
                helper.absolutePos(new BlockPos(6, 3, 6))).add(0, 20, 0);
        Flight.Intercept task = new Flight.Intercept(
                UUID.randomUUID(), 1.0, new V3(origin.x + 80.0, origin.y + 40.0, origin.z),
                80, helper.absolutePos(new BlockPos(6, 3, 6)),
                ShooterType.BATTERY, 1L);
        Flight flight = tracker.launchInterceptor(level, UUID.randomUUID(),
                InterceptorDesigns.battery(5.0, 0.1),
                origin, new Vec3(0, 1, 0), 10.0, task, null,
                InterceptorDesigns.BATTERY_SHAPE, null);
        boolean ok = false;
        // The null check guards the state read. A failed launch then shows up as a failed
        // assertion instead of an exception, and a launched flight is removed from the tracker
        // before the asserts run.
        if (flight != null) {
            var state = FlightFxBroadcaster.state(flight, MissileConfig.flightParams(), false);
            int flags = state.flags();
            ok = (flags & (FlightFxState.INTERCEPTOR | FlightFxState.CANISTER))
                    == (FlightFxState.INTERCEPTOR | FlightFxState.CANISTER);
            tracker.remove(level, flight);
        }
        helper.assertTrue(flight != null, "battery interceptor launches");
        helper.assertTrue(ok, "battery interceptor state includes INTERCEPTOR and CANISTER flags");
        helper.succeed();
    }
}
