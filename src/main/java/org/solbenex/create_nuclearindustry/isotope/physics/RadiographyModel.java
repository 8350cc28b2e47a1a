package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure balance model for the radiography unit: the activity of the installed
 * source sets the exposure time per shot, the penetration depth and the dose
 * taken by the operator.
 *
 * <ul>
 *   <li><b>Exposure.</b> A strong source needs a short exposure, a weak one a long
 *       one, capped at {@code maxExposureTicks}.</li>
 *   <li><b>Penetration.</b> Full penetration at full activity, minus
 *       {@code halfValueBlocks} per halving of activity, at least 1.</li>
 *   <li><b>Operator dose.</b> Scales linearly with activity.</li>
 * </ul>
 *
 * <p>Every tunable lives in a {@link Params} record.
 */
public final class RadiographyModel {

    /**
     * The whole data-shaped model.
     *
     * @param minActivity         usability floor for the installed source
     * @param exposureTicksAtFull exposure time (ticks) at full activity
     * @param maxExposureTicks    the exposure ceiling for a weak source
     * @param fullPenetration     penetration depth at full activity
     * @param halfValueBlocks     penetration lost per halving of activity
     * @param operatorDosePerShot dose an operator takes per shot at full activity
     */
    public record Params(double minActivity, int exposureTicksAtFull, int maxExposureTicks,
                         int fullPenetration, double halfValueBlocks,
                         double operatorDosePerShot) {
        /** Nominal model: 5 % usability floor, a 20-tick exposure at full activity
         *  growing to at most 200 ticks, penetration 8 losing 1 per halving, and a
         *  dose of 2 per shot. */
        public static final Params DEFAULT = new Params(0.05, 20, 200, 8, 1.0, 2.0);
    }

    private RadiographyModel() {}

    /** A source can do work: at/above the floor and above zero. */
    public static boolean usable(Params p, double activity) {
        // The second test keeps a zero floor from accepting a dead source and dividing by zero
        // below.
        return activity >= p.minActivity() && activity > 0.0;
    }

    /**
     * Exposure ticks for one shot with the given source — {@code 0} when it is not
     * usable.
     */
    public static int exposureTicks(Params p, double activity) {
        if (!usable(p, activity)) return 0;
        // With the defaults, activity 0.25 gives 80 ticks, and the 200 cap is reached at 0.1.
        double ticks = Math.ceil(Math.max(1, p.exposureTicksAtFull()) / Math.min(1.0, activity) - 1e-9);
        return (int) Math.max(1.0, Math.min(Math.max(1, p.maxExposureTicks()), ticks));
    }

    /**
     * Penetration depth for this source: {@code fullPenetration} at full activity,
     * {@code halfValueBlocks} less per halving, at least 1; {@code 0} when the
     * source is not usable.
     */
    public static int penetration(Params p, double activity) {
        if (!usable(p, activity)) return 0;
        double depth = p.fullPenetration() + Math.max(0.0, p.halfValueBlocks())
                * Math.log(Math.min(1.0, activity)) / Math.log(2.0);
        // The offset keeps exact depths such as 6.0 computed as 5.9999… from flooring to 5.
        return (int) Math.max(1.0, Math.floor(depth + 1e-9));
    }

    /** The dose an operator takes for one shot with this source
     *  ({@code dosePerShot × min(1, activity)}); {@code 0} when it is not usable. */
    public static double operatorDose(Params p, double activity) {
        return usable(p, activity) ? Math.max(0.0, p.operatorDosePerShot()) * Math.min(1.0, activity) : 0.0;
    }
}
