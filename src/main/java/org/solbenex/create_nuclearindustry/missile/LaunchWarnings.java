package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Retired: kept as a no-op so existing references compile. */
@Deprecated
public final class LaunchWarnings {

    /**
     * Kept public so existing references to the constant still compile.
     */
    public static final int MIN_RADIUS = 128;

    private LaunchWarnings() {
    }

    /** No-op. */
    public static void announce(ServerLevel level, Vec3 aim,
            int threatRadius, int flightTicks) {
    }
}
