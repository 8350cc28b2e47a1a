package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitInsertion;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.SatelliteClimb;
import org.solbenex.create_nuclearindustry.missile.physics.TargetArc;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraptionEntity;

/**
 * The per-dimension flight ledger: every in-flight missile, interceptor and satellite climb
 * in the {@link ServerLevel} that owns it, stepped once per level tick.
 */
public final class FlightTracker extends SavedData {
    private static final String NAME = "create_nuclearindustry_flights";
    /** Force the impact chunk once the flight is this many ticks from impact. */
    private static final int FORCE_IMPACT_CHUNK_TICKS = 40;

    private final Map<UUID, Flight> flights = new LinkedHashMap<>();
    /** Every launch id ever flown here, so a repeated launch request is not started twice. */
    private final Set<UUID> launchedIds = new HashSet<>();
    /** Pieces of an intercepted missile, each landing at its due step. */
    private record Debris(Flight flight, long due, Vec3 point, Vec3 velocity, int index) {}
    private final List<Debris> debris = new ArrayList<>();
    /** Flight-steps this tracker has advanced, the debris countdown's clock. */
    private long steps;

    /** Whether a flight with this launch id has ever been started here. */
    public boolean hasLaunched(UUID id) {
        return launchedIds.contains(id);
    }

    /**
     * Launch the missile described by an ordered stack of section ids.
     * <p>
     * Returns the new {@link Flight}, or -- when {@code launchId} already flew here -- the
     * flight still registered under that id, if any.
     */
    @Nullable
    public Flight launchModular(ServerLevel level, UUID launchId, MissileDesign design,
                     Vec3 start, Vec3 target, BlockPos targetPos, Warhead warhead, @Nullable UUID owner,
                     List<String> sections, List<Integer> dropAfter) {
        return launchModular(level, launchId, design, start, target, targetPos, warhead, owner,
                RocketShape.column(sections.size(), dropAfter), null,
                (float) RocketAttitude.heading(target.x - start.x, target.z - start.z), sections, dropAfter);
    }

    /** As above, but riding an already-assembled shape and cargo. */
    @Nullable
    public Flight launchModular(ServerLevel level, UUID launchId, MissileDesign design,
                     Vec3 start, Vec3 target, BlockPos targetPos, Warhead warhead, @Nullable UUID owner,
                     RocketShape shape, @Nullable CompoundTag cargo, float heading) {
        return launchModular(level, launchId, design, start, target, targetPos, warhead, owner,
                shape, cargo, heading, List.of(), List.of());
    }

    /** Shared by the two launches above. */
    @Nullable
    private Flight launchModular(ServerLevel level, UUID launchId, MissileDesign design,
                     Vec3 start, Vec3 target, BlockPos targetPos, Warhead warhead, @Nullable UUID owner,
                     RocketShape shape, @Nullable CompoundTag cargo, float heading,
                     List<String> sections, List<Integer> dropAfter) {
        // A repeated id never starts a second flight; once that flight has ended this returns
        // null, because launchedIds outlives the registry entry.
        if (hasLaunched(launchId)) return flights.get(launchId);
        // A modular missile starts at rest; the model supplies all velocity from its stages.
        MissileFlight flight = new MissileFlight(design, Flight.v3(start), Flight.v3(target),
                Flight.v3(Vec3.ZERO));
        Flight launched = new Flight(launchId, Flight.Kind.MISSILE, flight,
                warhead, targetPos, owner, level.getGameTime(), BlockPos.containing(start),
                sections, dropAfter, shape, cargo, heading);
        flights.put(launchId, launched);
        launchedIds.add(launchId);
        setDirty();
        FlightEvents.fire(level, launched, FlightFxEvent.LAUNCH, 0);
        return launched;
    }

