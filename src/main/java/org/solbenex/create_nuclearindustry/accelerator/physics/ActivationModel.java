package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Activation inventory driven by dissipated beam loss.
 *
 * <p>The activity relaxes towards a saturation target with a configured half-life:
 *
 * <pre>saturation = saturationPerKw * lossKw</pre>
 */
public final class ActivationModel {
    private ActivationModel() {
    }

    public record Params(double saturationPerKw,
                         double halfLifeTicks,
                         double promptPerKw,
                         double maxStrength,
                         double wasteThreshold,
                         double wastePerItem,
                         int maxLowLevelWaste,
                         double hotThreshold) {
        public static final Params DEFAULT = new Params(
                0.50D, 12_000.0D, 2.00D, 500.0D, 1.0D, 5.0D, 4, 20.0D
        );
    }

    public record Waste(int lowLevel, int intermediateLevel) {
        public static final Waste NONE = new Waste(0, 0);
        public boolean isEmpty() { return lowLevel <= 0 && intermediateLevel <= 0; }
    }

    /**
     * Each tick closes a fixed share k of the gap to the saturation target, so activity reaches
     * halfway in halfLifeTicks. With the default 12000 ticks, k is about 5.8e-5.
     */
    public static double tick(Params p, double activity, double lossKw) {
        double target = saturation(p, lossKw);
        // A half-life under one tick is treated as one tick, which keeps k within (0, 0.5].
        double k = 1.0D - Math.exp(-Math.log(2.0D) / Math.max(1.0D, p.halfLifeTicks()));
        return Math.max(0.0D, activity + (target - activity) * k);
    }

    /** Exact offline decay of the existing inventory. */
    public static double decay(Params p, double activity, long ticks) {
        // Zero or negative elapsed ticks leave the inventory unchanged, apart from clamping
        // negative activity to zero.
        if (ticks <= 0) return Math.max(0.0D, activity);
        return Math.max(0.0D, activity) * Math.pow(0.5D, ticks / Math.max(1.0D, p.halfLifeTicks()));
    }

    /** Saturation activity target for the given loss. */
    public static double saturation(Params p, double lossKw) {
        return p.saturationPerKw() * Math.max(0.0D, lossKw);
    }

    /** Prompt component proportional to the current loss. */
    public static double prompt(Params p, double lossKw) {
        return p.promptPerKw() * Math.max(0.0D, lossKw);
    }

    /** Activity plus the prompt component, capped at maxStrength. */
    public static double strength(Params p, double activity, double lossKw) {
        return Math.min(p.maxStrength(), Math.max(0.0D, activity) + prompt(p, lossKw));
    }

    public static Waste wasteFor(Params p, double activity) {
        // With the defaults, activity 12 gives ceil(12/5)=3 low-level items, and activity 25 gives
        // 4 low-level items (capped) plus 1 intermediate.
        if (activity < p.wasteThreshold()) return Waste.NONE;
        int low = (int) Math.min(
                p.maxLowLevelWaste(),
                Math.max(1.0D, Math.ceil(activity / Math.max(1.0e-9D, p.wastePerItem())))
        );
        int intermediate = activity >= p.hotThreshold() ? 1 : 0;
        return new Waste(low, intermediate);
    }
}
