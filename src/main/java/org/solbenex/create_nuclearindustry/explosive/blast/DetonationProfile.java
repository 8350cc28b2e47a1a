package org.solbenex.create_nuclearindustry.explosive.blast;

import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;

/**
 * Everything one detonation presents to the ground, the air and the player, computed once from the
 * power, the horizontal radius and the burst height.
 *
 * <p>The severe and moderate radii come from the overpressure of {@link BlastWaveModel} for the
 * yield; the crater, by contrast, is a fixed fraction of the horizontal radius.
 */
public record DetonationProfile(
    float power,
    double yieldKg,

    int horizontalRadius,
    float intensity,
    double burstHeight,
    boolean airburst,

    double fireballRadius,
    double craterRadius,
    double craterDepth,
    double rimRadius,
    double rimHeight,
    double ejectaRadius,
    double glassRadius,

    double severeRadius,
    double moderateRadius,
    double thermalRadius,
    double promptRadius,
    double falloutRadius,
    double falloutIntensity
) {
    /**
     * What the world-facing numbers should reflect. Held as a plain tuple rather than read from the
     * config directly so that computing the profile stays a pure function of its inputs.
     */
    public record Settings(
        double kgPerPower,
        double severeKPa,
        double moderateKPa,
        double thermalReach,
        double falloutPerPower,
        double falloutMax
    ) {
        /** The defaults, as one tuple. */
        public static final Settings DEFAULT =
            new Settings(250, 35, 12, 1.6, 0.2, 50);
    }

    /** The smallest fireball any detonation gets. */
    public static final double MIN_FIREBALL = 6;

    /** How much farther a burst in the air carries overpressure than the same burst at the ground. */
    public static final double AIRBURST_REACH = 1.25;

    /** And how much less fallout it leaves. */
    public static final double AIRBURST_FALLOUT = 0.1;

    /** Cap on the moderate zone, as a multiple of the horizontal radius. */
    public static final double MAX_ZONE_REACH = 1.2;

    /**
     * Derives everything from {@code power}, {@code radius} and the burst height.
     *
     * @param burstHeight detonation centre above the ground. Negative = partially buried.
     */
    public static DetonationProfile of(float power, int radius, float intensity, double burstHeight, Settings s) {
        return of(power, radius, intensity, burstHeight, s, Double.POSITIVE_INFINITY);
    }

    /**
     * @param maxCraterRadius upper bound on the crater radius
     *                        ({@code Double.POSITIVE_INFINITY} when nothing constrains it)
     */
    public static DetonationProfile of(float power, int radius, float intensity, double burstHeight, Settings s, double maxCraterRadius) {
        double kg = BlastWaveModel.yieldKgFor(power, s.kgPerPower());

        // Example: radius 100 gives a fireball of 12; radius 40 gives 4.8, which is raised to the
        // minimum of 6.
        double fireball = Math.max(MIN_FIREBALL, 0.12 * radius);
        // The airburst test compares against this fireball, so a larger radius needs a higher
        // burst to count.
        boolean airburst = burstHeight > fireball;

        // A burst above its own fireball is an airburst: no crater, and the overpressure reaches further.
        double airGain = airburst ? AIRBURST_REACH : 1.0;

        double craterRadius = 0;
        if (!airburst) {
            // A buried burst digs 15% wider; a negative maxCraterRadius is clamped to 0, which
            // means no crater.
            craterRadius = Math.min(Math.max(0, maxCraterRadius), 0.30 * radius * (burstHeight < 0 ? 1.15 : 1.0));
        }
        double craterDepth = 0.32 * craterRadius;

        // The severe zone stays within the horizontal radius, the moderate zone within MAX_ZONE_REACH of it.
        double ruinCap = MAX_ZONE_REACH * radius;
        // The overpressure-derived radius may exceed the horizontal radius, but the severe zone
        // may not.
        double severeRadius = Math.min(radius, radiusAt(s.severeKPa(), kg) * airGain);
        // The moderate zone is never smaller than the severe zone, even when the cap would cut it
        // below that.
        double moderateRadius = Math.max(
            severeRadius,
            Math.min(ruinCap, radiusAt(s.moderateKPa(), kg) * airGain)
        );
        double thermalRadius = s.thermalReach() * radius * airGain;

        // An airburst leaves only a fraction of the fallout of a ground burst.
        double falloutIntensity = Math.min(s.falloutMax(), power * s.falloutPerPower()) * (airburst ? AIRBURST_FALLOUT : 1.0);

        return new DetonationProfile(
            power, kg,

            radius, intensity, burstHeight, airburst,

            fireball,

            craterRadius,
            craterDepth,
            1.3 * craterRadius, // the rim reaches past the lip of the hole
            craterRadius > 0 ? Math.max(1, Math.round(0.07 * craterRadius)) : 0,
            2.0 * craterRadius,
            0.8 * craterRadius, // glass inside the lip

            Math.max(severeRadius, craterRadius),
            Math.max(moderateRadius, 1.3 * craterRadius), // at least out to the rim
            thermalRadius,
            0.7 * radius,
            1.5 * radius,
            falloutIntensity
        );
    }

    /** A profile carrying only a crater of the given size: no blast, heat, radiation or fallout. */
    public static DetonationProfile craterOnly(double radius, double depth, float intensity) {
        return new DetonationProfile(
            0f, 0,
            (int) Math.ceil(radius), intensity, 0, false,
            0,
            radius, depth, radius, 0, radius, 0,
            radius, radius, 0, 0, 0, 0
        );
    }

    /** All fields, packed for transport; {@link #decode} reverses it. */
    public double[] encode() {
        // The order here must match decode index for index; 19 entries in all.
        return new double[] {
            power, yieldKg, horizontalRadius, intensity, burstHeight, airburst ? 1 : 0,
            fireballRadius, craterRadius, craterDepth, rimRadius, rimHeight, ejectaRadius, glassRadius,
            severeRadius, moderateRadius, thermalRadius, promptRadius,
            falloutRadius, falloutIntensity
        };
    }

    public static DetonationProfile decode(double[] v) {
        // A wrong length returns null rather than throwing, so callers must handle null.
        if (v.length != 19) return null;
        return new DetonationProfile(
            (float) v[0], v[1], (int) v[2], (float) v[3], v[4], v[5] != 0,
            v[6], v[7], v[8], v[9], v[10], v[11], v[12],
            v[13], v[14], v[15], v[16], v[17], v[18]
        );
    }

    /**
     * This profile with its block-writing zones shrunk to fit within {@code radius}.
     *
     * <p>Rim, ejecta and severe radii are clipped; the moderate and thermal radii are scaled down
     * by the same ratio as the overall reach. Returns {@code this} when it already fits.
     */
    public DetonationProfile withinReach(double radius) {
        double demanded = blockReach(); // the furthest any zone of the profile reaches
        // Also returns unchanged for a profile that reaches nowhere, which avoids dividing by zero
        // below.
        if (demanded <= radius || demanded <= 0) return this;

        double shrink = radius / demanded;
        double severe = Math.min(severeRadius, radius);
        // The moderate zone is kept between the severe zone and the reach limit after scaling.
        double moderate = Math.min(radius, Math.max(severe, moderateRadius * shrink));

        return new DetonationProfile(
            power, yieldKg, horizontalRadius, intensity, burstHeight, airburst,
            fireballRadius,
            craterRadius, craterDepth,
            Math.min(rimRadius, radius), rimHeight,
            Math.min(ejectaRadius, radius),
            glassRadius,
            severe, moderate,
            thermalRadius * shrink, promptRadius, falloutRadius, falloutIntensity
        );
    }

    /** How far out anything in the profile still writes a block. */
    public double blockReach() {
        return Math.max(Math.max(ejectaRadius, rimRadius), Math.max(moderateRadius, thermalRadius));
    }

    /**
     * Horizontal distance at which the peak overpressure has fallen to {@code kPa} (bisection over
     * {@link BlastWaveModel#overpressure}).
     */
    public static double radiusAt(double kPa, double yieldKg) {
        if (yieldKg <= 0 || kPa <= 0) return 0;

        double lo = 0;
        // hi doubles until the pressure there falls to kPa, giving up at 1,000,000 blocks.
        double hi = 1;
        while (BlastWaveModel.overpressure(hi, yieldKg) > kPa && hi < 1_000_000) hi *= 2;

        // Fifty halvings narrow the bracket far below one block for any reachable hi.
        for (int i = 0; i < 50; i++) {
            double mid = (lo + hi) / 2;
            if (BlastWaveModel.overpressure(mid, yieldKg) > kPa) lo = mid;
            else hi = mid;
        }
        return (lo + hi) / 2;
    }
}