    /**
     * Launch an interceptor: a timed missile-model flight toward the predicted intercept point,
     * arriving at the intercept's arrival tick.
     * Returns the new flight, or -- when {@code launchId} already flew here -- the flight still
     * registered under that id, if any.
     */
    @Nullable
    public Flight launchInterceptor(ServerLevel level, UUID launchId, MissileDesign design,
                         Vec3 start, Vec3 ejectVelocity, double rise,
                         Flight.Intercept intercept, @Nullable UUID owner,
                         RocketShape shape, @Nullable CompoundTag cargo) {
        if (hasLaunched(launchId)) return flights.get(launchId);
        // The interceptor's flight is timed so it arrives at the intercept's arrival tick, leaving
        // with the ejection velocity and the given rise.
        MissileFlight flight = MissileFlight.timed(design, Flight.v3(start),
                intercept.point(), Flight.v3(ejectVelocity), intercept.arrivalTick(), rise);
        Vec3 point = Flight.vec(intercept.point());
        Flight launched = new Flight(launchId, Flight.Kind.INTERCEPTOR, flight,
                Warhead.INERT, BlockPos.containing(point), owner, level.getGameTime(),
                BlockPos.containing(start), List.of(), List.of(), shape, cargo,
                (float) RocketAttitude.heading(point.x - start.x, point.z - start.z),
                intercept);
        flights.put(launchId, launched);
        launchedIds.add(launchId);
        setDirty();
        FlightEvents.fire(level, launched, FlightFxEvent.LAUNCH, 0);
        return launched;
    }

    /**
     * Start a satellite launch: a guided-cutoff climb toward the insertion altitude along
     * {@code heading}.
     *
     * @return the new flight, or -- when {@code launchId} already flew here -- the flight still
     *         registered under that id, if any
     */
    @Nullable
    public Flight launchSatellite(ServerLevel level, UUID launchId, MissileDesign design,
                       Vec3 start, float heading, Satellite satellite,
                       @Nullable UUID owner, RocketShape shape, @Nullable CompoundTag cargo) {
        if (hasLaunched(launchId)) return flights.get(launchId);
        // The aim altitude is sea level at 63 plus the insertion altitude; the second figure is
        // half that altitude, so an insertion altitude of 200 aims at 263 with 100 passed in.
        MissileFlight flight = SatelliteClimb.flight(design, Flight.v3(start), heading,
                63.0 + OrbitConfig.insertionAltitude, OrbitConfig.insertionAltitude / 2.0,
                MissileConfig.flightParams());
        Vec3 aim = Flight.vec(flight.aim());
        Flight launched = new Flight(launchId, Flight.Kind.SATELLITE, flight,
                Warhead.INERT, BlockPos.containing(aim), owner, level.getGameTime(),
                BlockPos.containing(start), List.of(), List.of(), shape, cargo,
                heading, null, satellite);
        flights.put(launchId, launched);
        launchedIds.add(launchId);
        setDirty();
        FlightEvents.fire(level, launched, FlightFxEvent.LAUNCH, 0);
        return launched;
    }

    /** Airborne interceptors fanned out at {@code target}. */
    public int interceptorsToward(UUID target) {
        int n = 0;
        for (Flight f : flights.values())
            if (f.intercept() != null && f.intercept().target().equals(target)) n++;
        return n;
    }

    /** The Pk recorded for the first interceptor toward {@code target}, or -1 when none. */
    public double interceptorPkToward(UUID target) {
        for (Flight f : flights.values()) {
            if (f.intercept() != null && f.intercept().target().equals(target))
                return f.intercept().pk();
        }
        return -1;
    }

    /** The interceptors airborne in this dimension. */
    public List<Flight> interceptors() {
        return flights.values().stream().filter(f -> f.kind() == Flight.Kind.INTERCEPTOR).toList();
    }

    /** The flights in this level, creating the tracker on first touch. */
    public static FlightTracker get(ServerLevel level) {
        // Get-or-create: this writes a data file for the dimension on first use, so per-tick code
        // should call getIfPresent instead.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FlightTracker::new, FlightTracker::load, null), NAME);
    }

    /**
     * The dimension's ledger if one exists, else {@code null} -- without creating a data file
     * for it.
     */
    @Nullable
    public static FlightTracker getIfPresent(ServerLevel level) {
        return level.getDataStorage().get(
                new SavedData.Factory<>(FlightTracker::new, FlightTracker::load, null), NAME);
    }

