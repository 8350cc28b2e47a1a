/*
 * Turns beam energy into irradiated items, but only when the beam is at or above a minimum energy
 * and below where the target would yield antimatter. tick adds one tick's deposited energy to
 * progress, converts whole multiples of the nominal cost into items, and carries the remainder
 * over; fraction, ticksLeft and perMinute report on the same progress and cost.
 */
package org.solbenex.create_nuclearindustry.accelerator.physics;

public final class TargetIrradiationModel {

    public record Result(int made, double progress) {
    }

    private TargetIrradiationModel() {
    }

    public static boolean irradiates(AntimatterModel.Params am, double energyGev, double minEnergyGev) {
        return energyGev > 0D && energyGev >= minEnergyGev && !TargetStationModel.produces(am, energyGev);
    }

    public static Result tick(
            AntimatterModel.Params am,
            double progressKj,
            double energyGev,
            double powerKw,
            double minEnergyGev,
            double nominalKj,
            int maxItems
    ) {
        double progress = Math.max(0D, progressKj);
        if (maxItems <= 0 || !irradiates(am, energyGev, minEnergyGev)) {
            return new Result(0, progress);
        }
        progress += TargetStationModel.depositedKj(powerKw);
        // Written as a negation so a NaN cost also takes this branch.
        if (!(nominalKj > 0D)) {
            // No energy cost configured: finish the whole batch at once.
            return new Result(maxItems, 0D);
        }
        // Example: progress 250 kJ, cost 100 kJ, five allowed gives two items and 50 kJ left.
        int made = (int) Math.min(maxItems, Math.floor(progress / nominalKj + 1e-9D));
        progress = Math.max(0D, progress - made * nominalKj);
        // Filling the whole batch discards any leftover progress.
        if (made >= maxItems) {
            progress = 0D;
        }
        return new Result(made, progress);
    }

    public static double fraction(double progressKj, double nominalKj) {
        if (!(nominalKj > 0D)) {
            return 1D;
        }
        return Math.max(0D, Math.min(1D, progressKj / nominalKj));
    }

    public static long ticksLeft(double progressKj, double nominalKj, double powerKw) {
        double left = nominalKj - Math.max(0D, progressKj);
        if (left <= 0D) {
            return 0L;
        }
        double perTick = TargetStationModel.depositedKj(powerKw);
        if (!(perTick > 0D)) {
            return Long.MAX_VALUE;
        }
        // The small offset keeps an exact multiple from rounding up an extra tick.
        return (long) Math.ceil(left / perTick - 1e-9D);
    }

    public static double perMinute(double nominalKj, double powerKw) {
        if (!(nominalKj > 0D)) {
            return 0D;
        }
        // 1200 ticks make a minute at 0.05 seconds per tick.
        return TargetStationModel.depositedKj(powerKw) * 1200D / nominalKj;
    }
}
