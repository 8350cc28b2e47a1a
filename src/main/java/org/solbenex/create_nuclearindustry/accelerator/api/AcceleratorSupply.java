/*
 * Totals what the bound peripherals contribute. A Builder adds up RF power, magnet capacity and
 * pump speed, and counts one klystron, supply or pump for each positive contribution. For source
 * drive it keeps only the highest value. build() copies the running totals into the immutable
 * record, and NONE is the all-zero value.
 */
package org.solbenex.create_nuclearindustry.accelerator.api;

/**
 * What an accelerator's peripherals provide: the units add up as they are contributed.
 */
public record AcceleratorSupply(
        double rfPower, double magnetCapacity, double pumpSpeed,
        int klystrons, int supplies, int pumps,
        double sourceDrive) {
    public static final AcceleratorSupply NONE = new AcceleratorSupply(0, 0, 0, 0, 0, 0, 0);

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double rfPower, magnetCapacity, pumpSpeed, sourceDrive;
        private int klystrons, supplies, pumps;

        private Builder() {}

        /**
         * The source's drive, clamped to 0..1; the largest reported drive is kept.
         */
        public Builder source(double drive) {
            // Each drive is clamped to 0..1 before the max is taken. A report of 1.4 therefore
            // counts as 1.0, and a negative report leaves the value unchanged. Later calls can
            // only raise the stored drive.
            this.sourceDrive = Math.max(this.sourceDrive, Math.max(0.0, Math.min(1.0, drive)));
            return this;
        }

        public Builder radioFrequency(double powerMw) {
            // Zero or negative power is ignored entirely: it neither lowers the total nor counts a
            // klystron. For example, 2.5 then 0 gives rfPower 2.5 and klystrons 1. magnets and
            // pump follow the same rule.
            if (powerMw > 0) { rfPower += powerMw; klystrons++; }
            return this;
        }

        public Builder magnets(double capacity) {
            if (capacity > 0) { magnetCapacity += capacity; supplies++; }
            return this;
        }

        public Builder pump(double speed) {
            if (speed > 0) { pumpSpeed += speed; pumps++; }
            return this;
        }

        /**
         * Can be called more than once. Contributions made afterwards keep adding to the same
         * totals.
         */
        public AcceleratorSupply build() {
            return new AcceleratorSupply(rfPower, magnetCapacity, pumpSpeed,
                    klystrons, supplies, pumps, sourceDrive);
        }
    }
}
