/*
 * RadarNetwork keeps, for each level, the set of radar block entities and a sweep, run at most
 * once per game second, of which missile flights each radar and each early-warning satellite link
 * code can see. It also keeps tracks for every detected flight. Radars register through join and
 * leave. update or refresh runs plot, which rebuilds the seen sets, then creates or measures
 * tracks and expires stale ones. view and networkTracks merge the sets visible to a link code,
 * from peers in range or linked by satellite relay, and return the tracks sorted by arrival.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteServices;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/** Shared server-plane used by every radar controller in a level. */
public final class RadarNetwork {
    static final int LOST_SECONDS = 5;
    /**
     * Keyed weakly by level, and each radar set is backed by a WeakHashMap, so this registry holds
     * neither an unloaded level nor a discarded radar alive.
     */
    private static final Map<Level, Set<RadarBlockEntity>> RADARS =
            new WeakHashMap<>();
    private static final Map<ServerLevel, Plot> PLOTS =
            new WeakHashMap<>();

    /**
     * Per-level sweep state: seen and satelliteSeen are rebuilt on every sweep, while tracks
     * outlive sweeps until plot expires them.
     */
    private static final class Plot {
        /**
         * Starts at Long.MIN_VALUE so the first update call never matches a real game second and
         * always sweeps.
         */
        long second = Long.MIN_VALUE;
        final Map<UUID, RadarTrack> tracks = new LinkedHashMap<>();
        /**
         * Holds an entry for each radar that was operational during the latest sweep, even when
         * its set is empty.
         */
        final Map<RadarBlockEntity, Set<UUID>> seen = new WeakHashMap<>();
        /**
         * Keyed by satellite link code, so every early-warning satellite sharing a code adds to
         * one set.
         */
        final Map<String, Set<UUID>> satelliteSeen = new HashMap<>();
    }

    private RadarNetwork() {
    }

    static void join(RadarBlockEntity radar) {
        // Client-side block entities are never registered, so a sweep only iterates server radars.
        if (radar.getLevel() == null || radar.getLevel().isClientSide)
            return;
        RADARS.computeIfAbsent(radar.getLevel(),
                level -> Collections.newSetFromMap(
                        new WeakHashMap<>())).add(radar);
    }

    static void leave(RadarBlockEntity radar) {
        if (radar.getLevel() == null)
            return;
        Set<RadarBlockEntity> radars =
                RADARS.get(radar.getLevel());
        if (radars != null)
            radars.remove(radar);
    }

    /**
     * Returns a copy so callers can iterate while radars join or leave; an unknown level yields an
     * empty list.
     */
    public static List<RadarBlockEntity> radars(Level level) {
        Set<RadarBlockEntity> radars =
                RADARS.get(level);
        return radars == null ? List.of()
                : new ArrayList<>(radars);
    }

    public static void update(ServerLevel level) {
        Plot plot = PLOTS.computeIfAbsent(level, l -> new Plot());
        // Game time counts ticks, 20 per second: ticks 40 through 59 all give second 2, so only
        // the first call in that span sweeps.
        long second = level.getGameTime() / 20L;
        if (plot.second == second)
            return;
        plot.second = second;
        plot(level, plot);
    }

    /**
     * Sweeps unconditionally and stamps the current second, so an update later in the same second
     * does not sweep again.
     */
    public static void refresh(ServerLevel level) {
        Plot plot = PLOTS.computeIfAbsent(level, l -> new Plot());
        plot.second = level.getGameTime() / 20L;
        plot(level, plot);
    }

