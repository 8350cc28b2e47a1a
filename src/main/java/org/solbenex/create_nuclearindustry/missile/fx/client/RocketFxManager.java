/*
 * Turns flight events from the listener callback, plus a per-tick reconciliation with the client's
 * flight list, into client-only rocket effects. Each flight gets a FlightFx record that drives
 * plumes, exhaust and ground smoke, trails, reentry streaks, looping and one-shot sounds, and
 * camera shake. Events act at once using the camera distance. The tick first matches records
 * against ClientFlights.all() and ends the missing ones, then hands out trail and particle
 * budgets, steps each flight, and runs sounds, debris smoke, orbit effects and dust-ring upkeep.
 * All state lives on one shared instance and is wiped whenever the level changes, the player logs
 * out or effects are switched off.
 */
package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketFxSource;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlight;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.flight.client.FlightFxListener;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;
import org.solbenex.create_nuclearindustry.missile.fx.FxCurves;
import org.solbenex.create_nuclearindustry.missile.fx.FxScale;
import org.solbenex.create_nuclearindustry.missile.fx.PlumeModel;
import org.solbenex.create_nuclearindustry.missile.fx.RocketAcoustics;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.missile.fx.TrailModel;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;

/**
 * Turns the flight channel's FX events into client-side rocket effects: plumes, smoke, trails,
 * bursts, sounds and camera shake.
 *
 * <p>Everything runs on the client tick. The single kill-switch is
 * {@link ClientConfig#rocketEffects}.</p>
 */
final class RocketFxManager implements FlightFxListener {
    /**
     * The single shared instance. The constructor is private, so the event, tick and camera hooks
     * all work on this object's maps and lists.
     */
    static final RocketFxManager INSTANCE = new RocketFxManager();

    /** At most this many rockets roar at once, nearest first. */
    private static final int MAX_ROARS = 6;
    /** Above this many tracked flights, ended ones are forgotten oldest first. */
    private static final int MAX_REMEMBERED = 96;
    /** Height over the ground at which the launch ground blast has faded out. */
    private static final double BLAST_HEIGHT = 28.0;
    /** Tick interval between debris smoke puffs, near and far. */
    private static final int DEBRIS_PUFF_NEAR = 2;
    private static final int DEBRIS_PUFF_FAR = 5;

    /**
     * Per-flight effect state keyed by flight id. LinkedHashMap keeps insertion order, which lets
     * forgetOldest walk from the earliest tracked flight.
     */
    final Map<UUID, FlightFx> flights = new LinkedHashMap<>();
    /**
     * Short-lived flashes, rings, shafts and dust rings. Events and OrbitFx add them, burstsTick
     * feeds the dust rings, and the end of each tick removes those that are over.
     */
    final List<Burst> bursts = new ArrayList<>();
    /**
     * Ticked every client tick. launch asks it which silo mouth a launch point belongs to.
     */
    final SiloFx silos = new SiloFx();
    /** Launches seen before their flight appeared, newest last. */
    private final List<PendingLaunch> pending = new ArrayList<>();
    /**
     * One random source for all particle jitter. It is also lent to the silo and orbit effects.
     */
    private final RandomSource random = RandomSource.create();
    /**
     * The level the stored state belongs to. checkLevel compares it by identity with the client's
     * current level.
     */
    @Nullable
    private ClientLevel level;
    /** Whether any debris source is within 768 blocks of the camera. */
    boolean debrisNear;
    /** Camera shake amplitude in degrees. */
    static final double SHAKE_DEGREES = 0.35;

    /**
     * Private, so INSTANCE stays the only manager.
     */
    private RocketFxManager() {
    }

