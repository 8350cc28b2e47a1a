/*
 * Turns a well's per-tick rate into whole released units, carrying fractions between calls in a
 * balance kept in 0..1.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.physics;

public final class HeliumWellModel {

    public record Step(double balance, int released) {}

    private HeliumWellModel() {}

    public static double output(double unitsPerTick, double speedFactor) {
        // The negated comparisons also send NaN to zero.
        if (!(unitsPerTick > 0) || !(speedFactor > 0)) {
            return 0;
        }
        return unitsPerTick * Math.min(1, speedFactor);
    }

    public static Step tick(double balance, double perTick, int freeSpace) {
        // balance carries the fractional remainder between ticks
        double b = Double.isFinite(balance) ? Math.max(0, Math.min(1, balance)) : 0;
        if (freeSpace <= 0 || perTick <= 0 || !Double.isFinite(perTick)) {
            return new Step(b, 0);
        }
        b += perTick;
        // For example, balance 0.6 plus 0.7 releases 1 and keeps 0.3. Space limits release, and
        // the stored balance is capped at 1.
        int released = Math.min((int) Math.min(Integer.MAX_VALUE, Math.floor(b)), freeSpace);
        b -= released;
        return new Step(Math.min(1, b), released);
    }

    public static double perMinute(double perTick) {
        return perTick * 20 * 60;
    }
}
