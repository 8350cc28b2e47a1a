package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Pure beam-line math: no {@code level.*} types.
 *
 * <p>The line is a chain of {@link Stage}s, each passing on a fraction of the
 * current it receives and losing the rest.
 */
public final class BeamModel {

    /**
     * Every tuning constant, as one record built by the caller.
     * {@link #DEFAULT} holds the shipped values.
     */
    public record Params(
            /** Source current at full drive and full gas. */
            double sourceCurrent,
            /** Energy leaving the source, MeV. */
            double sourceEnergy,
            /** Energy one copper cavity adds at full drive, MeV. */
            double copperGain,
            /** Same, for a superconducting cavity. */
            double superconductingGain,
            /** RF power one copper cavity draws. */
            double copperCavityPower,
            /** Same, for a superconducting cavity. */
            double superconductingCavityPower,
            /** Linac elements one quadrupole can focus. */
            double quadSpacing,
            /** Ring cells one quadrupole can focus. */
            double ringCellsPerQuad,
            /** Field of a normal dipole, T. */
            double normalDipoleField,
            /** Field of a superconducting dipole, T. */
            double superconductingDipoleField,
            /** Factor in {@code E_GeV = rigidity · B · radius · dipoleFraction}. */
            double rigidity,
            /** Ring top energy divided by the required injection energy. */
            double injectionRatio,
            /** log10 Pa at or below which the vacuum is perfect. */
            double goodVacuum,
            /** log10 Pa at or above which nothing is transmitted. */
            double badVacuum,
            /** Transmission of a perfectly focused, perfectly evacuated stage. */
            double baseTransmission,
            /** Beam duty of the ring. */
            double ringDuty,
            /** MeV each cavity adds per ramp step, at full drive. */
            double rampPerCavity
    ) {
        /**
         * Positional order must match the record components: 200 is sourceCurrent, 0.05
         * sourceEnergy, and so on down to 25 for rampPerCavity.
         */
        public static final Params DEFAULT = new Params(
                200.0, 0.05, 2.5, 12.0, 0.25, 0.08, 4.0, 8.0, 1.8, 8.0,
                0.3, 100.0, -6.0, -3.0, 0.95, 0.5, 25.0);
    }

    /** One leg of the line: the current it passed on and the current it lost. */
    public record Stage(double current, double lost) {}

    private BeamModel() {}

    /**
     * Fraction of the RF demand the supply covers, 0..1. With no demand the drive
     * is full, unless the demand is negative and nothing is supplied.
     */
    public static double rfDrive(double supplyMw, double demandMw) {
        // A negative demand counts as no demand only when something is supplied; zero demand
        // always gives full drive, even with no supply.
        if (demandMw <= 0) return supplyMw > 0 || demandMw == 0 ? 1.0 : 0.0;
        return clamp(supplyMw / demandMw, 0, 1);
    }

    /** RF power the cavities of the line draw at full drive. */
    public static double rfDemand(Params p, int copperCavities, int superconductingCavities) {
        // Negative counts are floored at zero so a bad count cannot lower the demand below the
        // other cavity kind's share.
        return Math.max(0, copperCavities) * p.copperCavityPower
                + Math.max(0, superconductingCavities) * p.superconductingCavityPower;
    }

    /**
     * 1 at or below {@code goodVacuum}, 0 at or above {@code badVacuum}, linear
     * in between.
     */
    public static double vacuumFactor(Params p, double log10Pa) {
        // A range given backwards or of zero width becomes a hard step at goodVacuum, avoiding
        // division by zero or a negative span.
        if (p.badVacuum <= p.goodVacuum) return log10Pa <= p.goodVacuum ? 1.0 : 0.0;
        // With the defaults, -4.5 log10 Pa gives (-3 - -4.5) / (-3 - -6) = 0.5.
        return clamp((p.badVacuum - log10Pa) / (p.badVacuum - p.goodVacuum), 0, 1);
    }

    /**
     * How well the quadrupoles cover the line's elements, 0..1: the square of
     * the coverage ratio.
     */
    public static double focus(int cavities, int quadrupoles, double cellsPerQuad) {
        if (cavities <= 0) return 1.0;
        // Coverage is capped at 1, so surplus quadrupoles never raise focus past perfect. Example:
        // 2 quads at 4 cells over 16 cavities gives 0.5, and focus 0.25.
        double coverage = clamp(quadrupoles * cellsPerQuad / cavities, 0, 1);
        return coverage * coverage;
    }