    void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Dropping everything on logout keeps flights, bursts and sound loops from leaking into
        // the next session.
        clear();
    }

    private void clear() {
        // Loops are stopped before the map is emptied, because the records are this class's only
        // handle on them.
        for (FlightFx fx : flights.values()) {
            stopSounds(fx);
        }
        flights.clear();
        bursts.clear();
        pending.clear();
        silos.clear();
        // Orbit and particle state are kept elsewhere and reset in the same step, so a new level
        // starts empty.
        OrbitFx.INSTANCE.clear();
        RocketParticles.clear();
        // With level null, the next checkLevel treats whatever level is loaded as new.
        level = null;
    }

    private boolean checkLevel() {
        // The comparison is by identity, so any world switch clears all state, including a switch
        // to or from no level. Callers treat a false result as "do nothing this time".
        ClientLevel current = Minecraft.getInstance().level;
        if (current != level) {
            clear();
            level = current;
        }
        return level != null;
    }

    private FlightFx track(ClientFlight flight, long now) {
        // The first sighting of an id builds a record. Later sightings only refresh it from the
        // flight.
        FlightFx fx = flights.get(flight.id());
        if (fx == null) {
            fx = new FlightFx(flight.id());
            fx.update(flight);
            flights.put(flight.id(), fx);
            // A launch event can arrive before its flight is listed. Matching by place and time
            // carries the launch tick, silo and ground height over to the new record.
            PendingLaunch launch = pendingNear(fx.position, now);
            if (launch != null) {
                pending.remove(launch);
                adopt(fx, launch);
            } else {
                fx.groundY = groundBelow(level, fx.position);
                // groundKnown records whether groundY came from a loaded column or from
                // groundBelow's fallback.
                fx.groundKnown = level.hasChunkAt(BlockPos.containing(fx.position));
                fx.launchY = fx.groundY;
                // A flight first seen already burning (a player arriving, the flight coming into
                // range) is drawn and heard at full flame, not lighting up from cold.
                if (fx.burning()) fx.startPlume(1.0F);
            }
            // Pruning runs only when a record is added, because only then can the map grow past
            // MAX_REMEMBERED.
            forgetOldest();
        } else {
            fx.update(flight);
        }
        return fx;
    }

    /** The closest pending launch near {@code pos}, if any arrived in the last 60 ticks. */
    @Nullable
    private PendingLaunch pendingNear(Vec3 pos, long now) {
        // The search starts at 48 blocks squared (2304), so farther launches never match, and each
        // closer launch replaces the current best. Example: launches 10 and 30 blocks away, both
        // 20 ticks old, yield the 10-block one. A launch 61 ticks old is skipped however close it
        // is.
        PendingLaunch best = null;
        double bestD = 48.0 * 48.0;
        for (PendingLaunch p : pending) {
            double d = p.pos().distanceToSqr(pos);
            if (now - p.tick() <= 60L && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    private void adopt(FlightFx fx, PendingLaunch launch) {
        // Copies the launch's tick, height, ground and silo onto the flight. The ground counts as
        // known when a silo mouth supplied it or when the launch chunk is loaded.
        fx.launchTick = launch.tick();
        fx.launchY = launch.pos().y;
        fx.groundY = launch.groundY();
        fx.groundKnown = launch.silo() != null || level.hasChunkAt(BlockPos.containing(launch.pos()));
        fx.silo = launch.silo();
    }

    private void forgetOldest() {
        // Only ended flights are dropped, oldest first. Live flights are kept even if the map
        // stays above the limit. Example: 98 records whose two oldest have ended shrink to 96.
        if (flights.size() <= MAX_REMEMBERED) {
            return;
        }
        Iterator<FlightFx> it = flights.values().iterator();
        while (it.hasNext() && flights.size() > MAX_REMEMBERED) {
            FlightFx fx = it.next();
            if (fx.ended()) {
                stopSounds(fx);
                it.remove();
            }
        }
    }

    /** Ground level under a body: the top block at its column, never above the body. */
    static double groundBelow(@Nullable ClientLevel level, Vec3 pos) {
        // Without a level or a loaded chunk, the height falls back to 64, still capped at the
        // body's own y: a body at y=40 gets 40 and one at y=200 gets 64. Otherwise the
        // motion-blocking heightmap of the floored x,z column is used, with the same cap.
        if (level == null || !level.hasChunkAt(BlockPos.containing(pos))) {
            return Math.min(pos.y, 64.0);
        }
        return Math.min(pos.y, level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(pos.x), (int) Math.floor(pos.z)));
    }

    private void end(@Nullable FlightFx fx, long now, boolean nuclear) {
        // A missing or already ended record is ignored, so the first end tick and nuclear flag
        // stand. A non-nuclear end caps the plume at 0.5. A nuclear end leaves it as it was.
        if (fx == null || fx.ended()) {
            return;
        }
        fx.endedTick = now;
        fx.nuclearEnd = nuclear;
        fx.flight = null;
        fx.plume = Math.min(fx.plume, nuclear ? fx.plume : 0.5F);
    }

    // ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    @Override
    public void onEvent(@Nullable ClientFlight flight, FlightFxEvent event, int stage, Vec3 pos, Vec3 vel, int flags) {
        // checkLevel runs before the config check, so a world change still clears stale state
        // while effects are off. The distance is the straight line from the camera to the event
        // point. It gates near-only particles and is passed to every one-shot sound.
        Minecraft mc = Minecraft.getInstance();
        if (!checkLevel() || !ClientConfig.rocketEffects) {
            return;
        }
        long now = level.getGameTime();
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        double distance = eye.distanceTo(pos);
        // An event for a flight the tick has not yet seen creates its record here. Launch,
        // separation and impact can then use its shape, attitude and flags.
        FlightFx fx = flight == null ? null : track(flight, now);
        switch (event) {
            case LAUNCH -> launch(fx, flags, pos, now, distance);
            case STAGE_SEPARATION -> separation(fx, stage, pos, vel, now, distance);
            case STAGE_IGNITION -> {
                if (fx != null) {
                    // Between ullageFrom and litAfter, step holds the flame off and spawns ullage
                    // puffs instead.
                    fx.ullageFrom = now;
                    fx.litAfter = now + FlightFx.ULLAGE_TICKS;
                }
                RocketSounds.oneShot(RocketFxRegistry.ROCKET_IGNITION.get(), pos, distance, 1800.0, 0.7F, 1.25F, true);
            }
            case BURNOUT -> {
                if (fx != null) {
                    fx.burnoutTick = now;
                    // 768 blocks is the range inside which this class spawns its smaller particle
                    // effects.
                    if (distance < 768.0) {
                        puffAtNozzles(fx, stage, 6, 0.8F);
                    }
                }
            }
            case PAYLOAD_SEPARATION -> payloadSeparation(fx, pos, vel, now, distance);
            case IMPACT -> impact(fx, pos, flags, now, distance);
            case DEBRIS_IMPACT -> {
                // Debris effects sit on the ground under the point, not at the point's height.
                // Fluid just below that ground switches the ring colour and turns dust into spray.
                double ground = groundBelow(level, pos);
                boolean water = water(pos, ground);
                bursts.add(new Burst(Burst.Kind.DUST_RING, new Vec3(pos.x, ground, pos.z), null, now,
                        50, 10.0F, water ? 15133936 : 10260088, ground));
                if (distance < 768.0) {
                    dust(pos, ground, 18, 0.8, water);
                }
                RocketSounds.oneShot(RocketFxRegistry.DEBRIS_IMPACT.get(), pos, distance, 900.0, 0.9F, 1.0F, true);
            }
            case INTERCEPT -> intercept(fx, flags, pos, vel, now, distance);
            case INTERCEPTOR_MISS -> interceptorMiss(fx, flags, pos, now, distance);
            case ABORT -> end(fx, now, false);
            case ORBIT_INSERTION -> {
                // The stage argument holds a satellite kind's ordinal only when the satellite flag
                // is set. Otherwise the early-warning kind is used.
                SatelliteKind kind = (flags & FlightFxState.SATELLITE) != 0
                        ? SatelliteKind.byOrdinal(stage) : SatelliteKind.EARLY_WARNING;
                OrbitFx.INSTANCE.insertion(level, fx, kind, pos, vel, now, distance, bursts, random);
                // OrbitFx takes over the visuals first, then the flight's own effects are ended.
                end(fx, now, false);
            }
            case SATELLITE_KILLED -> OrbitFx.INSTANCE.killed(
                    level, pos, vel, now, distance, bursts, random);
            case SATELLITE_REENTRY -> OrbitFx.INSTANCE.reentry(
                    level, pos, vel, now, distance, bursts, random);
            default -> {
            }
        }
    }

    /** A successful interception: a bright flash, a shockwave, debris, and a long-range boom. */
    private void intercept(@Nullable FlightFx fx, int flags, Vec3 pos, Vec3 vel, long now, double distance) {
        // The scale comes from the event flags and the flight's shape, or from a default shape
        // when no flight is known. It sizes every part of the hit. Example at scale 0.5: flash
        // size 9, ring 12, and a boom reaching 1200 blocks at volume 0.45 and pitch 1.025.
        float scale = FxScale.of(flags, fx == null ? RocketShape.LEGACY : fx.shape);
        bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 18, 18.0F * scale, 16774360, 0.0));
        // The ring faces along the velocity. A near-zero velocity gives the ring no axis, so a
        // zero vector is never normalised.
        bursts.add(new Burst(Burst.Kind.RING, pos, vel.lengthSqr() < 1.0e-6 ? null : vel.normalize(),
                now, 26, 24.0F * scale, 16767144, 0.0));
        if (distance < 1536.0) {
            RocketParticles.smoke(level, true, pos.x, pos.y, pos.z, 0.0, 0.04, 0.0,
                    new RocketParticles.Puff(0.42F, 0.43F, 0.45F, 0.85F, 2.2F * scale, 8.0F * scale, 65, 8, 0.002F));
            RocketParticles.debris(level, pos, vel, 10, scale, random);
        }
        RocketSounds.oneShot(RocketFxRegistry.SONIC_BOOM.get(), pos, distance, 2400.0F * scale, 0.9F * scale,
                0.9F + 0.25F * (1.0F - scale), true);
        end(fx, now, false);
    }

    /** A missed interception: only a small flash and a puff of smoke. */
    private void interceptorMiss(@Nullable FlightFx fx, int flags, Vec3 pos, long now, double distance) {
        // Scaled like a hit, but with a smaller flash, near-range smoke only and no sound.
        float scale = FxScale.of(flags, fx == null ? RocketShape.LEGACY : fx.shape);
        bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 8, 4.0F * scale, 16771272, 0.0));
        if (distance < 768.0) {
            RocketParticles.smoke(level, false, pos.x, pos.y, pos.z, 0.0, 0.06, 0.0,
                    new RocketParticles.Puff(0.82F, 0.82F, 0.80F, 0.65F, 0.7F * scale, 2.8F * scale, 32, 2, 0.01F));
        }
        end(fx, now, false);
    }

    private void launch(@Nullable FlightFx fx, int flags, Vec3 pos, long now, double distance) {
        // Flag bit 64 of the event chooses the small launch; the event's flags are read, since a
        // launch arrives before any state of its flight. A known flight still gets launchTick and
        // launchY, but groundKnown is cleared so step settles the ground once its chunk is loaded.
        if ((flags & FlightFxState.CANISTER) != 0) {
            // Flights with this flag get a small launch without a silo or ground ring:
            // a puff of smoke, a flash and a quiet ignition, sized by the battery's round.
            float scale = FxScale.of(flags, fx == null ? InterceptorDesigns.BATTERY_SHAPE : fx.shape);
            // Eight puffs start within 0.18 blocks of the point at random angles and drift outward
            // and upward.
            for (int i = 0; i < 8; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double out = random.nextDouble() * 0.18;
                RocketParticles.smoke(level, false, pos.x + Math.cos(a) * out, pos.y, pos.z + Math.sin(a) * out,
                        Math.cos(a) * 0.08, 0.12 + random.nextDouble() * 0.18, Math.sin(a) * 0.08,
                        new RocketParticles.Puff(0.96F, 0.97F, 0.99F, 0.72F,
                                0.35F * scale, 1.8F * scale, 34, 0, 0.015F));
            }
            bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 8, 2.5F * scale, 16773848, 0.0));
            RocketSounds.oneShot(RocketFxRegistry.ROCKET_IGNITION.get(), pos, distance, 2600.0F * scale,
                    0.5F * scale, 1.6F, true);
            if (fx != null) {
                fx.launchTick = now;
                fx.launchY = pos.y;
                fx.groundKnown = false;
            }
            return;
        }
        // A launch from a known silo mouth puts its flash, shaft and ground height at the mouth.
        // Other launches use the ground under the point.
        SiloFx.Mouth mouth = silos.launchedFrom(pos);
        // This reads the tracked flight's flags, not the event's, so a flight not yet known is
        // scaled with flags 0 and the default shape.
        float scale = FxScale.of(fx == null ? 0 : fx.flags, fx == null ? RocketShape.LEGACY : fx.shape);
        double ground = mouth != null ? mouth.y() : groundBelow(level, pos);
        // A known flight adopts the launch at once. Otherwise the launch waits in pending until
        // track matches it, or until tick drops it after 60 ticks.
        PendingLaunch launch = new PendingLaunch(pos, now, mouth, ground);
        if (fx != null) {
            adopt(fx, launch);
        } else {
            pending.add(launch);
        }
        scaledSound(RocketFxRegistry.ROCKET_IGNITION.get(), pos, distance, 2600.0, 1.0F, 1.0F, true, scale);
        if (mouth != null) {
            // The silo vents its own gas; the rocket's plume starts above the lid.
            bursts.add(new Burst(Burst.Kind.SHAFT, new Vec3(mouth.x(), mouth.floorY(), mouth.z()),
                    null, now, 40, 1.5F, 16766106, mouth.y() - mouth.floorY() + 2.0));
            bursts.add(new Burst(Burst.Kind.FLASH, mouth.centre().add(0.0, 1.0, 0.0), null, now,
                    16, 9.0F * scale, 16769712, 0.0));
        } else {
            bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 14, 6.0F * scale, 16769712, 0.0));
        }
        // The blast ring belongs on the ground no matter where the body takes off from.
        bursts.add(new Burst(Burst.Kind.DUST_RING, new Vec3(pos.x, ground, pos.z), null, now,
                96, 24.0F * scale, 11050118, ground));
    }

    private void separation(@Nullable FlightFx fx, int dropped, Vec3 pos, Vec3 vel, long now, double distance) {
        // The flash and smoke ring sit just above the top of the dropped stage.
        RocketShape shape = fx != null ? fx.shape : RocketShape.LEGACY;
        Quaternionf attitude = fx != null ? fx.attitude : new Quaternionf();
        RocketShape.Stage stage = shape.stage(dropped);
        // The joint is one block above the dropped stage's top, measured along the body axis from
        // the position. An unknown stage puts it one block up.
        double joint = stage == null ? 1.0 : (stage.top() + 1);
        // The body's local up axis in world space orients the flash, the ring and the smoke ring.
        Vec3 axis = rotate(attitude, 0.0F, 1.0F, 0.0F);
        Vec3 at = pos.add(axis.scale(joint));
        float radius = shape.radius();
        // Sizes follow the body radius. A radius of 1 gives a flash of 7, a ring of 11 and a smoke
        // ring of radius 1.4.
        bursts.add(new Burst(Burst.Kind.FLASH, at, axis, now, 9, radius * 7.0F, 16773336, 0.0));
        bursts.add(new Burst(Burst.Kind.RING, at, axis, now, 16, 7.0F + radius * 4.0F, 16767144, 0.0));
        if (distance < 768.0) {
            ringOfSmoke(at, axis, vel, 14, radius + 0.4, 0.9F);
        }
        RocketSounds.oneShot(RocketFxRegistry.STAGE_SEPARATION.get(), at, distance, 1400.0, 1.0F, 1.0F, true);
    }

    private void payloadSeparation(@Nullable FlightFx fx, Vec3 pos, Vec3 vel, long now, double distance) {
        RocketShape shape = fx != null ? fx.shape : RocketShape.LEGACY;
        Quaternionf attitude = fx != null ? fx.attitude : new Quaternionf();
        Vec3 axis = rotate(attitude, 0.0F, 1.0F, 0.0F);
        // Built like a stage separation, but placed at the payload's bottom and made smaller. A
        // radius of 1 gives a flash of 4, a ring of 6 and a smoke ring of radius 1.2, with a
        // quieter, higher sound.
        Vec3 at = pos.add(axis.scale(shape.payloadBottom()));
        bursts.add(new Burst(Burst.Kind.FLASH, at, axis, now, 7, shape.radius() * 4.0F, 16774368, 0.0));
        bursts.add(new Burst(Burst.Kind.RING, at, axis, now, 12, 3.0F + shape.radius() * 3.0F, 16769216, 0.0));
        if (distance < 768.0) {
            ringOfSmoke(at, axis, vel, 10, shape.radius() + 0.2, 0.6F);
        }
        RocketSounds.oneShot(RocketFxRegistry.STAGE_SEPARATION.get(), at, distance, 1000.0, 0.6F, 1.4F, true);
    }

    private void impact(@Nullable FlightFx fx, Vec3 pos, int flags, long now, double distance) {
        float scale = FxScale.of(flags, fx == null ? RocketShape.LEGACY : fx.shape);
        // finish() runs before the nuclear branch, so an owed boom plays for every impact.
        if (fx != null && fx.passage.finish()) {
            // A sonic boom still owed by the passage is played at the impact point.
            boom(pos, distance);
        }
        if ((flags & FlightFxState.NUCLEAR_WARHEAD) != 0) {
            // A nuclear impact only ends the flight with the nuclear flag. It spawns no flash,
            // dust or sound here.
            end(fx, now, true);
            return;
        }
        end(fx, now, false);
        double ground = Math.min(pos.y, groundBelow(level, pos));
        bursts.add(new Burst(Burst.Kind.FLASH, pos.add(0.0, 1.0, 0.0), null, now, 8, 5.0F * scale, 16763024, 0.0));
        boolean water = water(pos, ground);
        bursts.add(new Burst(Burst.Kind.DUST_RING, new Vec3(pos.x, ground, pos.z), null, now,
                70, 16.0F * scale, water ? 15133936 : 10260088, ground));
        if (distance < 768.0) {
            dust(pos, ground, 36, 1.4, water);
        }
        scaledSound(RocketFxRegistry.DEBRIS_IMPACT.get(), pos, distance, 1400.0, 1.0F, 0.7F, true, scale);
    }

    /** Plays a one-shot with its audible range, volume and pitch scaled by the flight's size. */
    private static void scaledSound(SoundEvent sound, Vec3 pos, double distance,
                                    double reach, float volume, float pitch, boolean delayed, float scale) {
        // Example: scale 0.5 with reach 2600, volume 1 and pitch 1 gives reach 1300, volume 0.5
        // and pitch 1.125. At scale 1 all three are unchanged.
        RocketSounds.oneShot(sound, pos, distance, reach * scale, volume * scale,
                pitch + (1.0F - scale) * 0.25F, delayed);
    }

    /** Plays the sonic boom. */
    private void boom(Vec3 at, double distance) {
        // Fixed 400-block reach. It is the only one-shot here played with the last flag false.
        RocketSounds.oneShot(RocketFxRegistry.SONIC_BOOM.get(), at, distance, 400.0, 1.0F, 1.0F, false);
    }

    // ------------------------------------------------------------------
    // Tick
    // ------------------------------------------------------------------

    void tick(ClientTickEvent.Post event) {
        // A paused game freezes all effect state, because nothing below runs.
        Minecraft mc = Minecraft.getInstance();
        if (!checkLevel() || mc.isPaused()) {
            return;
        }
        if (!ClientConfig.rocketEffects) {
            // Switching effects off clears once. level is then re-read because clear nulls it;
            // without that, every later tick would see a change and clear again.
            if (!flights.isEmpty() || !bursts.isEmpty() || !OrbitFx.INSTANCE.isEmpty()) {
                clear();
            }
            level = mc.level;
            return;
        }
        long now = level.getGameTime();
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        // Pending launches older than 60 ticks are dropped here, so pendingNear never sees them.
        RocketParticles.prune();
        silos.tick(level, eye, now, random);
        pending.removeIf(p -> now - p.tick() > 60L);

        // Every listed flight is tracked. Any record whose id is missing from this set is ended
        // below, keeping a nuclear flag it already had.
        Set<UUID> present = new HashSet<>();
        for (ClientFlight flight : ClientFlights.all()) {
            present.add(flight.id());
            track(flight, now);
        }
        List<FlightFx> list = new ArrayList<>(flights.values());
        double[] distances = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            FlightFx fx = list.get(i);
            if (!present.contains(fx.id)) {
                end(fx, now, fx.nuclearEnd);
            }
            fx.distance = eye.distanceTo(fx.position);
            // The detail level chosen from the camera distance decides whether particles spawn at
            // all for this flight.
            fx.lod = FxBudget.lod(fx.distance);
            // Flights without trail or flame never get one; flights with this flag count as
            // four times closer when trails are handed out.
            distances[i] = (fx.trail.isEmpty() && !fx.burning()) ? Double.MAX_VALUE
                    : fx.has(FlightFxState.SATELLITE) ? fx.distance * 0.25 : fx.distance;
        }
        // FxBudget.trailed chooses the trailed flights from these distances; MAX_VALUE entries are
        // the ones that never get a trail. Example: a satellite 800 blocks away competes as if it
        // were 200 away.
        boolean[] trailed = FxBudget.trailed(distances);
        // wanting counts the flights that will ask for exhaust or ground particles this tick.
        // Every quota receives it, so the shared particle budget is split between them.
        int wanting = 0;
        for (FlightFx fx : list) {
            if (fx.lod.particles() && fx.plume > 0.05F) {
                wanting++;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            FlightFx fx = list.get(i);
            fx.trailed = trailed[i];
            step(fx, now, eye, wanting);
        }
        // Sounds run after every step, so they read this tick's distances and plume levels.
        sounds(list, now);
        debris(eye, now);
        OrbitFx.INSTANCE.tick(level, now, eye, bursts, random);
        burstsTick(now);
        // A record goes 40 ticks after it ends, and only once its trail and streak have drained,
        // so fading visuals can finish. Its loops are stopped as it leaves.
        flights.values().removeIf(fx -> {
            boolean gone = fx.ended() && now - fx.endedTick > 40L && fx.trail.isEmpty() && fx.streak.isEmpty();
            if (gone) {
                stopSounds(fx);
            }
            return gone;
        });
        // Bursts are removed last, after burstsTick has used them this tick.
        bursts.removeIf(b -> b.over(now));
    }

    private void step(FlightFx fx, long now, Vec3 eye, int wanting) {
        boolean lit = fx.burning() && now >= fx.litAfter;
        // The plume rises by at most 0.30 and falls by at most 0.14 per tick. Cold to full takes 4
        // ticks (0.3, 0.6, 0.9, 1.0). Full to zero takes 8.
        float target = lit ? 1.0F : 0.0F;
        // Spool up instead of switching: a relit stage eases the flame back in.
        fx.plume += Math.max(-0.14F, Math.min(0.30F, target - fx.plume));
        fx.remember();
        // Set once, on the first tick after a launch when the flight is no longer rising.
        if (fx.launchTick >= 0 && fx.clearedTick < 0 && !fx.rising()) {
            fx.clearedTick = now;
        }
        // Once the chunk under the flight is loaded, settle the ground height.
        if (!fx.groundKnown && fx.launchTick >= 0 && level.hasChunkAt(BlockPos.containing(fx.position))) {
            // The settled ground never lies above the launch height.
            fx.groundKnown = true;
            fx.groundY = Math.min(fx.launchY, groundBelow(level, fx.position));
        }
        // Expiry keeps running after the flight ends, which is how an ended record's trail drains.
        fx.trail.expire(now, fx.trailTicks());

        Vec3 tail = null;
        if (!fx.ended() && fx.plume > 0.05F) {
            Vec3 nozzle = nozzleCentre(fx);
            PlumeModel.Plume plume = plumeOf(fx, nozzle.y, 1.0);
            // The tail is drawn back along the axis to 55% of the plume length, or to the clip
            // distance if that is shorter, but never nearer than 0.5 blocks. Example: a plume 20
            // long with ground 3 blocks away gives 3, and with no ground in reach gives 11.
            Vec3 axis = fx.axis();
            // Clip the flame where it meets the ground or silo floor.
            tail = nozzle.subtract(axis.scale(Math.min(plume.length() * 0.55, Math.max(0.5, clipLength(fx, nozzle, axis)))));
            boolean inShaft = fx.silo != null && nozzle.y < fx.silo.y();
            // Trail points start only once the flame passes 0.3 and is out of the shaft. Opacity
            // is 0.25 plus the plume's smoke, capped at 1. Width is 1.3 times the end radius.
            if (fx.plume > 0.3F && !inShaft && fx.trail.due(now)) {
                fx.trail.add(new TrailModel.Point(tail.x, tail.y, tail.z, now,
                        (float) Math.min(1.0, 0.25 + plume.smoke()), (float) (plume.endRadius() * 1.3)));
            }
            if (fx.lod.particles()) {
                exhaust(fx, plume, nozzle, axis, tail, now, wanting);
                groundBlast(fx, nozzle, plume, wanting);
            }
        }
        if (fx.lod.particles() && !fx.ended() && now >= fx.ullageFrom && now < fx.litAfter) {
            ullage(fx);
        }
        // Next tick's exhaust spreads puffs from this tail to the new one. The value is null
        // whenever no flame was drawn.
        fx.lastTail = tail;

        // A falling, live, non-interceptor flight extends its streak from the nose, at the
        // position plus the body height along the axis. Otherwise the streak shrinks by one point
        // per tick until empty.
        if (fx.descending() && !fx.ended() && !fx.has(FlightFxState.INTERCEPTOR)) {
            fx.pushStreak(fx.position.add(fx.axis().scale(fx.shape.height())));
        } else if (!fx.streak.isEmpty()) {
            fx.streak.removeFirst();
        }
        // Sonic boom whenever the passage tracker reports the rocket passing the listener.
        if (!fx.ended() && !fx.has(FlightFxState.INTERCEPTOR)
                && fx.passage.update(fx.distance, fx.velocity.length(), fx.descending())) {
            boom(fx.position, fx.distance);
        }
    }

    /** World position of the plume anchor: the current stage's nozzle centroid, or the body. */
    static Vec3 nozzleCentre(FlightFx fx) {
        // Averages the current stage's nozzle offsets, then rotates the result into world space.
        // Example: nozzles at x=-0.5 and x=0.5 give a centre at the body position. A stage with no
        // nozzles anchors at the position itself.
        RocketShape.Stage stage = fx.shape.stage(fx.stage);
        if (stage == null || stage.nozzles().isEmpty()) {
            return fx.position;
        }
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        for (RocketShape.Nozzle n : stage.nozzles()) {
            x += n.x();
            y += n.y();
            z += n.z();
        }
        int count = stage.nozzles().size();
        Vec3 local = rotate(fx.attitude, (float) (x / count), (float) (y / count), (float) (z / count));
        return fx.position.add(local);
    }

    /** Plume for the current stage at height {@code y}, scaled by the throttle. */
    static PlumeModel.Plume plumeOf(FlightFx fx, double y, double throttle) {
        // Each nozzle's radius is 0.8 of the body radius divided by the root of the nozzle count:
        // radius 1 with 4 nozzles gives 0.4. Height above the launch point and the throttle times
        // the plume level are passed on.
        RocketShape.Stage stage = fx.shape.stage(fx.stage);
        boolean liquid = stage != null && stage.propellant() == RocketShape.Propellant.LIQUID;
        int nozzles = stage == null ? 1 : Math.max(1, stage.nozzles().size());
        double r = fx.shape.radius() * 0.8 / Math.sqrt(nozzles);
        return PlumeModel.of(liquid, r, y - fx.launchY, y, MissileConfig.atmosphereTop, throttle * fx.plume);
    }

    static boolean liquid(FlightFx fx) {
        // Unknown stages count as not liquid.
        RocketShape.Stage stage = fx.shape.stage(fx.stage);
        return stage != null && stage.propellant() == RocketShape.Propellant.LIQUID;
    }

    /** Distance along the axis from the plume anchor to the surface (silo floor or ground). */
    static double clipLength(FlightFx fx, Vec3 nozzle, Vec3 axis) {
        // Inside the silo shaft the flame clips at the shaft floor.
        double floor = fx.silo != null && nozzle.y < fx.silo.y() + 0.5 ? fx.silo.floorY() : fx.groundY;
        // A nearly level or downward axis (y at most 0.05) never reaches the floor, so the length
        // is unbounded. Example: a nozzle at y=70 over ground at 64 with axis y 0.5 gives 12.
        return axis.y <= 0.05 ? Double.MAX_VALUE : Math.max(0.0, (nozzle.y - floor) / axis.y);
    }

    private void exhaust(FlightFx fx, PlumeModel.Plume plume, Vec3 nozzle, Vec3 axis, Vec3 tail,
                         long now, int wanting) {
        // Near flights get the denser, smaller puffs. Other detail levels use larger, sparser
        // ones.
        boolean near = fx.lod == FxBudget.Lod.NEAR;
        boolean inShaft = fx.silo != null && nozzle.y < fx.silo.y();
        if (inShaft) {
            // No exhaust smoke while the nozzle is still inside the silo shaft.
            return;
        }
        Vec3 from = fx.lastTail != null ? fx.lastTail : tail;
        boolean liquid = liquid(fx);
        // Near flights ask for 4 puffs per tick. Others ask for 1 on even ticks and none on odd
        // ones. The count is then scaled by detail, smoke and plume level. Example: near, detail
        // 1, smoke 0.65 and plume 1 gives 4.
        int wanted = (int) Math.round((near ? 4 : ((now & 1L) == 0L ? 1 : 0))
                * ClientConfig.rocketDetail * (0.35 + plume.smoke()) * fx.plume);
        // The quota may grant fewer puffs than asked, depending on live particles and the number
        // of competing flights.
        int quota = FxBudget.quota(wanted, RocketParticles.alive(), wanting);
        float grey = liquid ? 0.95F : 0.84F;
        for (int i = 0; i < quota; i++) {
            // Emit between the two anchors so a fast frame still lays a continuous plume.
            Vec3 at = from.lerp(tail, (i + random.nextDouble()) / Math.max(1, quota));
            // Puffs scatter by a Gaussian jitter of half the end radius around their point on the
            // line, and drift backwards along the axis.
            double spread = plume.endRadius() * 0.5;
            Vec3 jitter = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).scale(spread);
            Vec3 v = axis.scale(-0.15 - 0.2 * random.nextDouble()).add(jitter.scale(0.03));
            // Far puffs start about twice as large as near ones (3.0 against 1.4 times the end
            // radius), but grow less.
            float size = (float) (plume.endRadius() * (near ? 1.4 : 3.0));
            RocketParticles.smoke(level, !liquid && random.nextFloat() < 0.4F, at.x + jitter.x, at.y + jitter.y, at.z + jitter.z,
                    v.x, v.y, v.z, new RocketParticles.Puff(grey, grey - 0.01F, grey - 0.03F,
                            liquid ? 0.30F : 0.62F, size, size * (near ? 4.5F : 3.0F),
                            near ? 70 + random.nextInt(40) : 90 + random.nextInt(40), liquid ? 2 : 5, 0.04F));
        }
        if (near && !liquid && fx.plume > 0.5F) {
            // Solid motors throw incandescent fragments out of the mouth.
            int embers = FxBudget.quota((int) Math.round(2 * ClientConfig.rocketDetail), RocketParticles.alive(), wanting);
            // Embers ask for 2 per tick at detail 1, and go through the same quota as the smoke.
            for (int i = 0; i < embers; i++) {
                // Embers start anywhere along the flame core behind the nozzle and fly backwards
                // with some scatter.
                Vec3 at = nozzle.subtract(axis.scale(plume.coreLength() * random.nextDouble()));
                Vec3 v = axis.scale(-0.5 - 0.6 * random.nextDouble())
                        .add(random.nextGaussian() * 0.12, random.nextGaussian() * 0.12, random.nextGaussian() * 0.12);
                RocketParticles.ember(level, at.x, at.y, at.z, v.x, v.y, v.z,
                        0.10F + random.nextFloat() * 0.08F, 10 + random.nextInt(14));
            }
        }
    }

    private void groundBlast(FlightFx fx, Vec3 nozzle, PlumeModel.Plume plume, int wanting) {
        // Canister launches raise no ground smoke.
        if (fx.has(FlightFxState.CANISTER)) {
            return;
        }
        if (fx.lod != FxBudget.Lod.NEAR && fx.lod != FxBudget.Lod.MID) {
            // Only near and mid-range flights raise ground smoke.
            return;
        }
        // Here the shaft test reaches one block above the mouth, so full strength lasts one block
        // longer than the shaft tests in step and exhaust.
        boolean inShaft = fx.silo != null && nozzle.y < fx.silo.y() + 1.0;
        // Height over the silo mouth, or over the ground.
        double height = nozzle.y - (fx.silo != null ? fx.silo.y() : fx.groundY);
        // Strength fades linearly with height over 28 blocks times the flight scale. Example: at
        // scale 1, a nozzle 14 blocks up gives 0.5, and 28 or more gives 0, which returns early.
        double strength = inShaft ? 1.0 : 1.0 - FxCurves.clamp01(height / (BLAST_HEIGHT * FxScale.of(fx.flags, fx.shape)));
        if (strength <= 0.0) {
            return;
        }
        // Near flights ask for 6 puffs and mid-range ones for 2, scaled by detail, strength and
        // plume. Example: near, detail 1, strength 0.5 and plume 1 gives 3.
        int wanted = (int) Math.round((fx.lod == FxBudget.Lod.NEAR ? 6 : 2) * ClientConfig.rocketDetail * strength * fx.plume);
        int quota = FxBudget.quota(wanted, RocketParticles.alive(), wanting);
        boolean silo = fx.silo != null;
        // In a silo the smoke rises from just below the mouth; otherwise from the ground
        // under the rocket.
        double cx = silo ? fx.silo.x() : fx.position.x;
        double cz = silo ? fx.silo.z() : fx.position.z;
        // Silo smoke starts 0.2 below the mouth. Open-ground smoke starts 0.3 above the ground.
        double cy = silo ? fx.silo.y() - 0.2 : fx.groundY + 0.3;
        for (int i = 0; i < quota; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            // A silo vents mostly upward; on open ground the ring spreads outward and low.
            double out = silo ? 0.08 + 0.22 * random.nextDouble() : 0.3 + 0.35 * random.nextDouble();
            double up = silo ? 0.25 + 0.4 * random.nextDouble() * strength : 0.02 + 0.08 * random.nextDouble();
            double r = silo ? random.nextDouble() * 1.2 : 0.5 + random.nextDouble() * 1.5;
            float tone = 0.74F + random.nextFloat() * 0.10F;
            float size = 1.2F + random.nextFloat() * 0.8F;
            RocketParticles.smoke(level, true, cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r,
                    Math.cos(a) * out * strength, up, Math.sin(a) * out * strength,
                    new RocketParticles.Puff(tone, tone - 0.02F, tone - 0.05F, 0.80F, size,
                            size * (silo ? 4.5F : 5.5F), 90 + random.nextInt(80), 4, 0.03F));
        }
    }

    /**
     * Cold-gas puffs around each nozzle of the current stage in the ticks between stage
     * ignition and the flame lighting.
     */
    private void ullage(FlightFx fx) {
        // An unknown stage gives no puffs.
        RocketShape.Stage stage = fx.shape.stage(fx.stage);
        if (stage == null) {
            return;
        }
        Vec3 axis = fx.axis();
        for (RocketShape.Nozzle n : stage.nozzles()) {
            Vec3 at = fx.position.add(rotate(fx.attitude, n.x(), n.y(), n.z()));
            for (int i = 0; i < 2; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                // A random sideways direction in the body's own plane, pushed out to just past the
                // hull, so the puffs appear at the skin.
                Vec3 side = rotate(fx.attitude, (float) Math.cos(a), 0.0F, (float) Math.sin(a)).scale(fx.shape.radius() + 0.1);
                Vec3 v = axis.scale(-0.45).add(side.scale(0.12));
                RocketParticles.smoke(level, false, at.x + side.x, at.y + side.y + 0.3 * axis.y, at.z + side.z,
                        v.x, v.y, v.z, new RocketParticles.Puff(0.97F, 0.97F, 0.98F, 0.60F, 0.25F, 1.3F,
                                14 + random.nextInt(8), 0, 0.0F));
            }
        }
    }

    /** A few puffs of smoke from each nozzle of the given stage, not a full plume. */
    private void puffAtNozzles(FlightFx fx, int stage, int count, float alpha) {
        // Burnout passes its stage number and asks for 6 puffs per nozzle. An unknown stage spawns
        // nothing.
        RocketShape.Stage s = fx.shape.stage(stage);
        if (s == null) {
            return;
        }
        Vec3 axis = fx.axis();
        for (RocketShape.Nozzle n : s.nozzles()) {
            Vec3 at = fx.position.add(rotate(fx.attitude, n.x(), n.y(), n.z()));
            for (int i = 0; i < count; i++) {
                Vec3 v = axis.scale(-0.2 - 0.2 * random.nextDouble())
                        .add(random.nextGaussian() * 0.05, random.nextGaussian() * 0.05, random.nextGaussian() * 0.05);
                RocketParticles.smoke(level, false, at.x, at.y, at.z, v.x, v.y, v.z, new RocketParticles.Puff(
                        0.88F, 0.88F, 0.87F, alpha, 0.6F, 3.0F, 40 + random.nextInt(30), 3, 0.02F));
            }
        }
    }

    /** A ring of smoke around the given axis, carried along with part of the velocity. */
    private void ringOfSmoke(Vec3 at, Vec3 axis, Vec3 vel, int count, double radius, float alpha) {
        // u and w span the plane across the axis, so the ring lies square to the body.
        Vec3 u = perpendicular(axis);
        Vec3 w = axis.cross(u);
        for (int i = 0; i < count; i++) {
            // Angles are spread evenly with a random lag of up to half a slot. Example: 14 puffs
            // are about 25.7 degrees apart.
            double a = (i + random.nextDouble() * 0.5) * 2.0 * Math.PI / count;
            Vec3 out = u.scale(Math.cos(a)).add(w.scale(Math.sin(a)));
            Vec3 p = at.add(out.scale(radius));
            // Puffs move outward and also carry 15% of the body's velocity, so the ring keeps pace
            // for a while.
            Vec3 v = out.scale(0.25 + 0.10 * random.nextDouble()).add(vel.scale(0.15));
            RocketParticles.smoke(level, false, p.x, p.y, p.z, v.x, v.y, v.z,
                    new RocketParticles.Puff(0.95F, 0.95F, 0.94F, alpha, 0.5F, 2.6F, 35 + random.nextInt(20), 2, 0.0F));
        }
    }

    /** True when there is fluid just below the ground level, so the impact throws spray, not dust. */
    private boolean water(Vec3 pos, double ground) {
        // The block half a block below the ground height is tested. An unloaded chunk counts as
        // dry.
        BlockPos at = BlockPos.containing(pos.x, ground - 0.5, pos.z);
        return level.hasChunkAt(at) && !level.getFluidState(at).isEmpty();
    }

    private void dust(Vec3 pos, double ground, int count, double strength, boolean water) {
        // strength scales both spread and rise. On water, the rise is 1.4 times higher.
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double out = (0.15 + 0.35 * random.nextDouble()) * strength;
            double up = (0.15 + 0.5 * random.nextDouble()) * strength;
            // Water throws pale, higher spray instead of brown dust.
            float tone = water ? 0.90F + random.nextFloat() * 0.08F : 0.55F + random.nextFloat() * 0.12F;
            float size = 0.8F + random.nextFloat();
            RocketParticles.smoke(level, true, pos.x, ground + 0.5, pos.z,
                    Math.cos(a) * out, up * (water ? 1.4 : 1.0), Math.sin(a) * out, new RocketParticles.Puff(
                            water ? tone : tone + 0.05F, tone, water ? tone + 0.03F : tone - 0.07F,
                            water ? 0.7F : 0.85F, size, size * 4.0F, 60 + random.nextInt(60), 0,
                            -0.2F));
        }
        // Only dry impacts throw embers, half as many as puffs. Example: count 36 gives 18 embers.
        for (int i = 0; i < (water ? 0 : count / 2); i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            RocketParticles.ember(level, pos.x, ground + 0.6, pos.z, Math.cos(a) * 0.3,
                    0.3 + random.nextDouble() * 0.4, Math.sin(a) * 0.3, 0.12F, 14 + random.nextInt(12));
        }
    }

    /** Keeps a dust ring moving so the cloud reads as rolling, not as a fixed decal. */
    private void burstsTick(long now) {
        // Only dust rings younger than 3 seconds are fed.
        for (Burst burst : bursts) {
            if (burst.kind() != Burst.Kind.DUST_RING) {
                continue;
            }
            // A partial tick of 0 makes the age step in whole ticks.
            double seconds = burst.seconds(now, 0.0f);
            if (seconds > 3.0) {
                continue;
            }
            Vec3 eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // Rings more than 768 blocks from the camera are skipped. The spawn radius is
            // FxCurves.dustRadius scaled by size over 24. A size-24 ring follows the curve
            // exactly, and a size-16 ring sits at two thirds of it.
            if (eye.distanceTo(burst.at()) > 768.0) {
                continue;
            }
            // Puffs spawn on the ring's current radius.
            double radius = FxCurves.dustRadius(seconds) * burst.size() / 24.0;
            // Five puffs per tick at detail 1, with wanting 1 because each ring asks on its own.
            int count = FxBudget.quota((int) Math.round(5 * ClientConfig.rocketDetail),
                    RocketParticles.alive(), 1);
            for (int i = 0; i < count; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                float shade = 0.92F + random.nextFloat() * 0.12F;
                // The packed colour is split into its red, green and blue bytes, each shaded by a
                // random 0.92 to 1.04 and capped at 1.
                int c = burst.colour();
                RocketParticles.smoke(level, true, burst.at().x + Math.cos(a) * radius, burst.height() + 0.4,
                        burst.at().z + Math.sin(a) * radius, Math.cos(a) * 0.12, 0.03 + 0.05 * random.nextDouble(),
                        Math.sin(a) * 0.12,
                        new RocketParticles.Puff(Math.min(1.0F, ((c >> 16) & 0xFF) / 255.0F * shade),
                                Math.min(1.0F, ((c >> 8) & 0xFF) / 255.0F * shade),
                                Math.min(1.0F, (c & 0xFF) / 255.0F * shade),
                                0.7F, 1.2F, 4.0F, 50 + random.nextInt(40), 0, 0.01F));
            }
        }
    }

    private void debris(Vec3 eye, long now) {
        // Reset every tick, so the flag covers only sources found in this pass.
        debrisNear = false;
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof RocketFxSource source)) {
                continue;
            }
            Vec3 pos = source.fxPosition(1.0F);
            double distance = eye.distanceTo(pos);
            if (distance > 768.0) {
                continue;
            }
            debrisNear = true;
            int every = distance <= 192.0 ? DEBRIS_PUFF_NEAR : DEBRIS_PUFF_FAR;
            // Adding the entity id staggers puffs between sources, so they do not all puff on the
            // same tick. Example: with every 5, an entity with id 3 puffs when the game time is
            // 102, since 105 is divisible by 5.
            if ((now + entity.getId()) % every != 0) {
                continue;
            }
            RocketShape.Stage stage = source.fxStage();
            Quaternionf attitude = source.fxAttitude(1.0F);
            // A thin wisp from the top of the falling stage.
            Vec3 top = pos.add(rotate(attitude, 0.0F, stage.top() - stage.bottom() + 1, 0.0F));
            // Far sources use larger puffs, because they also puff less often.
            float size = distance <= 192.0 ? 0.8F : 2.0F;
            RocketParticles.smoke(level, false, top.x, top.y, top.z, 0.0, 0.01, 0.0,
                    new RocketParticles.Puff(0.86F, 0.86F, 0.86F, 0.50F, size,
                            size * 3.5F, 60 + random.nextInt(30), 0, 0.01F));
            if (source.fxBurning()) {
                // Burning debris also smokes from its nozzles.
                for (RocketShape.Nozzle n : stage.nozzles()) {
                    // Nozzle heights are taken relative to the stage bottom, like the top offset
                    // above.
                    Vec3 at = pos.add(rotate(attitude, n.x(), n.y() - stage.bottom(), n.z()));
                    RocketParticles.smoke(level, false, at.x, at.y, at.z, 0.0, 0.0, 0.0,
                            new RocketParticles.Puff(0.8F, 0.79F, 0.77F, 0.60F, size,
                                    size * 4.0F, 70 + random.nextInt(30), 5, 0.01F));
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Sounds
    // ------------------------------------------------------------------

    /** Reconciles every loop with the rockets that should make noise right now. */
    private void sounds(List<FlightFx> list, long now) {
        // Every flight loses roarWanted first, so only the nearest few chosen below regain it. A
        // candidate must be live, within 2400 blocks times its scale, and heard above 0.02 once
        // the sound delay is applied.
        List<FlightFx> roaring = new ArrayList<>();
        for (FlightFx fx : list) {
            fx.roarWanted = false;
            float scale = FxScale.of(fx.flags, fx.shape);
            if (!fx.ended() && fx.distance < 2400.0 * scale
                    && fx.heard(RocketAcoustics.delayTicks(fx.distance)) > 0.02F) {
                roaring.add(fx);
            }
            double heat = FxCurves.reentryHeat(fx.velocity.length(),
                    FxCurves.airDepth(fx.position.y, MissileConfig.atmosphereTop));
            // The hiss needs a live, falling, non-interceptor flight within 700 blocks with a
            // reentry heat above 0.05.
            fx.hissWanted = !fx.ended() && !fx.has(FlightFxState.INTERCEPTOR) && fx.descending() && heat > 0.05 && fx.distance < 700.0;
            // A new loop starts only when none exists or the last one has finished.
            if (fx.hissWanted && (fx.hiss == null || fx.hiss.done())) {
                fx.hiss = new RocketSounds.Loop(RocketFxRegistry.REENTRY_HISS.get(), new HissSource(fx));
                Minecraft.getInstance().getSoundManager().play(fx.hiss);
            }
        }
        // Nearest first, so at most MAX_ROARS flights hold roar loops.
        roaring.sort((a, b) -> Double.compare(a.distance, b.distance));
        for (int i = 0; i < roaring.size() && i < MAX_ROARS; i++) {
            FlightFx fx = roaring.get(i);
            fx.roarWanted = true;
            // Near and distant loops are restarted on their own, so one can finish while the other
            // keeps playing.
            if (fx.roarNear == null || fx.roarNear.done()) {
                fx.roarNear = new RocketSounds.Loop(RocketFxRegistry.ROCKET_ROAR.get(),
                        new RoarSource(fx, true));
                Minecraft.getInstance().getSoundManager().play(fx.roarNear);
            }
            if (fx.roarFar == null || fx.roarFar.done()) {
                fx.roarFar = new RocketSounds.Loop(RocketFxRegistry.ROCKET_ROAR_DISTANT.get(),
                        new RoarSource(fx, false));
                Minecraft.getInstance().getSoundManager().play(fx.roarFar);
            }
        }
    }

    /**
     * Clears both flags, then stops any of the three loops that exist.
     */
    private static void stopSounds(FlightFx fx) {
        fx.roarWanted = false;
        fx.hissWanted = false;
        for (RocketSounds.Loop loop : new RocketSounds.Loop[]{fx.roarNear, fx.roarFar, fx.hiss}) {
            if (loop != null) {
                Minecraft.getInstance().getSoundManager().stop(loop);
            }
        }
    }

    /** Engine roar loop, near or distant. */
    private record RoarSource(FlightFx fx, boolean near) implements RocketSounds.Source {
        /**
         * The roar plays only while its flight is among the chosen few and is still heard above
         * 0.02.
         */
        @Override
        public boolean wanted() {
            return fx.roarWanted && heardLevel() > 0.02F;
        }

        /** What the listener hears now, with the propagation delay applied. */
        private float heardLevel() {
            return fx.heard(RocketAcoustics.delayTicks(fx.distance));
        }

        @Override
        public float volume() {
            // The distant loop is weighted at 0.85 of its curve. Both loops are multiplied by the
            // heard level and the flight scale.
            double v = near ? RocketAcoustics.nearVolume(fx.distance) : 0.85 * RocketAcoustics.farVolume(fx.distance);
            return (float) (v * heardLevel() * FxScale.of(fx.flags, fx.shape));
        }

        /**
         * Example: a near roar at plume 1 and scale 1 has pitch 1.04. The same roar at scale 0.6
         * has pitch 1.14.
         */
        @Override
        public float pitch() {
            // The near roar climbs with the plume; smaller rockets sound higher.
            return (near ? 0.96F + 0.08F * fx.plume : 1.0F)
                    + (1.0F - FxScale.of(fx.flags, fx.shape)) * 0.25F;
        }

        @Override
        public Vec3 position() {
            return fx.position;
        }
    }

    /** Reentry hiss loop. */
    private record HissSource(FlightFx fx) implements RocketSounds.Source {
        @Override
        public boolean wanted() {
            // Follows the flag set in sounds each tick.
            return fx.hissWanted;
        }

        @Override
        public float volume() {
            double heat = FxCurves.reentryHeat(fx.velocity.length(),
                    FxCurves.airDepth(fx.position.y, MissileConfig.atmosphereTop));
            // Volume falls with the square of the distance fraction. At 350 blocks the factor is
            // 0.25. At 700 or more it is 0.
            double near = 1.0 - FxCurves.clamp01(fx.distance / 700.0);
            return (float) (heat * near * near);
        }

        @Override
        public float pitch() {
            // Pitch climbs with speed and stops at speed 6. Example: speed 4 gives 1.05, and the
            // top is 1.15.
            return (float) (0.85 + 0.05 * Math.min(6.0, fx.velocity.length()));
        }

        @Override
        public Vec3 position() {
            return fx.position;
        }
    }

    // ------------------------------------------------------------------
    // Camera shake
    // ------------------------------------------------------------------

    void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The shake needs both switches on, at least one tracked flight and a level.
        if (!ClientConfig.rocketShake || !ClientConfig.rocketEffects || flights.isEmpty() || level == null) {
            return;
        }
        Vec3 eye = event.getCamera().getPosition();
        double amount = 0.0;
        for (FlightFx fx : flights.values()) {
            if (fx.ended()) {
                continue;
            }
            double distance = eye.distanceTo(fx.position);
            float scale = FxScale.of(fx.flags, fx.shape);
            // Flights farther than 144 blocks times their scale add nothing. Dividing the distance
            // by the scale makes a half-size rocket shake like a full one twice as far away.
            if (distance > 144.0 * scale) {
                continue;
            }
            // The vibration arrives with the roar: silence first, then the rumble.
            float heard = fx.heard(RocketAcoustics.delayTicks(distance));
            amount += FxCurves.shake(distance / scale,
                    fx.position.y - fx.launchY) * heard * scale;
        }
        // Contributions add up but are capped at 1. Totals under 0.01 leave the camera untouched.
        amount = Math.min(1.0, amount);
        if (amount < 0.01) {
            return;
        }
        // Overlapping sines of game time drive the shake.
        double t = (level.getGameTime() + event.getPartialTick()) / 20.0;
        // t is game time in seconds. At amount 1, the yaw and pitch swing by up to 0.49 degrees
        // (1.4 times 0.35), and the roll by up to 0.14.
        event.setYaw(event.getYaw() + (float) (amount * SHAKE_DEGREES
                * (Math.sin(t * 17.0) + 0.4 * Math.sin(t * 29.0 + 1.1))));
        event.setPitch(event.getPitch() + (float) (amount * SHAKE_DEGREES
                * (Math.sin(t * 21.0 + 0.7) + 0.4 * Math.sin(t * 33.0 + 2.3))));
        event.setRoll(event.getRoll() + (float) (amount * SHAKE_DEGREES * 0.4 * Math.sin(t * 13.0 + 2.1)));
    }

    // ------------------------------------------------------------------

    static Vec3 rotate(Quaternionf q, float x, float y, float z) {
        // Applies the attitude to a body-local offset and returns it in world space.
        Vector3f v = q.transform(new Vector3f(x, y, z));
        return new Vec3(v.x(), v.y(), v.z());
    }

    static Vec3 perpendicular(Vec3 axis) {
        // A zero axis falls back to straight up. The helper vector is swapped for x when the axis
        // is nearly vertical, so the cross product never vanishes. Example: the axis (0,1,0) gives
        // (0,0,-1).
        Vec3 n = axis.lengthSqr() < 1.0e-9 ? new Vec3(0.0, 1.0, 0.0) : axis.normalize();
        Vec3 other = Math.abs(n.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        return n.cross(other).normalize();
    }

    /** A launch waiting for its flight to appear. */
    private record PendingLaunch(Vec3 pos, long tick, @Nullable SiloFx.Mouth silo, double groundY) {
    }
}
