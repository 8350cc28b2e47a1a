/*
 * Totals what a tokamak's auxiliaries contribute: pumps add speed, neutral-beam injectors add
 * power and deuterium demand, and RF antennas add power, each with a count. Contributions go
 * through a builder, and build() fixes the running sums into the record. Any call with zero or
 * negative speed or power is ignored entirely, so the counts include only working units.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

/**
 * What a tokamak's auxiliaries provide: vacuum pumps, neutral-beam injectors and RF antennas.
 * The units add up as they are contributed.
 */
public record TokamakSupply(
        double pumpSpeed, int pumpCount,
        double nbiPower, int nbiCount, double nbiDeuteriumDemand,
        double rfPower, int rfCount) {
    /** All-zero supply: no pumps and no heating. */
    public static final TokamakSupply NONE = new TokamakSupply(0, 0, 0, 0, 0, 0, 0);

    /**
     * A new builder starts at zero in every field, so building it untouched gives the same values
     * as NONE.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double pumpSpeed, nbiPower, nbiDeuteriumDemand, rfPower;
        private int pumpCount, nbiCount, rfCount;

        private Builder() {}

        public Builder pump(double speed) {
            // Only positive speed counts a pump, so a stopped pump is not counted.
            if (speed > 0) { pumpSpeed += speed; pumpCount++; }
            return this;
        }

        public Builder neutralBeam(double powerMw, double deuteriumDemand) {
            // A still injector offers nothing: neither power, nor a count, nor deuterium demand.
            if (powerMw > 0) {
                nbiPower += powerMw;
                nbiCount++;
                // Negative demand is raised to zero so one injector cannot cancel another's:
                // demands of 3 and -2 total 3.
                nbiDeuteriumDemand += Math.max(0, deuteriumDemand);
            }
            return this;
        }

        public Builder radioFrequency(double powerMw) {
            // Same rule as the beams: only positive power counts an antenna.
            if (powerMw > 0) { rfPower += powerMw; rfCount++; }
            return this;
        }

        public TokamakSupply build() {
            return new TokamakSupply(pumpSpeed, pumpCount, nbiPower, nbiCount, nbiDeuteriumDemand,
                    rfPower, rfCount);
        }
    }
}
