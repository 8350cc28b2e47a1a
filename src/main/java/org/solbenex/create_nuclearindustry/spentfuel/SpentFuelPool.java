package org.solbenex.create_nuclearindustry.spentfuel;

/**
 * Pure thermal/shielding model of a pool rack, with no blocks and no world.
 *
 * <p><strong>Shielding.</strong> Each water block directly above a rack lets a fraction
 * {@code waterTransmission} of the dose through, so stacking blocks multiplies shielding instead of
 * adding to it.
 *
 * <p><strong>Cooling.</strong> Surplus heat beyond what the pool and its coolers remove is stored
 * until it is enough to boil off a whole layer of water.
 */
public final class SpentFuelPool {

    private SpentFuelPool() {
    }

    /**
     * Combined dose fraction after {@code waterBlocks} of water each attenuating {@code
     * perBlockTransmission}. Clamped to {@code [0,1]}: no amount of water can amplify a dose.
     */
    public static double waterShielding(int waterBlocks, double perBlockTransmission) {
        double perBlock = Math.max(0.0, Math.min(1.0, perBlockTransmission));
        // A non-positive block count gives exponent 0, and so a transmission of 1. Example: 2
        // blocks at 0.15 gives 0.0225.
        return Math.pow(perBlock, Math.max(0, waterBlocks));
    }

    /** Heat removed passively by a pool of this many water blocks. */
    public static double passiveCooling(int waterBlocks, double perBlockRemoval) {
        return Math.max(0, waterBlocks) * perBlockRemoval;
    }

    /** Heat a cooler removes given its shaft speed, in the config's heat units. */
    public static double coolerCapacity(double speed, double minimumSpeed, double ratedSpeed, double ratedCapacity) {
        // A rated speed of zero or below returns 0 instead of dividing by it.
        if (Math.abs(speed) < minimumSpeed || ratedSpeed <= 0.0) {
            return 0.0;
        }
        // Uses the speed's magnitude, so direction does not matter. Capacity is capped at the
        // rated value above rated speed. Example: 32 RPM of a rated 64 and 60 kW gives 30 kW.
        return ratedCapacity * Math.min(1.0, Math.abs(speed) / ratedSpeed);
    }

    /** Energy accumulated toward boiling, given the heat in and out over {@code seconds}. */
    public static double accumulateBoil(double stored, double heatIn, double heatOut, double seconds) {
        // Clamped at 0, so spare cooling never banks negative energy against future surplus.
        return Math.max(0.0, stored + (heatIn - heatOut) * seconds);
    }

    /** Whether the stored energy is enough to boil off a whole layer of {@code waterBlocks} blocks. */
    public static boolean boilsLayer(double stored, int waterBlocks, double energyPerBlock) {
        // An empty pool never boils, so the threshold stays positive.
        return waterBlocks > 0 && stored >= waterBlocks * energyPerBlock;
    }
}