    /** Read-only view of the in-flight registry. */
    public Collection<Flight> flights() {
        return Collections.unmodifiableCollection(flights.values());
    }

    @Nullable
    public Flight get(UUID id) {
        return flights.get(id);
    }

    /** Launch a missile directly under a fresh random id. */
    public Flight launch(ServerLevel level, MissileDesign design, Vec3 start, Vec3 velocity,
                         Vec3 aim, BlockPos target, Warhead warhead, @Nullable UUID owner) {
        // Unlike the modular launches, this path has no duplicate check, because every call draws
        // a fresh random id.
        MissileFlight flight = new MissileFlight(design, Flight.v3(start), Flight.v3(aim),
                Flight.v3(velocity));
        Flight launched = new Flight(UUID.randomUUID(), Flight.Kind.MISSILE, flight,
                warhead, target, owner, level.getGameTime(), BlockPos.containing(start),
                List.of(), List.of(), RocketShape.LEGACY, null, Flight.headingOf(flight));
        flights.put(launched.id(), launched);
        launchedIds.add(launched.id());
        setDirty();
        FlightEvents.fire(level, launched, FlightFxEvent.LAUNCH, 0);
        return launched;
    }

    /** Remove one known flight, firing an abort event. */
    public void remove(ServerLevel level, Flight flight) {
        // Removing an unknown or already-removed flight does nothing, so no second ABORT event
        // fires and the flight is not released twice.
        if (flights.remove(flight.id()) == null) return;
        FlightEvents.fire(level, flight, FlightFxEvent.ABORT, flight.flight().stage());
        release(level, flight);
        setDirty();
    }

    /**
     * Abort a flight: it is removed and, unless it is a satellite climb, a self-destruct
     * explosion goes off where it was.
     *
     * @return whether a flight with that id was found
     */
    public boolean abort(ServerLevel level, UUID id) {
        Flight flight = flights.get(id);
        if (flight == null) return false;
        // The position is read before removal, so the self-destruct explodes where the flight was
        // when aborted.
        Vec3 position = flight.position();
        remove(level, flight);
        // Satellite climbs leave no self-destruct charge behind.
        BlockPos block = BlockPos.containing(position);
        // No explosion happens when the power is zero or below, when the spot is outside build
        // height, or when its chunk is not loaded, so an abort never loads terrain.
        if (flight.kind() != Flight.Kind.SATELLITE
                && MissileConfig.selfDestructPower > 0 && !level.isOutsideBuildHeight(block)
                && level.isLoaded(block)) {
            level.explode(null, position.x, position.y, position.z,
                    (float) MissileConfig.selfDestructPower, Level.ExplosionInteraction.TNT);
        }
        return true;
    }

