package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * How much linear speed a blast hands a ship: overpressure times the area the ship
 * presents to the burst, scaled, and capped per block of mass.
 */
public final class ShipImpulseModel {
    /** Speed per unit of (overpressure x exposed area). */
    public static final double PER_KPA_AREA = 0.5;

    /** Cap on the launch speed, applied per block of mass. */
    public static final double MAX_SPEED = 40.0;

    private ShipImpulseModel() {
    }

    /** The impulse given to an assembly of `mass` blocks struck by a blast of
     *  `overpressureKPa`, presenting `exposedArea` (square blocks) to it, multiplied by
     *  `scale`. Zero when any input is not positive; never more than MAX_SPEED per block. */
    public static double impulse(double overpressureKPa, double exposedArea, double mass, double scale) {
        // Any non-positive input gives zero rather than a negative or reversed push, so callers
        // need no sign checks of their own.
        if (overpressureKPa <= 0 || exposedArea <= 0 || mass <= 0 || scale <= 0) return 0;
        // Example: 10 kPa on 6 square blocks at scale 1 gives 10 * 6 * 0.5 = 30 before the cap.
        double force = overpressureKPa * exposedArea * PER_KPA_AREA * scale;
        // The cap grows with mass, so a 2-block ship stops at 80 while a 100-block ship can take
        // up to 4000.
        return Math.min(force, MAX_SPEED * mass);
    }

    /** The silhouette a ship presents to a burst, along the direction it came from: the
     *  projected area of the ship's bounding box onto a plane perpendicular to that
     *  direction. A zero-length direction falls back to the largest face. */
    public static double exposedArea(double sizeX, double sizeY, double sizeZ,
                                     double dirX, double dirY, double dirZ) {
        double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // Below this length the division that follows would blow up, so the largest face stands in
        // for an unknown direction.
        if (length < 1.0e-9) {
            return Math.max(sizeX * sizeY, Math.max(sizeY * sizeZ, sizeX * sizeZ));
        }
        // Each face counts by the share of the direction along its normal. A unit X direction on a
        // 2x3x4 box gives 3 * 4 = 12, the YZ face.
        return (Math.abs(dirX) * sizeY * sizeZ
                + Math.abs(dirY) * sizeX * sizeZ
                + Math.abs(dirZ) * sizeX * sizeY) / length;
    }
}