    private static void plot(ServerLevel level, Plot plot) {
        // Visibility is recomputed from scratch each sweep; only tracks carry over.
        plot.seen.clear();
        plot.satelliteSeen.clear();
        FlightTracker tracker =
                FlightTracker.getIfPresent(level);
        Collection<Flight> flights =
                tracker == null ? List.of()
                        : tracker.flights();
        BallisticModel.Params params =
                MissileConfig.flightParams();
        long tick = level.getGameTime();
        Set<UUID> detected = new HashSet<>();
        for (RadarBlockEntity radar : radars(level)) {
            // Non-operational radars get no seen entry at all, which is what swept reports on.
            if (!radar.operational())
                continue;
            V3 at = radar.antenna();
            Set<UUID> sees = new HashSet<>();
            for (Flight flight : flights) {
                // Interceptors are never plotted, neither here nor by satellites below.
                if (flight.kind()
                        == Flight.Kind.INTERCEPTOR)
                    continue;
                MissileFlight.Phase phase =
                        flight.flight().phase(params);
                // Reach depends on the radar's speed and on the signature RadarModel gives the
                // flight's current phase.
                double reach =
                        RadarModel.range(
                                MissileConfig.radarBaseRange,
                                radar.getSpeed(),
                                MissileConfig.minimumRpm,
                                RadarModel.signature(phase));
                if (RadarModel.detects(at,
                        Flight.v3(flight.position()),
                        reach,
                        MissileConfig.radarEarthRadius))
                    sees.add(flight.id());
            }
            plot.seen.put(radar, sees);
            detected.addAll(sees);
        }
        SatelliteTracker satellites =
                SatelliteTracker.getIfPresent(level);
        // Satellites count only when they are early-warning and have a complete link code, and
        // they see only non-interceptor flights in boost phase whose ground position their orbit
        // covers at this tick.
        if (satellites != null)
            for (Satellite satellite :
                    satellites.all())
                if (satellite.kind()
                        == SatelliteKind.EARLY_WARNING
                        && LinkCode.complete(
                        satellite.code())) {
                    for (Flight flight : flights) {
                        if (flight.kind()
                                == Flight.Kind.INTERCEPTOR
                                || flight.flight().phase(params)
                                != MissileFlight.Phase.BOOST)
                            continue;
                        Vec3 at = flight.position();
                        if (satellite.orbit().covers(
                                at.x, at.z, tick,
                                MissileConfig.radarEarthRadius)) {
                            plot.satelliteSeen
                                    .computeIfAbsent(
                                            satellite.code(),
                                            code -> new HashSet<>())
                                    .add(flight.id());
                            detected.add(flight.id());
                        }
                    }
                }

        // Every id in detected came from flights, so the lookup below always finds its flight.
        Map<UUID, Flight> byId = new HashMap<>();
        flights.forEach(flight
                -> byId.put(flight.id(), flight));
        for (UUID id : detected) {
            Flight flight = byId.get(id);
            // A new track is seeded with the flight's current position and tick; an existing track
            // keeps its first sighting.
            RadarTrack track =
                    plot.tracks.computeIfAbsent(id,
                            key -> new RadarTrack(key,
                                    Flight.v3(
                                            flight.position()),
                                    tick));
            // Ground level is capped at 63: a first sighting at y 80 gives 63, one at y 40 gives
            // 40.
            double groundY =
                    Math.min(63, track.firstSeen().y());
            track.measure(Flight.v3(flight.position()),
                    Flight.v3(flight.velocity()),
                    flight.flight().phase(params),
                    params.gravity(), groundY,
                    tick);
        }
        // A track is dropped when its flight no longer exists or its last sighting is more than
        // 100 ticks (five seconds) old, so a living but undetected flight keeps its track until
        // then.
        plot.tracks.values().removeIf(track
                -> !byId.containsKey(track.id())
                || tick - track.lastSeenTick() > 100);
    }

    /** Whether the latest sweep took {@code radar} in. */
    static boolean swept(RadarBlockEntity radar) {
        // plot puts a seen entry only for operational radars, so this also tells whether the radar
        // was operational at the last sweep.
        Plot plot = radar.getLevel() instanceof ServerLevel level ? PLOTS.get(level) : null;
        return plot != null && plot.seen.containsKey(radar);
    }

    /**
     * Reads the latest sweep without running one; a client-side or non-operational radar gets an
     * empty list.
     */
    public static List<RadarTrack> view(RadarBlockEntity radar) {
        if (!(radar.getLevel() instanceof ServerLevel level)
                || !radar.operational())
            return List.of();
        Plot plot = PLOTS.get(level);
        if (plot == null)
            return List.of();
        // Satellite sets are matched by this radar's own link code.
        Set<UUID> ids =
                new HashSet<>(plot.satelliteSeen.getOrDefault(
                        radar.code(), Set.of()));
        // The identity check keeps the radar's own sightings even when its code is incomplete and
        // peers would refuse it.
        for (Map.Entry<RadarBlockEntity, Set<UUID>> entry : plot.seen.entrySet())
            if (entry.getKey() == radar
                    || peers(radar, entry.getKey()))
                ids.addAll(entry.getValue());
        List<RadarTrack> tracks = new ArrayList<>();
        // Ids whose track has already expired are skipped.
        for (UUID id : ids) {
            RadarTrack track = plot.tracks.get(id);
            if (track != null)
                tracks.add(track);
        }
        // Soonest arrival first, with designation breaking ties so the order holds steady between
        // sweeps.
        tracks.sort(Comparator
                .comparingInt(RadarTrack::eta)
                .thenComparing(RadarTrack::designation));
        return tracks;
    }

