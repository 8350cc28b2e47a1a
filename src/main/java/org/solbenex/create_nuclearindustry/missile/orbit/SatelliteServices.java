package org.solbenex.create_nuclearindustry.missile.orbit;

import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;

/**
 * Thin queries over the satellite tracker for the systems that use the
 * constellation.
 */
public final class SatelliteServices {
    private SatelliteServices() {}

    /** Whether a satellite of the given kind and network code is over a point
     * now. */
    public static boolean covered(ServerLevel level, String code, SatelliteKind kind, double x, double z) {
        // An incomplete code never covers, so a blank code cannot match satellites stored under
        // one.
        if (!LinkCode.complete(code)) return false;
        // A level without a tracker has no satellites and is never covered.
        SatelliteTracker tracker = SatelliteTracker.getIfPresent(level);
        if (tracker == null) return false;
        long now = level.getGameTime();
        for (Satellite satellite : tracker.ofCode(code)) {
            // Coverage is checked at the current game tick only, using the radar earth radius to
            // decide the footprint.
            if (satellite.kind() == kind && satellite.orbit().covers(x, z, now, MissileConfig.radarEarthRadius)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one comms satellite of the network is over both points at once. */
    public static boolean relays(ServerLevel level, String code, double ax, double az, double bx, double bz) {
        if (!LinkCode.complete(code)) return false;
        SatelliteTracker tracker = SatelliteTracker.getIfPresent(level);
        if (tracker == null) return false;
        long now = level.getGameTime();
        for (Satellite satellite : tracker.ofCode(code)) {
            if (satellite.kind() != SatelliteKind.COMMS) continue;
            // Both points must be under the same satellite; two separate satellites, each covering
            // one point, do not relay.
            if (satellite.orbit().covers(ax, az, now, MissileConfig.radarEarthRadius)
                    && satellite.orbit().covers(bx, bz, now, MissileConfig.radarEarthRadius)) {
                return true;
            }
        }
        return false;
    }

    /** The spread multiplier for a missile: gpsCepFactor when one comms
     * satellite of its code is over both launch site and target, otherwise 1. */
    public static double gpsFactor(ServerLevel level, String code, double lx, double lz, double tx, double tz) {
        // With the default 0.4, a 50-block spread shrinks to 20 when the relay holds.
        return relays(level, code, lx, lz, tx, tz) ? OrbitConfig.gpsCepFactor : 1.0;
    }
}