    /**
     * Flight step for every server level after it ticks, when it has flights or pending debris.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            FlightTracker tracker = getIfPresent(level);
            // A tracker is only ticked while it holds flights or debris, so steps, the debris
            // clock, stops on idle ticks; debris due values are measured in steps, not game ticks.
            if (tracker != null && (!tracker.flights.isEmpty() || !tracker.debris.isEmpty()))
                tracker.tick(level);
        }
    }

    public void tick(ServerLevel level) {
        BallisticModel.Params params = MissileConfig.flightParams();
        steps++;
        List<Flight> arrived = new ArrayList<>();
        // The loop walks a snapshot because remove() and resolve() change the map; the containsKey
        // check skips flights removed earlier in the same tick.
        for (Flight flight : List.copyOf(flights.values())) {
            if (!flights.containsKey(flight.id())) continue;
            Vec3 from = flight.position();
            MissileFlight.Step step = flight.flight().step(params);
            // impact is the model's own end of flight; the ground check below only runs when the
            // model has not ended it.
            Vec3 impact = step.impact() ? flight.position() : null;
            boolean interceptor = flight.kind() == Flight.Kind.INTERCEPTOR;
            boolean satellite = flight.kind() == Flight.Kind.SATELLITE;
            // The ground only claims the flight while it is not rising; an interceptor is
            // also spared for its first ten ticks. A satellite climb never meets the ground.
            if (!satellite && impact == null && !flight.flight().rising(params)
                    && (!interceptor || flight.flight().tick() > 10)) {
                // The ray runs from the position before the step to the one after, so terrain
                // crossed within a single step is still hit.
                impact = groundHit(level, from, flight.position());
            }
            fireStepEvents(level, flight, step, params);
            if (satellite) {
                MissileFlight f = flight.flight();
                if (step.impact()) {
                    insertSatellite(level, flight);
                } else if (f.burnedOut() && !f.guidedCutoff() && f.velocity().y() <= 0) {
                    remove(level, flight);                 // burned out without cutoff and falling
                } else {
                    showPuppet(level, flight);
                }
            } else if (interceptor) {
                // Arrived interceptors are held until every flight has stepped, so a target later
                // in the map is judged at this tick's position, not last tick's.
                if (step.impact()) arrived.add(flight);    // reached the intercept point
                else if (impact != null) remove(level, flight, FlightFxEvent.INTERCEPTOR_MISS,
                        impact, flight.velocity());
                else showPuppet(level, flight);
            } else if (impact != null) {
                // The flight leaves the registry before the warhead detonates, so anything the
                // blast triggers cannot see it as still in flight.
                flights.remove(flight.id());
                FlightEvents.fire(level, flight, FlightFxEvent.IMPACT,
                        flight.flight().stage(), impact, flight.velocity());
                release(level, flight);
                flight.warhead().detonate(level, impact);
            } else {
                // The impact chunk is only forced while the flight is airborne; release() unforces
                // it when the flight ends.
                forceImpactChunk(level, flight, params);
                showPuppet(level, flight);
            }
        }
        // Interceptors are resolved after the loop, once every flight has been stepped.
        for (Flight interceptor : arrived) resolve(level, interceptor, params);
        // Debris whose due step has come lands now.
        for (Debris piece : List.copyOf(debris)) {
            // Debris with a due step after the current one stays queued; pieces are taken from a
            // copy so they can be removed while iterating.
            if (piece.due > steps) continue;
            FlightEvents.fireDebris(level, piece.flight(), FlightFxEvent.DEBRIS_IMPACT,
                    piece.index(), piece.point(), piece.velocity());
            debris.remove(piece);
        }
        FlightFxBroadcaster.tick(level, flights.values());
        // The ledger is marked dirty every tick it runs, because every flight's state has
        // advanced.
        setDirty();
    }

    /**
     * Insertion: a climb that reached its aim under guided cutoff with enough delta-v for the
     * orbit joins the satellite tracker; anything else is simply removed.
     */
    private void insertSatellite(ServerLevel level, Flight flight) {
        Satellite satellite = flight.satellite();
        // All four must hold: a satellite payload, guided cutoff, enough delta-v for the orbit
        // type, and a final position within one block of the aim. A NaN distance also passes the
        // last test.
        boolean orbited = satellite != null && flight.flight().guidedCutoff()
                && OrbitInsertion.reaches(flight.flight().design(), satellite.orbit().type(),
                        OrbitConfig.leoDeltaV, OrbitConfig.geoDeltaV)
                && !(flight.position().distanceTo(flight.aim()) > 1.0);
        if (!orbited) { remove(level, flight); return; }
        // The orbit's epoch becomes the insertion tick.
        Orbit orbit = satellite.orbit();
        // Only the epoch changes; type, anchor, heading, altitude, speed and bounds are copied
        // from the planned orbit.
        Orbit arrived = new Orbit(orbit.type(), orbit.anchorX(), orbit.anchorZ(),
                orbit.heading(), orbit.altitude(), level.getGameTime(),
                orbit.speed(), orbit.bounds());
        SatelliteTracker.get(level).add(level, satellite.withOrbit(arrived));
        NuclearAdvancements.awardMachine(level, flight.origin() != null ? flight.origin()
                        : BlockPos.containing(flight.position()),
                flight.owner() == null ? null : level.getServer().getPlayerList().getPlayer(flight.owner()),
                NuclearEvent.SATELLITE_IN_ORBIT);
        remove(level, flight, FlightFxEvent.ORBIT_INSERTION, flight.position(), flight.velocity());
    }

