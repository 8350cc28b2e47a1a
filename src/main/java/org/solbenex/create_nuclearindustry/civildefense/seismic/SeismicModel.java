package org.solbenex.create_nuclearindustry.civildefense.seismic;

/**
 * Pure math for the seismic station.
 *
 * <p>Intensity falls off fast with distance, so a detector does not read 15 for every
 * detonation anywhere in the level.
 */
public final class SeismicModel {

    /** Eight-point compass, starting from north and going clockwise. */
    public static final String[] COMPASS = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};

    private SeismicModel() {
    }

    /**
     * Ground motion felt at a range, on a squared falloff.
     *
     * <p>A larger {@code falloff} lets the motion carry farther.
     */
    public static double groundMotion(double power, double distance, double falloff) {
        if (power <= 0) {
            return 0;
        }
        // The floor on falloff avoids dividing by zero; at distance equal to falloff the motion is
        // half the power.
        double d = Math.max(0, distance) / Math.max(1.0e-6, falloff);
        // E.g. power 100 at twice the falloff gives 100 / (1 + 4) = 20.
        return power / (1.0 + d * d);
    }

    /**
     * Quantise ground motion to the comparator's 0-15 scale.
     *
     * <p>Anything that is felt at all reads at least 1; 0 is reserved for quiet.
     * {@code fullScale} is the ground motion that reads 15.
     */
    public static int comparatorSignal(double groundMotion, double fullScale) {
        if (groundMotion <= 0) {
            return 0;
        }
        // Rounds up so that any felt motion reaches at least 1; e.g. half of full scale gives
        // ceil(7.5) = 8.
        int signal = (int) Math.ceil(groundMotion * 15 / Math.max(1.0e-6, fullScale));
        return Math.max(1, Math.min(15, signal));
    }

    /**
     * Bearing from the detector to the source, as degrees clockwise from north.
     *
     * <p>Minecraft's +X is east and +Z is south, so north is -Z.
     */
    public static double bearing(double dx, double dz) {
        // Passing dx first and -dz second measures clockwise from north: a source due east (dx >
        // 0, dz = 0) gives 90.
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /** Collapse a bearing to an eight-point compass index (0 = N, 2 = E, …). */
    public static int compassPoint(double bearing) {
        // The remainder keeps the sign in Java, so negative bearings are shifted into 0-360.
        double b = bearing % 360;
        if (b < 0) {
            b += 360;
        }
        // Each point covers 45 degrees centred on it; the final % 8 sends 337.5-360 back to north,
        // e.g. 350 rounds to 8 then 0.
        return (int) Math.round(b / 45.0) % 8;
    }
}
