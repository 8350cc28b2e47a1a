package org.solbenex.create_nuclearindustry.missile.holo.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.client.ClientSatellites;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Client-side reads of what a {@link HoloTracksPayload.Sat} paints: the live satellite's
 * own {@link Orbit} where the client still knows it, the snapshot extrapolated linearly
 * otherwise.
 */
final class SatelliteViews {

    private SatelliteViews() {}

    /** How far each track forecast reaches, in either direction of flight. */
    static final double TRACK_REACH = 3000;

    /** The satellite's orbit, or null when the client has no satellite with that id. */
    @Nullable
    static Orbit orbit(UUID id) {
        // Linear scan over every client satellite; the first matching id wins.
        for (Satellite satellite : ClientSatellites.all()) {
            if (satellite.id().equals(id)) return satellite.orbit();
        }
        return null;
    }

    /**
     * Where the satellite sits now, as an x/z offset from the centre of {@code centre}:
     * the live {@link Orbit} position when this client has it, else the snapshot
     * extrapolated by {@code since} seconds.
     */
    static double[] offset(HoloTracksPayload.Sat sat, BlockPos centre, double time, double since) {
        Orbit orbit = orbit(sat.id());
        if (orbit != null) {
            V3 at = orbit.position(time);
            // The 0.5 shifts from the block's corner to its middle, so offsets are measured from
            // the centre of the table block.
            return new double[]{at.x() - centre.getX() - 0.5, at.z() - centre.getZ() - 0.5};
        }
        // Snapshot coordinates are taken as already relative to the centre, unlike the orbit
        // branch, which subtracts it.
        return new double[]{sat.x() + sat.vx() * since, sat.z() + sat.vz() * since};
    }

    /**
     * Track forecast as offset segments {@code {x0,z0,x1,z1}}, reaching {@link #TRACK_REACH}
     * blocks in either direction of flight: sampled along the live orbit when there is one,
     * a straight heading line otherwise. Orbit segments that jump too far are dropped.
     *
     * @param since seconds since the snapshot was taken
     */
    static List<double[]> track(HoloTracksPayload.Sat sat, BlockPos centre,
                                double time, double since, int steps) {
        List<double[]> out = new ArrayList<>();
        Orbit orbit = orbit(sat.id());
        // Block-centre origin, matching offset(); the straight-line branch below does not use it.
        double ox = centre.getX() + 0.5, oz = centre.getZ() + 0.5;
        if (orbit != null) {
            // sample the orbit on a time grid sized so the reach is covered at ground speed
            double speed = orbit.groundSpeed();
            // A stationary or near-stationary orbit has no direction to draw, so no segments.
            if (speed <= 1e-6) return out;
            // Example: speed 20 blocks/s, steps 30 gives span 150 s and step 5 s, covering 3000
            // blocks each way.
            double span = TRACK_REACH / speed, step = span / steps;
            // longest segment still accepted before it is treated as a jump
            double longest = speed * step * 1.5 + 1;
            // With even steps, i runs -steps, -steps+2, … steps-2, giving steps segments; an odd
            // steps leaves the last gap uneven.
            for (int i = -steps; i < steps; i += 2) { // every other step: a dashed line
                V3 a = orbit.position(time + step * i);
                V3 b = orbit.position(time + step * (i + 1));
                if (Math.hypot(b.x() - a.x(), b.z() - a.z()) > longest) continue;
                out.add(new double[]{a.x() - ox, a.z() - oz, b.x() - ox, b.z() - oz});
            }
            return out;
        }
        double speed = Math.hypot(sat.vx(), sat.vz());
        if (speed <= 1e-6) return out;
        double ux = sat.vx() / speed, uz = sat.vz() / speed;
        // Extrapolates the snapshot to now so the line passes through the drawn marker.
        double x = sat.x() + sat.vx() * since, z = sat.z() + sat.vz() * since;
        // Example: steps 30 gives 100-block dashes every 200 blocks out to 3000 each way.
        double step = TRACK_REACH / steps;
        for (int i = -steps; i < steps; i += 2) { // every other step: a dashed line
            out.add(new double[]{x + ux * step * i, z + uz * step * i,
                    x + ux * step * (i + 1), z + uz * step * (i + 1)});
        }
        return out;
    }

    /** A finite, sanely-sized footprint radius. */
    static boolean hasFootprint(HoloTracksPayload.Sat sat) {
        // Also rejects NaN and infinity, which would fail the comparisons silently anyway.
        return Float.isFinite(sat.footprint()) && sat.footprint() > 0 && sat.footprint() < 1_000_000;
    }

    /** Ticks as M:SS ("3:17"). */
    static String clock(int ticks) {
        // Negative ticks show as 0:00; 20 ticks per second, so 3940 ticks is 197 s, "3:17".
        int seconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Blocks above y=63. */
    static long altitude(HoloTracksPayload.Sat sat) {
        // Rounded to the nearest block; below y=63 gives a negative value.
        return Math.round(sat.y() - 63.0);
    }
}
