package org.solbenex.create_nuclearindustry.accelerator.physics;

public final class TargetStationModel {

    /** Length of one game tick in seconds. */
    public static final double SECONDS_PER_TICK = 0.05D;

    public record Params(double kjPerNanogram) {
        public static final Params DEFAULT = new Params(60_000D);
    }

    private TargetStationModel() {
    }

    /**
     * kW times 0.05 s gives kJ per tick; 1000 kW deposits 50 kJ.
     */
    public static double depositedKj(double beamKw) {
        return Math.max(0D, beamKw) * SECONDS_PER_TICK;
    }

    /** True when the beam energy gives a non-zero antimatter yield. */
    public static boolean produces(AntimatterModel.Params am, double energyGev) {
        return AntimatterModel.yieldFraction(am, energyGev) > 0D;
    }

    public static double perTick(
            Params p,
            AntimatterModel.Params am,
            double energyGev,
            double beamKw
    ) {
        // A non-positive cost per nanogram yields nothing instead of dividing by zero.
        if (p.kjPerNanogram() <= 0D) {
            return 0D;
        }
        // Deposited kJ converted to raw nanograms, then scaled by the energy-dependent yield.
        double nanogramsPerTick = depositedKj(beamKw) / p.kjPerNanogram();
        return AntimatterModel.collected(am, nanogramsPerTick, energyGev);
    }

    public static double perMinute(
            Params p,
            AntimatterModel.Params am,
            double energyGev,
            double beamKw
    ) {
        return perTick(p, am, energyGev, beamKw) * 1200D;
    }

    /** Saturation energy: the threshold scaled by one plus the maximum yield. */
    public static double saturationGev(AntimatterModel.Params am) {
        return Math.max(0D, am.thresholdGev()) * (1D + Math.max(0D, am.maxYield()));
    }

    public static double perMinutePerMw(Params p, AntimatterModel.Params am, double energyGev) {
        return perMinute(p, am, energyGev, 1000D);
    }

    /** Yield against energy at a fixed 1 MW beam, from the producing threshold to one and a half
     * times the saturation energy. Each entry is {@code {gev, antimatterPerMinute}}. */
    public static double[][] yieldCurve(Params p, AntimatterModel.Params am, int samples) {
        int n = Math.max(2, samples);
        double from = Math.max(0D, am.thresholdGev());
        // At least 1 GeV wide so the sample spacing never collapses to zero.
        double to = Math.max(from + 1D, saturationGev(am) * 1.5D);
        double[][] curve = new double[n][2];
        for (int i = 0; i < n; i++) {
            double gev = from + (to - from) * i / (n - 1);
            curve[i][0] = gev;
            curve[i][1] = perMinutePerMw(p, am, gev);
        }
        return curve;
    }

    /** Everything the beam deposits is lost as heat. */
    public static double lossKw(double beamKw) {
        return Math.max(0D, beamKw);
    }
}