    private void resolve(ServerLevel level, Flight interceptor, BallisticModel.Params params) {
        Flight.Intercept intercept = interceptor.intercept();
        // An id that is no longer a live flight is tried as a satellite; only if neither matches,
        // or the target is not a missile, or it has already impacted, is the shot a miss.
        Flight target = intercept == null ? null : flights.get(intercept.target());
        if (target == null && intercept != null) {
            SatelliteTracker satellites = SatelliteTracker.getIfPresent(level);
            Satellite satellite = satellites == null ? null : satellites.get(intercept.target());
            if (satellite != null) { resolveSatellite(level, interceptor, satellite, params); return; }
        }
        if (target == null || target.kind() != Flight.Kind.MISSILE || target.flight().impacted()) {
            remove(level, interceptor, FlightFxEvent.INTERCEPTOR_MISS, interceptor.position(),
                    interceptor.velocity());
            return;
        }
        // Closest approach between the interceptor and the target's arc over the ticks around now.
        TargetArc arc = TargetArc.of(target.flight(), params.gravity());
        double closest = Double.POSITIVE_INFINITY;
        if (arc != null) {
            // The distance is sampled one tick before, at and after now, and the smallest miss is
            // kept. After burnout the interceptor follows a pure ballistic arc from its burnout
            // state.
            for (int ahead = -1; ahead <= 1; ahead++) {
                V3 mine = interceptor.flight().burnedOut()
                        ? BallisticModel.position(interceptor.flight().burnoutPosition(),
                                interceptor.flight().burnoutVelocity(),
                                interceptor.flight().tick() - interceptor.flight().burnoutTick() + ahead,
                                params.gravity())
                        : BallisticModel.position(interceptor.flight().position(),
                                interceptor.flight().velocity(), ahead, params.gravity());
                closest = Math.min(closest, mine.distance(arc.at(ahead)));
            }
        }
        // Seeding from the intercept makes the kill roll repeatable for the same intercept; the
        // debris count and scatter draw from the same sequence afterward.
        Random random = new Random(intercept.seed());
        // A kill needs both a pass within the fuse radius and a roll under pk; pk 0 never kills,
        // and pk 1 always kills inside the radius.
        if (closest <= DefenseConfig.fuseRadius && random.nextDouble() < intercept.pk()) {
            Vec3 point = Flight.vec(intercept.point());
            Vec3 last = target.velocity();
            remove(level, target, FlightFxEvent.INTERCEPT, point, last);
            BlockPos launcher = intercept.launcher() != null ? intercept.launcher()
                    : BlockPos.containing(interceptor.position());
            NuclearAdvancements.awardMachine(level, launcher,
                    interceptor.owner() == null ? null : level.getServer().getPlayerList().getPlayer(interceptor.owner()),
                    NuclearEvent.MISSILE_INTERCEPTED);
            BlockPos block = BlockPos.containing(point);
            if (DefenseConfig.killExplosionPower > 0 && !level.isOutsideBuildHeight(block)
                    && level.isLoaded(block)) {
                level.explode(null, point.x, point.y, point.z,
                        (float) DefenseConfig.killExplosionPower, Level.ExplosionInteraction.TNT);
            }
            if (DefenseConfig.debris && arc != null) {
                // Debris falls where the target's arc would have ended: 2 or 3 pieces, each
                // scattered horizontally by a Gaussian with standard deviation 12, at half the
                // target's last velocity.
                V3 where = arc.at(arc.remaining());
                int count = 2 + random.nextInt(2);
                for (int i = 0; i < count; i++) {
                    Vec3 piece = Flight.vec(where).add(random.nextGaussian() * 12.0,
                            0.0, random.nextGaussian() * 12.0);
                    // Each piece is due after at least one step, plus the arc's remaining ticks
                    // rounded up, plus 3 steps per index; with 4.2 remaining, pieces land 5, 8 and
                    // 11 steps from now.
                    long due = steps + Math.max(1L, (long) Math.ceil(arc.remaining())) + i * 3L;
                    debris.add(new Debris(target, due, piece, last.scale(0.5), i));
                }
            }
            remove(level, interceptor);
        } else {
            remove(level, interceptor, FlightFxEvent.INTERCEPTOR_MISS, interceptor.position(),
                    interceptor.velocity());
        }
    }

