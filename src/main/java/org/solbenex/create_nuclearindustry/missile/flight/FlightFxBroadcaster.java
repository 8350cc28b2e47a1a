/*
 * Streams flight state to players by horizontal distance and tracks, per player, which flights
 * have already had their shape sent. On each tick, every player gets one packet holding up to 64
 * of the nearest flights within fxRange. Flights farther than NEAR are only included on far-update
 * ticks. The RocketShape travels only with a flight's first state to that player, recorded in the
 * known map, and leaving range or changing dimension clears that record. The event methods send
 * one-off packets to players within range of the event position, reusing the flag bits built by
 * state.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;

/**
 * Sends overwritable flight state and event packets to players within the
 * horizontal FX range. Flights farther than {@link #NEAR} are only updated
 * on far-update ticks.
 */
public final class FlightFxBroadcaster {
    /**
     * Horizontal distance in blocks within which a flight is included on every tick, not only on
     * far-update ticks.
     */
    static final double NEAR = 256.0D;
    /**
     * Flight ids whose shape each player has received. Weak keys let an entry go once the player
     * object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Set<UUID>> known = new WeakHashMap<>();

    private FlightFxBroadcaster() {
    }

    /**
     * A player's client drops every flight when it changes dimension, while the level left behind
     * no longer ticks the player to forget them, so what was sent is forgotten here and each
     * flight in sight is sent with its shape again.
     */
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        known.remove(event.getEntity());
    }

    static void tick(ServerLevel level, Iterable<Flight> flights) {
        double range = MissileConfig.fxRange;
        long time = level.getGameTime();
        // The max(1, …) keeps a zero or negative setting from causing division by zero. With a
        // setting of 5, far flights are sent on game times 0, 5, 10 and so on.
        boolean farTick = time % Math.max(1, MissileConfig.fxFarUpdateTicks) == 0L;
        BallisticModel.Params params = MissileConfig.flightParams();
        for (ServerPlayer player : level.players()) {
            Set<UUID> sent = known.computeIfAbsent(player, p -> new HashSet<>());
            Set<UUID> within = new HashSet<>();
            List<Flight> near = new ArrayList<>();
            for (Flight flight : flights) {
                double d = horizontal(player.position(), flight.position());
                if (d > range) {
                    continue;
                }
                within.add(flight.id());
                if (farTick || d <= NEAR) {
                    near.add(flight);
                }
            }
            // Flights that left range or no longer exist are forgotten, so a flight that returns
            // has its shape sent again. Flights in range but skipped on a non-far tick stay
            // remembered.
            sent.retainAll(within);
            // Pruning happens before this early exit, so the known set stays current even when no
            // packet is sent.
            if (near.isEmpty()) {
                continue;
            }
            // Nearest flights come first, so the cap of 64 keeps the closest. Flights past the cap
            // are not marked as sent and get their shape when first included.
            near.sort(Comparator.comparingDouble(f -> horizontal(player.position(), f.position())));
            List<FlightFxState> states = new ArrayList<>();
            // The shape is only sent the first time a flight reaches this player.
            for (Flight flight : near.subList(0, Math.min(64, near.size()))) {
                boolean first = sent.add(flight.id());
                states.add(state(flight, params, first));
            }
            PacketDistributor.sendToPlayer(player, new FlightFxStatePayload(time, (float) params.gravity(), states));
        }
    }

    static FlightFxState state(Flight flight, BallisticModel.Params params, boolean withShape) {
        MissileFlight f = flight.flight();
        Vec3 pos = flight.position();
        Vec3 vel = flight.velocity();
        // The phase is recomputed from the current physics parameters on each call, not taken from
        // the flight's last recorded phase.
        MissileFlight.Phase phase = f.phase(params);
        // A burned-out satellite still in flight is reported as midcourse.
        if (flight.kind() == Flight.Kind.SATELLITE && f.burnedOut() && !f.impacted()) {
            phase = MissileFlight.Phase.MIDCOURSE;
        }
        // State bits: boost, rising, nuclear, live shape, burnout, interceptor, battery, satellite.
        int flags = 0;
        if (phase == MissileFlight.Phase.BOOST) {
            flags |= FlightFxState.BURNING;
        }
        if (f.rising(params)) {
            flags |= FlightFxState.RISING;
        }
        if (flight.warhead().nuclear()) {
            flags |= FlightFxState.NUCLEAR_WARHEAD;
        }
        if (flight.puppet != null) {
            flags |= FlightFxState.PUPPET;
        }
        if (f.burnedOut()) {
            flags |= FlightFxState.BURNED_OUT;
        }
        if (flight.kind() == Flight.Kind.SATELLITE) {
            flags |= FlightFxState.SATELLITE;
        }
        if (flight.kind() == Flight.Kind.INTERCEPTOR) {
            flags |= FlightFxState.INTERCEPTOR;
            // CANISTER is only set for interceptors whose engagement names a battery launcher;
            // interceptors without an engagement get just INTERCEPTOR.
            if (flight.intercept() != null
                    && flight.intercept().launcherType() == ShooterType.BATTERY) {
                flags |= FlightFxState.CANISTER;
            }
        }
        // Velocity is narrowed to float, while phase ordinal, stage and flags are cast to bytes,
        // so only the low eight bits of each reach the client.
        return new FlightFxState(flight.id(), pos.x, pos.y, pos.z,
                (float) vel.x, (float) vel.y, (float) vel.z,
                (byte) phase.ordinal(), (byte) f.stage(), (byte) flags,
                flight.heading(), withShape ? flight.shape() : null);
    }

    /**
     * Players are chosen by distance to the given event position rather than the flight's own
     * position, which lets debris events reach players near where the debris is.
     */
    static void event(ServerLevel level, Flight flight, FlightFxEvent event, int stage, Vec3 pos, Vec3 vel) {
        double range = MissileConfig.fxRange;
        // Events carry the same state flags as the state packet.
        int flags = state(flight, MissileConfig.flightParams(), false).flags();
        FlightFxEventPayload payload = new FlightFxEventPayload(flight.id(), event.id(),
                (byte) clientStage(flight, event, stage), (byte) flags, pos.x, pos.y, pos.z,
                (float) vel.x, (float) vel.y, (float) vel.z);
        for (ServerPlayer player : level.players()) {
            if (horizontal(player.position(), pos) <= range) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * For example, an ORBIT_INSERTION event for a satellite whose kind has ordinal 2 sends 2 in
     * the stage byte. Without a satellite, or for any other event, the given stage is passed
     * through.
     */
    static int clientStage(Flight flight, FlightFxEvent event, int stage) {
        // On orbit insertion the stage byte carries the satellite kind instead.
        return event == FlightFxEvent.ORBIT_INSERTION && flight.satellite() != null
                ? flight.satellite().kind().ordinal() : stage;
    }

    /**
     * Sends an event for a flight known only by its id. The stage byte is always 0 and the flags
     * are used exactly as the caller supplies them.
     */
    public static void event(ServerLevel level, UUID id, FlightFxEvent event, int flags, Vec3 pos, Vec3 vel) {
        double range = MissileConfig.fxRange;
        FlightFxEventPayload payload = new FlightFxEventPayload(id, event.id(),
                (byte) 0, (byte) flags, pos.x, pos.y, pos.z, (float) vel.x, (float) vel.y, (float) vel.z);
        for (ServerPlayer player : level.players()) {
            if (horizontal(player.position(), pos) <= range) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * Altitude is ignored, so a flight high overhead still counts as near for range checks.
     */
    private static double horizontal(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
