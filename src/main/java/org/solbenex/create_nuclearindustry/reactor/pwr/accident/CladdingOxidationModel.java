package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

/**
 * Zircaloy cladding metal-water reaction (Zr + 2 H₂O -> ZrO₂ + 2 H₂).
 *
 * <p>Every mole of zirconium burnt yields two moles of hydrogen, and the
 * fraction of the metal consumed is the fraction of the cladding destroyed.
 * The consumption is a one-way ledger (oxide does not return to metal) and
 * refuelling deposits fresh metal back. It is a pure state machine: no ticker,
 * no levels, no fluids — the host computes the temperature and the steam
 * availability and hands them in.</p>
 *
 * <p>The rate grows with the square of the overheat above the threshold,
 * measured in {@link #REFERENCE_SPAN} steps and capped at {@code MAX_SPEEDUP}.</p>
 *
 * <p>Persisted by its host (one double), like {@link VesselIntegrity}.</p>
 */
public final class CladdingOxidationModel {

    /** Temperature span (K) that normalises the overheat above the threshold. */
    public static final double REFERENCE_SPAN = 300.0;

    /** Cap on the speed-up so a runaway stays bounded. */
    private static final double MAX_SPEEDUP = 9.0;

    /** Zircaloy burnt so far, in moles. */
    private double oxidized;

    /** Static inputs of one model step. */
    public record Params(double threshold, double ratePerRod, double zrPerRod, double heatPerMol) {}

    /** Products of one step: hydrogen gas and the heat of the reaction. */
    public record Step(double hydrogen, double heat) {
        public static final Step NONE = new Step(0.0, 0.0);
    }

    /**
     * Advance one step: oxidise as much cladding as the temperature and the
     * available steam allow, and report what that produced.
     *
     * @param rods  fuelled (heat-producing) rods
     * @param steam fraction of a fully steamed core available for the reaction
     */
    public Step step(double coreTemperature, int rods, double steam, Params p) {
        // Below the threshold there is no reaction, and with no rods or no steam the model does
        // nothing, so a cold or dry core leaves the ledger untouched.
        if (rods <= 0 || coreTemperature <= p.threshold() || steam <= 0.0) return Step.NONE;
        // The metal still left is the rods' total zirconium minus what has burnt; it is zero or
        // negative once refuelling has not replaced it.
        double available = rods * p.zrPerRod() - oxidized;
        if (available <= 0.0) return Step.NONE;

        // The overheat in units of REFERENCE_SPAN: 150 K over gives 0.5, so the speed is 0.25; 900
        // K over gives 3, so the speed is 9, the cap.
        double over = (coreTemperature - p.threshold()) / REFERENCE_SPAN;
        double speed = Math.min(MAX_SPEEDUP, over * over);
        // Steam above 1 does not speed the reaction further, and the burn never exceeds the metal
        // left.
        double burned = Math.min(available, rods * p.ratePerRod() * speed * Math.min(1.0, steam));
        oxidized += burned;
        // Two moles of hydrogen per mole of zirconium; the heat is spread over the rods.
        return new Step(burned * 2.0, p.heatPerMol() * burned / rods);
    }

    /** Deposit fresh metal for refuelled assemblies. */
    public void refuel(int assemblies, double zrPerRod) {
        // Each refuelled assembly takes zrPerRod off the ledger; a negative count deposits nothing
        // and the ledger never goes below zero.
        oxidized = Math.max(0.0, oxidized - Math.max(0, assemblies) * zrPerRod);
    }

    /** Fraction of the cladding destroyed, 0 (intact) to 1 (all gone). */
    public double damage(int rods, double zrPerRod) {
        double total = rods * zrPerRod;
        // With no rods there is no cladding to damage, which also avoids dividing by zero.
        return total <= 0.0 ? 0.0 : Math.min(1.0, oxidized / total);
    }

    /** Zircaloy burnt so far, in moles. */
    public double oxidized() { return oxidized; }

    public void restore(double oxidized) {
        // NaN, infinities and negative values from saved data all restore to intact cladding.
        this.oxidized = Double.isFinite(oxidized) ? Math.max(0.0, oxidized) : 0.0;
    }
}