    /**
     * Shoot a satellite down: the closest approach between the interceptor and the satellite's
     * orbit over a few ticks around now decides the fuse; a kill removes the satellite.
     */
    private void resolveSatellite(ServerLevel level, Flight interceptor, Satellite satellite, BallisticModel.Params params) {
        Flight.Intercept intercept = interceptor.intercept();
        double closest = Double.POSITIVE_INFINITY;
        Vec3 point = Flight.vec(satellite.orbit().position(level.getGameTime()));
        V3 interceptorPos = Flight.v3(interceptor.position());
        // The satellite is sampled from 3 ticks before now to 3 after, in quarter-tick steps,
        // which gives 25 samples.
        for (double ahead = -3.0; ahead <= 3.0; ahead += 0.25) {
            double tick = level.getGameTime() + ahead;
            // Compare against whichever of the wrapped and unwrapped orbit positions is nearer.
            V3 wrapped = satellite.orbit().position(tick);
            // The unwrapped position is taken relative to the interceptor's launch time; whichever
            // of it and the wrapped position lies nearer the interceptor is used.
            V3 unwrapped = satellite.orbit().unwrapped(tick, interceptor.launchedAt());
            V3 body = interceptorPos.distance(unwrapped) < interceptorPos.distance(wrapped)
                    ? unwrapped : wrapped;
            // Vertical tolerance for orbital decay; none for a geostationary orbit.
            boolean geo = satellite.orbit().geostationary();
            double sag = geo ? 0.0
                    : OrbitConfig.leoDecayPerDay / 24000.0 * interceptor.flight().tick() + 1.0;
            double dx = interceptorPos.x() - body.x(), dz = interceptorPos.z() - body.z();
            // Only vertical offset beyond the slack counts toward the miss; horizontal offset
            // always counts in full.
            double dy = Math.max(0.0, Math.abs(interceptorPos.y() - body.y()) - sag);
            double miss = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (miss < closest) { closest = miss; point = Flight.vec(body); }
        }
        Random random = new Random(intercept.seed());
        if (closest <= DefenseConfig.fuseRadius && random.nextDouble() < intercept.pk()) {
            SatelliteTracker.get(level).remove(level, satellite.id(), SatelliteTracker.Removal.DESTROYED);
            BlockPos launcher = intercept.launcher() != null ? intercept.launcher()
                    : BlockPos.containing(interceptor.position());
            NuclearAdvancements.awardMachine(level, launcher,
                    interceptor.owner() == null ? null : level.getServer().getPlayerList().getPlayer(interceptor.owner()),
                    NuclearEvent.SATELLITE_DESTROYED);
            FlightFxBroadcaster.event(level, satellite.id(), FlightFxEvent.SATELLITE_KILLED, 0,
                    point, Flight.vec(satellite.orbit().velocity(level.getGameTime())));
            remove(level, interceptor);
        } else {
            remove(level, interceptor, FlightFxEvent.INTERCEPTOR_MISS, interceptor.position(),
                    interceptor.velocity());
        }
    }

    /** {@link #remove(ServerLevel, Flight)} with an event tailored to how the flight ended. */
    private void remove(ServerLevel level, Flight flight, FlightFxEvent event, Vec3 point, Vec3 velocity) {
        // This has the same guard as the public remove(), but fires the given event and point in
        // place of ABORT.
        if (flights.remove(flight.id()) == null) return;
        FlightEvents.fire(level, flight, event, flight.flight().stage(), point, velocity);
        release(level, flight);
        setDirty();
    }

