package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Times a satellite climb as a missile flight aimed at the insertion point, downrange along the
 * heading at the insertion height, arriving after the total burn plus the free-fall time from
 * that height.
 */
public final class SatelliteClimb {
    private SatelliteClimb() {}

    public static MissileFlight flight(MissileDesign design, V3 start, double heading,
                                       double insertionY, double downrange,
                                       BallisticModel.Params params) {
        // Heading 0 points along +z; the aim sits downrange at the insertion height, not on the
        // ground.
        V3 aim = new V3(start.x() + Math.sin(heading) * downrange, insertionY,
                start.z() + Math.cos(heading) * downrange);
        // Fall time is sqrt(2h/g), with h clamped to at least 1 and g clamped to at least 1e-6 so
        // it stays finite. With h = 200 and g = 0.04 this adds 100 ticks to the burn.
        int arrival = (int) Math.ceil(design.totalBurnTicks() + Math.sqrt(
                2.0 * Math.max(1.0, insertionY - start.y())
                        / Math.max(1.0e-6, params.gravity())));
        return MissileFlight.timed(design, start, aim, V3.ZERO,
                Math.max(1, arrival), params.riseHeight());
    }
}
