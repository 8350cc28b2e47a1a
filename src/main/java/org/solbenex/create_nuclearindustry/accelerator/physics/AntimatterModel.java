package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Antiproton yield from a beam above a threshold energy.
 *
 * <p>Above the threshold the yield rises linearly with the excess energy up to a
 * configured ceiling.
 */
public final class AntimatterModel {
    private AntimatterModel() {
    }

    public record Params(double thresholdGev, double maxYield, double collectorEfficiency) {
        public static final Params DEFAULT = new Params(25.0D, 2.0D, 0.80D);
    }

    public static double yieldFraction(Params p, double energyGev) {
        // A non-positive threshold disables the yield instead of dividing by zero.
        if (energyGev <= p.thresholdGev() || p.thresholdGev() <= 0.0D) return 0.0D;
        // With the defaults, 50 GeV yields (50-25)/25 = 1.0, and 75 GeV or more caps at 2.0.
        return Math.min(p.maxYield(), (energyGev - p.thresholdGev()) / p.thresholdGev());
    }

    /** Antiprotons collected from the nominal amount at the given beam energy. */
    public static double collected(Params p, double nominal, double energyGev) {
        return Math.max(0.0D, nominal)
                * yieldFraction(p, energyGev)
                * Math.max(0.0D, Math.min(1.0D, p.collectorEfficiency()));
    }
}