    /**
     * Peers need a complete, equal link code and the same level; a non-positive radarNetworkRange
     * makes every such pair peers.
     */
    public static boolean peers(RadarBlockEntity a,
                                 RadarBlockEntity b) {
        if (!LinkCode.complete(a.code())
                || !a.code().equals(b.code())
                || a.getLevel() != b.getLevel())
            return false;
        double range =
                MissileConfig.radarNetworkRange;
        if (range <= 0.0)
            return true;
        double dx = a.getBlockPos().getX()
                - b.getBlockPos().getX();
        double dz = a.getBlockPos().getZ()
                - b.getBlockPos().getZ();
        // Distance is horizontal only: with range 500, dx 300 and dz 400 give 250000, exactly at
        // the limit, so they link; failing that, a satellite relay for the code between the two
        // positions can still link them.
        return dx * dx + dz * dz <= range * range
                || (a.getLevel() instanceof ServerLevel level
                && SatelliteServices.relays(
                level,
                a.code(),
                a.getBlockPos().getX(),
                a.getBlockPos().getZ(),
                b.getBlockPos().getX(),
                b.getBlockPos().getZ()));
    }

    /**
     * Like view, but centred on any position with a link code rather than on a radar, and it
     * sweeps first if the current second has not been plotted.
     */
    public static List<RadarTrack> networkTracks(
            ServerLevel level, String code, BlockPos near) {
        if (!LinkCode.complete(code))
            return List.of();
        update(level);
        Plot plot = PLOTS.get(level);
        if (plot == null)
            return List.of();
        double range =
                MissileConfig.radarNetworkRange;
        Set<UUID> ids =
                new HashSet<>(plot.satelliteSeen.getOrDefault(
                        code, Set.of()));
        for (Map.Entry<RadarBlockEntity, Set<UUID>> entry : plot.seen.entrySet()) {
            RadarBlockEntity radar = entry.getKey();
            // Removed radars can linger as keys of the weak seen map until collected, so they are
            // excluded here.
            if (radar.isRemoved()
                    || !code.equals(radar.code()))
                continue;
            double dx = radar.getBlockPos().getX()
                    - near.getX();
            double dz = radar.getBlockPos().getZ()
                    - near.getZ();
            if (range <= 0.0
                    || dx * dx + dz * dz <= range * range
                    || SatelliteServices.relays(
                    level, code,
                    near.getX(), near.getZ(),
                    radar.getBlockPos().getX(),
                    radar.getBlockPos().getZ()))
                ids.addAll(entry.getValue());
        }
        List<RadarTrack> tracks = new ArrayList<>();
        for (UUID id : ids) {
            RadarTrack track = plot.tracks.get(id);
            if (track != null)
                tracks.add(track);
        }
        tracks.sort(Comparator
                .comparingInt(RadarTrack::eta)
                .thenComparing(RadarTrack::designation));
        return tracks;
    }

    /**
     * Counts sensors in the latest sweep: each radar that saw the flight plus each satellite code
     * that did, so satellites sharing a code count once.
     */
    public static int watchers(ServerLevel level,
                                UUID flight) {
        Plot plot = PLOTS.get(level);
        if (plot == null)
            return 0;
        int count = 0;
        for (Set<UUID> seen : plot.seen.values())
            if (seen.contains(flight))
                count++;
        for (Set<UUID> seen : plot.satelliteSeen.values())
            if (seen.contains(flight))
                count++;
        return count;
    }

    public static Map<UUID, RadarTrack> tracks(
            ServerLevel level) {
        Plot plot = PLOTS.get(level);
        // The returned map is a read-only view, so callers see later sweeps but cannot change it.
        return plot == null ? Map.of()
                : Collections.unmodifiableMap(plot.tracks);
    }
}
