package org.solbenex.create_nuclearindustry.maintenance.physics;

/**
 * INES classification of core events: the share of damaged fuel and a
 * meltdown decide the level, and any off-site release may raise it.
 * Thresholds: core damage from 5%, releases at 1% (level 5), 10% (level 6)
 * and 50% (level 7) of the fuel inventory.
 */
public final class InesScale {

    /** Not on the INES scale. */
    public static final int NONE = -1;

    /** Fuel damage share from which a core event is level 4. */
    public static final double FUEL_DAMAGE = 0.05;

    /** Released share of the fuel inventory for level 5. */
    public static final double LIMITED_RELEASE = 0.01;

    /** Released share for level 6. */
    public static final double SIGNIFICANT_RELEASE = 0.1;

    /** Released share for level 7. */
    public static final double MAJOR_RELEASE = 0.5;

    private InesScale() {
    }

    /** The level an off-site release alone warrants (or NONE). */
    public static int release(double releasedShare) {
        // Checked from the largest release down, so the highest matching level wins.
        if (releasedShare >= MAJOR_RELEASE) {
            return 7;
        }
        if (releasedShare >= SIGNIFICANT_RELEASE) {
            return 6;
        }
        if (releasedShare >= LIMITED_RELEASE) {
            return 5;
        }
        return NONE;
    }

    /**
     * Classifies a core event: a meltdown is level 5; fuel damage short of
     * a meltdown is level 4; anything less is not on the scale. The release
     * level is used when higher.
     */
    public static int core(double fuelMelted, boolean meltdown, double releasedShare) {
        // A meltdown counts as level 5 whatever the fuel share; the release level replaces it only
        // when higher.
        int structural = meltdown ? 5 : fuelMelted >= FUEL_DAMAGE ? 4 : NONE;
        return Math.max(structural, release(releasedShare));
    }

    /** Whether the level counts as an accident (level 4 and above). */
    public static boolean accident(int ines) {
        // NONE (-1) and levels 0 to 3 are never accidents.
        return ines >= 4;
    }
}
