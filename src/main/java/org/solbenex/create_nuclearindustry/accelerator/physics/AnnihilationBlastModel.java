package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Blast size and radiation dose from annihilating a mass of antimatter.
 *
 * <p>The blast radius grows with the cube root of the annihilated mass, clamped between a
 * minimum and a maximum; below the fizzle mass there is no detonation.
 */
public final class AnnihilationBlastModel {
    private AnnihilationBlastModel() {
    }

    /** Energy released per nanogram of antimatter annihilated with an equal mass of matter, in kJ. */
    public static final double KJ_PER_NANOGRAM = 179.75103574736355D;

    /** Kilojoules per kilogram of TNT. */
    public static final double KJ_PER_KG_TNT = 4184.0D;

    /** Doses below this are treated as zero. */
    public static final double NEGLIGIBLE_DOSE = 1.0D;

    public record Params(double baseRadius,
                         double radiusPerCbrtNg,
                         double minRadius,
                         double maxRadius,
                         double pulseRadiusFactor,
                         double dosePerNg,
                         double maxCentreDose,
                         double fizzleNg) {
        public static final Params DEFAULT = new Params(
                2.0D, 1.2D, 3.0D, 8.0D, 2.0D, 25.0D, 1_000.0D, 1.0e-4D
        );
    }

    /** Whether {@code ng} reaches the fizzle threshold and detonates. */
    public static boolean explodes(Params p, double ng) {
        // The floor keeps a zero or negative fizzle mass from letting zero or negative amounts
        // detonate.
        return ng >= Math.max(1.0e-12D, p.fizzleNg());
    }

    /** Blast radius for {@code ng} nanograms annihilated. */
    public static double radius(Params p, double ng) {
        if (!explodes(p, ng)) return 0.0D;
        // With the defaults, 1 ng gives 2+1.2*1=3.2 blocks, and 1000 ng gives 2+12=14, clamped to
        // 8.
        double r = p.baseRadius() + p.radiusPerCbrtNg() * Math.cbrt(ng);
        return Math.max(p.minRadius(), Math.min(p.maxRadius(), r));
    }

    /** Radius of the radiation pulse around the blast. */
    public static double pulseRadius(Params p, double ng) {
        return radius(p, ng) * Math.max(0.0D, p.pulseRadiusFactor());
    }

    /** Dose at the centre of the blast, capped at maxCentreDose. */
    public static double centreDose(Params p, double ng) {
        if (!explodes(p, ng)) return 0.0D;
        // With the defaults, 25 dose per ng reaches the 1000 cap at 40 ng.
        return Math.min(p.maxCentreDose(), Math.max(0.0D, p.dosePerNg()) * ng);
    }

    /**
     * Dose at {@code distance} blocks from the blast.
     * Zero past the pulse radius; {@code centreDose * R^2 / (R^2 + d^2)} inside it.
     */
    public static double dose(Params p, double ng, double distance) {
        double pulse = pulseRadius(p, ng);
        double d = Math.max(0.0D, distance);
        // Also returns zero for a fizzle, since the pulse radius is then zero.
        if (pulse <= 0.0 || d > pulse) return 0.0D;
        double r = radius(p, ng);
        // Half the centre dose falls at d = R, where R is the blast radius, not the pulse radius.
        double dose = centreDose(p, ng) * (r * r) / (r * r + d * d);
        // A negligible contribution counts as zero.
        return dose < NEGLIGIBLE_DOSE ? 0.0D : dose;
    }

    /** Annihilation energy, in kJ, for {@code ng} nanograms annihilated. */
    public static double energyKj(double ng) {
        return Math.max(0.0D, ng) * KJ_PER_NANOGRAM;
    }

    /** The same energy expressed as kilograms of trinitrotoluene (TNT). */
    public static double tntKg(double ng) {
        return energyKj(ng) / KJ_PER_KG_TNT;
    }
}