    /**
     * Translate the model's step outcomes into flight events: staging and burnout for every
     * kind, reentry and terminal phase for missiles only.
     */
    private static void fireStepEvents(ServerLevel level, Flight flight,
                                       MissileFlight.Step step, BallisticModel.Params params) {
        MissileFlight f = flight.flight();
        int stages = f.design().stages().size();
        if (step.stageDropped()) {
            // The stage index has already advanced, so the dropped stage is one less than the
            // current stage. Ignition follows only while fuel remains and another stage is left.
            FlightEvents.fire(level, flight, FlightFxEvent.STAGE_SEPARATION, f.stage() - 1);
            if (!f.burnedOut() && f.stage() < stages) {
                FlightEvents.fire(level, flight, FlightFxEvent.STAGE_IGNITION, f.stage());
            }
        }
        if (step.burnout()) {
            FlightEvents.fire(level, flight, FlightFxEvent.BURNOUT, f.stage());
            if (f.stage() < stages) {
                FlightEvents.fire(level, flight, FlightFxEvent.PAYLOAD_SEPARATION, f.stage());
            }
        }
        // Interceptors and satellites get staging and burnout events only; reentry and terminal
        // tracking are for missiles alone.
        if (flight.kind() != Flight.Kind.MISSILE) return;
        MissileFlight.Phase phase = f.phase(params);
        // Falling means burned out, descending, and at or below the atmosphere top. A missile
        // first seen in that state never fires REENTRY.
        boolean falling = f.burnedOut() && f.velocity().y() < 0 && f.position().y() <= params.atmosphereTop();
        if (flight.lastPhase == null) {
            flight.reentered = falling;         // first observation: flight entry is not a "reentry"
        } else {
            if (falling && !flight.reentered) {
                flight.reentered = true;
                FlightEvents.fire(level, flight, FlightFxEvent.REENTRY, f.stage());
            }
            if (phase == MissileFlight.Phase.TERMINAL && flight.lastPhase != MissileFlight.Phase.TERMINAL) {
                FlightEvents.fire(level, flight, FlightFxEvent.TERMINAL, f.stage());
            }
        }
        flight.lastPhase = phase;
    }

    private static void forceImpactChunk(ServerLevel level, Flight flight, BallisticModel.Params params) {
        // The chunk is forced once per flight, only after burnout and within 40 ticks of impact;
        // forcedChunk holds Long.MIN_VALUE when no chunk is forced.
        if (flight.forcedChunk != Long.MIN_VALUE || !flight.flight().burnedOut()
                || flight.flight().ticksToImpact(params) > FORCE_IMPACT_CHUNK_TICKS) return;
        ChunkPos chunk = new ChunkPos(BlockPos.containing(flight.aim()));
        // A chunk that is already forced is left alone and not recorded, so release() never
        // unforces a chunk this flight did not force.
        if (!level.getForcedChunks().contains(chunk.toLong())) {
            level.setChunkForced(chunk.x, chunk.z, true);
            flight.forcedChunk = chunk.toLong();
        }
    }

    /** The first solid block hit between two positions, or {@code null} if none or not loaded. */
    @Nullable
    private static Vec3 groundHit(ServerLevel level, Vec3 from, Vec3 to) {
        // Falling below the minimum build height counts as an impact at the new position, with no
        // ray cast.
        if (to.y < level.getMinBuildHeight()) return to;   // below the world: impact here
        // A segment entirely above the build limit cannot hit terrain, so the chunk
        // check below must not treat it as blocked.
        if (Math.min(from.y, to.y) >= level.getMaxBuildHeight()) return null;
        // The segment is sampled about every 8 blocks; if any sampled chunk is not loaded, no hit
        // is reported, so unloaded terrain never stops a flight.
        int samples = Math.max(1, Mth.ceil(from.distanceTo(to) / 8.0));
        for (int i = 0; i <= samples; i++) {
            Vec3 at = from.lerp(to, (double) i / samples);
            if (!level.hasChunk(Mth.floor(at.x) >> 4, Mth.floor(at.z) >> 4)) return null;
        }
        // COLLIDER shapes only: blocks without collision are flown through.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : null;
    }

