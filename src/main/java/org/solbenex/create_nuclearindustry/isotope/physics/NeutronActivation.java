package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure activation model for the neutron-activation unit: targets accumulate
 * neutron <em>fluence</em> ({@code φ = neutronLevel × ticks}) before they emerge
 * radioactive.
 *
 * <p>The activation saturates in fluence:
 *
 * <pre>  activated(φ)  = 1 − e^(−φ / fluenceScale)        // fraction in [0, 1)
 *  requiredφ(α)   = −fluenceScale · ln(1 − α)          // to reach target activity α
 *  timeToα        = requiredφ(α) / neutronLevel</pre>
 */
public final class NeutronActivation {

    /**
     * The whole data-shaped model.
     *
     * @param fluenceScale   fluence at which a target is ~63 % activated; larger ⇒
     *                       needs more fluence
     * @param targetActivity the activated fraction (0..1) a batch must reach to be done
     */
    public record Params(double fluenceScale, double targetActivity) {
        /** Nominal model: a target of 0.8, reached at a fluence of 6 000 000. */
        public static final Params DEFAULT = new Params(6_000_000.0 / Math.log(5.0), 0.8);
    }

    private NeutronActivation() {}

    // --- fluence --------------------------------------------------------------------

    /**
     * The fluence after a further {@code ticks} at the given {@code neutronLevel}
     * — {@code fluence + neutronLevel × ticks}. A non-positive level adds nothing.
     */
    public static double fluenceAfter(double fluence, double neutronLevel, long ticks) {
        // Negative ticks also add nothing, so the fluence never goes down here.
        double add = Math.max(0.0, neutronLevel) * Math.max(0L, ticks);
        return Math.max(0.0, fluence) + add;
    }

    /**
     * The activated fraction in {@code [0, 1)} for {@code fluence} —
     * {@code 1 − e^(−φ / fluenceScale)}.
     */
    public static double activated(Params p, double fluence) {
        // A non-positive scale means instant activation: any fluence at all counts as fully
        // activated.
        if (!(p.fluenceScale() > 0.0)) return fluence > 0.0 ? 1.0 : 0.0;
        return 1.0 - Math.exp(-Math.max(0.0, fluence) / p.fluenceScale());
    }

    /**
     * The fluence a batch needs to reach {@code targetActivity} — the inverse of
     * {@link #activated}, {@code requiredφ = −fluenceScale · ln(1 − targetActivity)}.
     * The target is clamped just below 1 so the requirement stays finite.
     */
    public static double requiredFluence(Params p) {
        double target = Math.max(0.0, Math.min(0.999999, p.targetActivity()));
        // With the default scale 6e6/ln5 and target 0.8, −ln(0.2) = ln5 cancels, so 6 000 000 is
        // required.
        return -Math.max(0.0, p.fluenceScale()) * Math.log(1.0 - target);
    }

    /** Whether {@code fluence} has reached {@link #requiredFluence}. */
    public static boolean done(Params p, double fluence) {
        // Same relative tolerance as the tick count, so a batch timed by ticksLeft reads as done.
        return fluence >= requiredFluence(p) * (1.0 - 1e-9);
    }

    /** Progress in {@code [0, 1]} toward {@link #requiredFluence}. */
    public static double progress(Params p, double fluence) {
        double need = requiredFluence(p);
        // A target of 0 (or a zero scale) needs no fluence, so any batch is already complete.
        if (need <= 0.0) return 1.0;
        return Math.max(0.0, Math.min(1.0, fluence / need));
    }

    // --- timer ------------------------------------------------------------------------

    /**
     * Game ticks left to reach {@code requiredFluence} at {@code neutronLevel} per
     * tick. {@code 0} once the batch is done; {@link Long#MAX_VALUE} when there is
     * no neutron flux.
     */
    public static long ticksLeft(Params p, double fluence, double neutronLevel) {
        double left = requiredFluence(p) - Math.max(0.0, fluence);
        if (left <= 0.0) return 0L;
        if (!(neutronLevel > 0.0)) return Long.MAX_VALUE;
        // Drop float dust so an exact tick count doesn't round up by one.
        return (long) Math.ceil(left / neutronLevel - 1e-9);
    }

    // --- output -----------------------------------------------------------------------

    /**
     * The activity a batch emerges at: {@code activated(fluence) / targetActivity}
     * — 1.0 at {@link #requiredFluence}, above 1 when over-fluenced, below 1 when
     * short. {@code 1.0} when the target is not positive.
     */
    public static double outputActivity(Params p, double fluence) {
        double target = p.targetActivity();
        if (!(target > 0.0)) return 1.0;
        // Activation saturates below 1, so over-fluencing a 0.8 target tops out just under 1.25.
        return activated(p, fluence) / target;
    }

    /**
     * The fluence carried into the next batch: the excess past
     * {@link #requiredFluence} once done, otherwise the whole fluence.
     */
    public static double carry(Params p, double fluence) {
        // Only the excess carries after a finished batch, so a completed batch never counts its
        // fluence twice.
        return done(p, fluence) ? Math.max(0.0, fluence - requiredFluence(p)) : Math.max(0.0, fluence);
    }
}
