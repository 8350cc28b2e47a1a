/*
 * Drives the client singleton RocketFxManager directly, with a fresh ClientLevel swapped into
 * Minecraft for each test and the previous level restored in finally. Effects arrive either
 * through ClientFlights, where the manager is registered as a listener, or through direct calls to
 * onEvent and tick. Each test then reads the manager's bursts list or its per-flight FlightFx
 * entries. The manager is shared across tests, so bursts is cleared before each check where
 * earlier bursts could match. Time is controlled by setting the client level's game time before
 * each tick, which lets a test place events at exact ticks.
 */
package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEventPayload;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxStatePayload;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rocket effects a player's client shows for the flight events the server sends. */
class RocketFxManagerTest {

    /**
     * The burst count is asserted right after launchInterceptor returns, with no tick in between.
     * So the launch event has to reach the registered client listener within that call.
     */
    @Test
    void aBatteryRoundLeavesItsCanisterWithTheSmallLaunch() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(7930).offset(8, 1, 8);
        ServerPlayer player = NuclearTestHost.player(at);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        // The client level takes the server level's dimension, registries and recipe manager;
        // minecraft.level is saved first so the finally block can put it back.
        minecraft.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        ClientFlights.addListener(RocketFxManager.INSTANCE);
        Flight round = null;
        try {
            // A battery round's launch event reaches the client before any state of its flight.
            Vec3 muzzle = Vec3.atBottomCenterOf(at).add(0, 2, 0);
            // The intercept aims at a point 80 blocks east of and 40 blocks above the muzzle.
            Flight.Intercept task = new Flight.Intercept(UUID.randomUUID(), 1.0,
                    new V3(muzzle.x + 80.0, muzzle.y + 40.0, muzzle.z), 80, at, ShooterType.BATTERY, 1L);
            round = FlightTracker.get(level).launchInterceptor(level, UUID.randomUUID(),
                    InterceptorDesigns.battery(5.0, 0.1), muzzle, new Vec3(0, 1, 0), 10.0, task, null,
                    InterceptorDesigns.BATTERY_SHAPE, null);
            // Exactly one burst means the launch added a flash and nothing else.
            assertEquals(1, RocketFxManager.INSTANCE.bursts.size(), "a canister launch raises no ground ring");
            assertEquals(Burst.Kind.FLASH, RocketFxManager.INSTANCE.bursts.getFirst().kind());
            // The expected size is 2.5 × 0.3 = 0.75; 0.3 is twice the 0.15-block radius named in
            // the message.
            assertEquals(2.5f * 0.3f, RocketFxManager.INSTANCE.bursts.getFirst().size(), 1e-6f,
                    "a small flash, sized by the round's 0.15-block radius as its plume is");
        } finally {
            // The round is removed only if launchInterceptor returned one, so a failure inside the
            // launch does not raise a second error during cleanup.
            if (round != null) FlightTracker.get(level).remove(level, round);
            ClientFlights.removeListener(RocketFxManager.INSTANCE);
            minecraft.level = before;
            player.discard();
        }
    }

    @Test
    void aFallingSatelliteBreaksUpOnceOnAClockSetBackByTheServer() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        minecraft.level = client;
        try {
            // The manager ticks at time 1000 before the re-entry event, so it has already seen the
            // clock that the event is measured against.
            client.setGameTime(1000);
            RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            // The event is placed 2000 blocks above the camera and moves east at 2 blocks a tick.
            Vec3 high = minecraft.gameRenderer.getMainCamera().getPosition().add(0, 2000, 0);
            RocketFxManager.INSTANCE.onEvent(null, FlightFxEvent.SATELLITE_REENTRY, 0, high, new Vec3(2, 0, 0), 0);
            // The client ticks to 72 ticks after the re-entry, then a lagging server's time update
            // sets it back four ticks, and it ticks on.
            Set<Burst> breakups = Collections.newSetFromMap(new IdentityHashMap<>());
            // For at = 1001 to 1072 the game time follows at; from 1073 to 1080 it becomes at − 4,
            // giving 1069 to 1076. So the client sees ticks 1069 to 1072 twice.
            for (long at = 1001; at <= 1080; at++) {
                client.setGameTime(at <= 1072 ? at : at - 4);
                RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
                // An identity set counts each Burst object once, even if it stays in bursts over
                // many ticks. A second breakup would add new objects and raise the count above
                // one. Filtering on this one colour picks out the breakup bursts.
                RocketFxManager.INSTANCE.bursts.stream().filter(b -> b.colour() == 0xFFE0B0).forEach(breakups::add);
            }
            assertEquals(1, breakups.size(), "the satellite breaks into its four pieces once");
        } finally {
            minecraft.level = before;
        }
    }

    @Test
    void aRocketsEventsEachShowTheirOwnBurstsWhereTheyHappen() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        minecraft.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        try {
            // The impact is placed 60 blocks east of the camera.
            Vec3 impact = minecraft.gameRenderer.getMainCamera().getPosition().add(60, 0, 0);
            RocketFxManager.INSTANCE.onEvent(null, FlightFxEvent.IMPACT, 0, impact, new Vec3(0, -3, 0), 0);
            // The flash only has to be within 2 blocks of the impact. The dust ring must match x
            // and z exactly, but its y is left free because it sits on the ground below.
            assertTrue(RocketFxManager.INSTANCE.bursts.stream().anyMatch(b -> b.kind() == Burst.Kind.FLASH && b.at().distanceTo(impact) < 2),
                    "a flash at the impact");
            assertTrue(RocketFxManager.INSTANCE.bursts.stream().anyMatch(b -> b.kind() == Burst.Kind.DUST_RING
                    && b.at().x == impact.x && b.at().z == impact.z), "and a dust ring on the ground under it");
            // A falling stage raises a dust ring under it; an interception flashes with a shock ring, a miss only flashes.
            RocketFxManager.INSTANCE.bursts.clear();
            RocketFxManager.INSTANCE.onEvent(null, FlightFxEvent.DEBRIS_IMPACT, 0, impact, new Vec3(0, -3, 0), 0);
            assertTrue(RocketFxManager.INSTANCE.bursts.stream().anyMatch(b -> b.kind() == Burst.Kind.DUST_RING
                    && b.at().x == impact.x && b.at().z == impact.z), "a spent stage landing raises a dust ring");
            Vec3 high = impact.add(0, 300, 0);
            RocketFxManager.INSTANCE.bursts.clear();
            RocketFxManager.INSTANCE.onEvent(null, FlightFxEvent.INTERCEPT, 0, high, new Vec3(3, 0, 0), 0);
            // Bursts exactly at high are compared as an ordered list, which checks both which
            // kinds appear and that the flash is added before the ring.
            assertEquals(List.of(Burst.Kind.FLASH, Burst.Kind.RING), RocketFxManager.INSTANCE.bursts.stream()
                    .filter(b -> b.at().equals(high)).map(Burst::kind).toList(), "an interception flashes with a shock ring");
            RocketFxManager.INSTANCE.bursts.clear();
            RocketFxManager.INSTANCE.onEvent(null, FlightFxEvent.INTERCEPTOR_MISS, 0, high, new Vec3(3, 0, 0), 0);
            assertEquals(List.of(Burst.Kind.FLASH), RocketFxManager.INSTANCE.bursts.stream()
                    .filter(b -> b.at().equals(high)).map(Burst::kind).toList(), "a miss only flashes");
            // A stage drops off with a flash and a ring at its joint, the payload at the payload's bottom.
            for (var each : List.of(Map.entry(FlightFxEvent.STAGE_SEPARATION, RocketShape.LEGACY.stage(0).top() + 1.0),
                    Map.entry(FlightFxEvent.PAYLOAD_SEPARATION, (double) RocketShape.LEGACY.payloadBottom()))) {
                RocketFxManager.INSTANCE.bursts.clear();
                RocketFxManager.INSTANCE.onEvent(null, each.getKey(), 0, high, new Vec3(0, 3, 0), 0);
                // The 1e-4 distance allows for floating-point error after the double offset is
                // added to the event's y.
                assertEquals(List.of(Burst.Kind.FLASH, Burst.Kind.RING), RocketFxManager.INSTANCE.bursts.stream()
                        .filter(b -> b.at().distanceTo(high.add(0, each.getValue(), 0)) < 1e-4).map(Burst::kind).toList(),
                        each.getKey() + " flashes with a ring where the rocket parts");
            }
        } finally {
            minecraft.level = before;
        }
    }

    @Test
    void aStageLightsAfterItsUllageToTheSoundOfItsIgnitionAndItsFlameGoesOutAtBurnout() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        minecraft.level = client;
        ClientFlights.addListener(RocketFxManager.INSTANCE);
        try {
            // A two-stage rocket 60 blocks off boosts on its first stage; each tick the server sends its events, then its state.
            Vec3 at = minecraft.gameRenderer.getMainCamera().getPosition().add(60, 0, 0);
            UUID id = UUID.randomUUID();
            RocketShape shape = RocketShape.column(6, List.of(0, 2));
            // This builds a one-flight state payload at the current client time. The phase byte is
            // BOOST only when flags equals BURNING exactly, and MIDCOURSE otherwise.
            BiConsumer<Integer, Integer> state = (stage, flags) -> ClientFlights.handleState(new FlightFxStatePayload(
                    client.getGameTime(), 0.08f, List.of(new FlightFxState(id, at.x, at.y, at.z, 0f, 3f, 0f,
                            (byte) (flags == FlightFxState.BURNING ? MissileFlight.Phase.BOOST : MissileFlight.Phase.MIDCOURSE)
                                    .ordinal(), stage.byteValue(), flags.byteValue(), 0f, shape))));
            // This sends an event for the same flight id at the same position and velocity as the
            // state, so the event and the state agree on where the rocket is.
            BiConsumer<FlightFxEvent, Integer> event = (fxEvent, stage) -> ClientFlights.handleEvent(new FlightFxEventPayload(
                    id, fxEvent.id(), stage.byteValue(), (byte) 0, at.x, at.y, at.z, 0f, 3f, 0f));
            client.setGameTime(3000);
            state.accept(0, FlightFxState.BURNING);
            RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            // fx is fetched once and kept, so the later assertions need the manager to keep this
            // same entry across the stage change and burnout.
            FlightFx fx = RocketFxManager.INSTANCE.flights.get(id);
            // The first stage drops and the second ignites on the same tick.
            Field playing = SoundManager.class.getDeclaredField("playing");
            playing.setAccessible(true);
            Map<?, ?> sounds = (Map<?, ?>) playing.get(minecraft.getSoundManager());
            Set<Object> earlier = Set.copyOf(sounds.keySet());
            client.setGameTime(3001);
            event.accept(FlightFxEvent.STAGE_SEPARATION, 0);
            event.accept(FlightFxEvent.STAGE_IGNITION, 1);
            state.accept(1, FlightFxState.BURNING);
            // Sound covers 60 blocks at 17.15 a tick in 60 / 17.15 ≈ 3.5 ticks, and the expected
            // value is 3. A one-element list also proves that only one new ignition sound started.
            assertEquals(List.of(3), sounds.entrySet().stream().filter(e -> !earlier.contains(e.getKey())
                    && ((SoundInstance) e.getKey()).getLocation().equals(RocketFxRegistry.ROCKET_IGNITION.get().getLocation()))
                    .map(Map.Entry::getValue).toList(), "the ignition is heard once, 3 ticks later, as sound crosses 60 blocks at 17.15 a tick");
            // These seven ticks, 3001 to 3007, span the ullage period; the plume is checked only
            // after the last of them.
            for (long t = 3001; t <= 3007; t++) {
                client.setGameTime(t);
                RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            }
            assertTrue(fx.plume < 0.05f, "the flame is out through the seven ticks of ullage puffs");
            // At 3008, the first tick after the ullage, the plume has to come back above 0.3.
            client.setGameTime(3008);
            RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            assertTrue(fx.plume > 0.3f, "and comes back after them");
            for (long t = 3009; t <= 3029; t++) {
                client.setGameTime(t);
                RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            }
            // The second stage, the last, burns out: its flame is drawn dimmed from then, and goes out.
            client.setGameTime(3030);
            // The client time is set to 3030 before the burnout arrives, and that is the value
            // burnoutTick is expected to record.
            event.accept(FlightFxEvent.BURNOUT, 1);
            state.accept(1, FlightFxState.BURNED_OUT);
            assertEquals(3030, fx.burnoutTick, "the flame flickers dimmed from the burnout");
            // The ticks from 3030 to 3037 make eight ticks, matching the message's "eight ticks
            // later".
            for (long t = 3030; t <= 3037; t++) {
                client.setGameTime(t);
                RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            }
            assertEquals(0f, fx.plume, "and is out eight ticks later");
        } finally {
            ClientFlights.removeListener(RocketFxManager.INSTANCE);
            minecraft.level = before;
        }
    }

    @Test
    void aRoarTheSoundEngineLetGoOfCountsAsDoneSoItStartsAgain() {
        // The source always reports wanted, so done() can only become true from the sound manager
        // letting go of the loop, not from the rocket no longer wanting it.
        RocketSounds.Loop roar = new RocketSounds.Loop(RocketFxRegistry.ROCKET_ROAR.get(), new RocketSounds.Source() {
            public boolean wanted() { return true; }
            public float volume() { return 1; }
            public float pitch() { return 1; }
            public Vec3 position() { return Vec3.ZERO; }
        });
        Minecraft.getInstance().getSoundManager().play(roar);
        // A resource reload or a change of sound device drops every playing sound without stopping it.
        Minecraft.getInstance().getSoundManager().stop(roar);
        assertTrue(roar.done(), "a roar no longer played is done, so a rocket still in flight starts a new one");
    }

    @Test
    void aRocketFirstSeenWhileItBurnsIsHeardAndDrawnAtFullFlameAtOnce() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        minecraft.level = client;
        try {
            client.setGameTime(2000);
            // The tick at 2000 comes before any state for the flight, so the rocket is first seen
            // one tick later already burning.
            RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            // A player arrives 300 blocks from a rocket that has been boosting for a while: its first state comes without a launch.
            Vec3 eye = minecraft.gameRenderer.getMainCamera().getPosition();
            UUID id = UUID.randomUUID();
            // The state is 300 blocks east of and 100 blocks above the eye, in BOOST, with BURNING
            // and RISING set, and no launch event is sent before it.
            ClientFlights.handleState(new FlightFxStatePayload(2000, 0.08f, List.of(new FlightFxState(id,
                    eye.x + 300, eye.y + 100, eye.z, 0f, 3f, 0f, (byte) MissileFlight.Phase.BOOST.ordinal(), (byte) 0,
                    (byte) (FlightFxState.BURNING | FlightFxState.RISING), 0f, InterceptorDesigns.BATTERY_SHAPE))));
            client.setGameTime(2001);
            RocketFxManager.INSTANCE.tick(new ClientTickEvent.Post());
            FlightFx fx = RocketFxManager.INSTANCE.flights.get(id);
            // The plume must be exactly 1 within 1e-6 after a single tick, which rules out any
            // ramp-up from zero.
            assertEquals(1f, fx.plume, 1e-6f, "its flame is drawn full, not lighting up");
            assertTrue(fx.roarWanted, "its roar, under way long before, is heard at once, not after the sound's travel time");
        } finally {
            minecraft.level = before;
        }
    }
}