    /** Transmission of one stage, 0..1. */
    public static double transmission(Params p, double focus, double vacuumFactor) {
        return clamp(p.baseTransmission * focus * vacuumFactor, 0, 1);
    }

    /** MeV delivered by the linac: source energy plus the cavity gain scaled by drive. */
    public static double linacEnergy(Params p, int copperCavities, int superconductingCavities, double drive) {
        double gain = Math.max(0, copperCavities) * p.copperGain
                + Math.max(0, superconductingCavities) * p.superconductingGain;
        // Drive is clamped, so a supply above demand never adds more than the full cavity gain.
        return p.sourceEnergy + gain * clamp(drive, 0, 1);
    }

    /** Average field of the ring's dipoles, T. Zero without any. */
    public static double dipoleField(Params p, int normalDipoles, int superconductingDipoles) {
        int total = Math.max(0, normalDipoles) + Math.max(0, superconductingDipoles);
        if (total == 0) return 0.0;
        // A mixed ring averages by count: 3 normal at 1.8 T and 1 superconducting at 8 T give (5.4
        // + 8) / 4 = 3.35 T.
        return (Math.max(0, normalDipoles) * p.normalDipoleField
                + Math.max(0, superconductingDipoles) * p.superconductingDipoleField) / total;
    }

    /** GeV the ring can confine: rigidity times field, ring size and usable fraction. */
    public static double ringMaxEnergy(Params p, double dipoleField, int ringCells, double usableCellFraction) {
        // Example with defaults: 0.3 · 8 T · 10 cells · 0.5 = 12 GeV.
        return p.rigidity * Math.max(0, dipoleField) * Math.max(0, ringCells)
                * clamp(usableCellFraction, 0, 1);
    }

    /** Injection energy, MeV, for a ring of the given top energy in GeV. */
    public static double injectionEnergy(Params p, double ringMaxEnergyGev) {
        // The ratio is floored at 1 so injection never asks for more than the ring's top energy;
        // 12 GeV at ratio 100 needs 120 MeV.
        return ringMaxEnergyGev * 1000.0 / Math.max(1.0, p.injectionRatio);
    }

    /** Is the linac at or above the ring's injection energy? */
    public static boolean injectionOk(Params p, double linacEnergyMev, double ringMaxEnergyGev) {
        // The small tolerance lets a linac that lands exactly on the required energy through
        // despite rounding. A ring with no top energy never accepts injection.
        return ringMaxEnergyGev > 0 && linacEnergyMev + 1e-9 >= injectionEnergy(p, ringMaxEnergyGev);
    }

    /** Beam power from its energy in MeV and its current in µA, divided by 1000. */
    public static double beamPower(double energyMev, double currentMicroamps) {
        return Math.max(0, energyMev) * Math.max(0, currentMicroamps) / 1000.0;
    }

    /** Push a current through one stage and account what it lost. */
    public static Stage stage(double current, double transmission) {
        double in = Math.max(0, current);
        double out = in * clamp(transmission, 0, 1);
        // lost is in - out, so passed and lost always sum to the clamped input current.
        return new Stage(out, in - out);
    }

    /** Current out of the source, scaled by drive and ion gas. */
    public static double sourceCurrent(Params p, double drive, double ionGasFactor) {
        return p.sourceCurrent * clamp(drive, 0, 1) * clamp(ionGasFactor, 0, 1);
    }

    /**
     * One ramp step: move {@code energyMev} toward {@code targetMev}, by at most
     * what the cavities add at the given drive, without overshooting.
     */
    public static double ramp(Params p, double energyMev, double targetMev,
            int cavities, double drive) {
        // At least one cavity's worth of step is taken even with none installed, so a ramp still
        // moves at nonzero drive; zero drive freezes it.
        double step = Math.max(1, cavities) * p.rampPerCavity * clamp(drive, 0, 1);
        if (energyMev < targetMev) return Math.min(targetMev, energyMev + step);
        // Also covers energy already equal to target: the max returns the target unchanged.
        return Math.max(targetMev, energyMev - step);
    }

    static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