    /**
     * Keep a visible body for the flight while its position is entity-loaded and a player is
     * within the show radius: a rocket contraption for flights carrying readable cargo, a plain
     * missile entity otherwise. Out of sight, the body is discarded.
     */
    private static void showPuppet(ServerLevel level, Flight flight) {
        Vec3 pos = flight.position();
        Entity puppet = flight.puppet == null ? null : level.getEntity(flight.puppet);
        // A position below the world, or one whose chunk has no loaded entities, hides the body;
        // no entity is spawned into an unloaded chunk.
        boolean loaded = pos.y >= level.getMinBuildHeight()
                && level.areEntitiesLoaded(ChunkPos.asLong(BlockPos.containing(pos)));
        boolean seen = loaded && watched(level, pos);
        if (!seen) {
            if (puppet != null) puppet.discard();
            flight.puppet = null;
            return;
        }
        if (flight.cargo() != null && !flight.cargoUnreadable) {
            if (puppet instanceof RocketContraptionEntity wearer) {
                wearer.follow(flight);
                return;
            }
            if (puppet != null) puppet.discard();
            RocketContraptionEntity fresh = RocketContraptionEntity.create(level, flight);
            if (fresh != null) {
                // When adding the entity fails, no puppet id is kept, so the next tick tries
                // again.
                flight.puppet = level.addFreshEntity(fresh) ? fresh.getUUID() : null;
                return;
            }
            // The contraption could not be built from the cargo: fall back to a plain body
            // and stop trying.
            flight.cargoUnreadable = true;
            puppet = null;
        }
        if (puppet instanceof MissileEntity body) {
            body.follow(flight);
            return;
        }
        if (puppet != null) puppet.discard();
        MissileEntity fresh = new MissileEntity(MissileRegistry.MISSILE.get(), level);
        fresh.follow(flight);
        if (level.addFreshEntity(fresh)) flight.puppet = fresh.getUUID();
    }

    /** Whether some player is within the horizontal show radius of {@code pos}. */
    private static boolean watched(ServerLevel level, Vec3 pos) {
        double range = MissileConfig.showDistance;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - pos.x, dz = player.getZ() - pos.z;
            // Distance is compared squared and only horizontally, so altitude never hides a flight
            // from a player.
            if (dx * dx + dz * dz <= range * range) return true;
        }
        return false;
    }

    private static void release(ServerLevel level, Flight flight) {
        // Out of the threat list the moment it leaves the air by any road.
        ThreatRegistry.withdraw(level, flight.id());
        if (flight.puppet != null) {
            Entity e = level.getEntity(flight.puppet);
            if (e != null) e.discard();
            flight.puppet = null;
        }
        if (flight.forcedChunk != Long.MIN_VALUE) {
            ChunkPos chunk = new ChunkPos(flight.forcedChunk);
            level.setChunkForced(chunk.x, chunk.z, false);
            flight.forcedChunk = Long.MIN_VALUE;
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        flights.values().forEach(flight -> list.add(flight.save()));
        tag.put("Flights", list);
        ListTag receipts = new ListTag();
        // Receipts are saved in full so that duplicate launch ids are still refused after a
        // reload.
        launchedIds.forEach(id -> receipts.add(NbtUtils.createUUID(id)));
        tag.put("LaunchedIds", receipts);
        return tag;
    }

    public static FlightTracker load(CompoundTag tag, HolderLookup.Provider registries) {
        FlightTracker tracker = new FlightTracker();
        // Every stored flight also counts as launched, even if its receipt is missing.
        for (Tag receipt : tag.getList("LaunchedIds", Tag.TAG_INT_ARRAY)) {
            tracker.launchedIds.add(NbtUtils.loadUUID(receipt));
        }
        for (Tag t : tag.getList("Flights", Tag.TAG_COMPOUND)) {
            Flight flight = Flight.load((CompoundTag) t);
            tracker.flights.put(flight.id(), flight);
            tracker.launchedIds.add(flight.id());
        }
        return tracker;
    }
}
