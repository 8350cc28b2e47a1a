package org.solbenex.create_nuclearindustry.fusion.physics;

/**
 * Superconducting magnet-bank model.
 *
 * <p>The bank is cooled with liquid helium towards 4.5 K. Below the
 * superconducting temperature a current can be ramped into it. If cooling
 * cannot hold the temperature and the bank warms past that point while still
 * carrying field, the magnet quenches and the field is dumped.</p>
 *
 * <p>The field is a fraction in [0&#46;0, 1&#46;0].</p>
 */
public final class MagnetModel {

    /** The lowest temperature the cryogenic system can reach. */
    public static final double OPERATING_TEMPERATURE = 4.5;

    /** Above this the bank has left its operating set-point. */
    public static final double READY_TEMPERATURE = 6.0;

    /** Below this the magnet is superconducting and can be energized. */
    public static final double SUPERCONDUCTING_TEMPERATURE = 20.0;

    public static final double AMBIENT_TEMPERATURE = 293.0;

    private double field;
    private double temperature = AMBIENT_TEMPERATURE;

    private double lastHeliumUse;
    private double lastHeliumDemand;

    /**
     * Tuning values of the bank.
     *
     * @param rampPerTick               field change per tick while superconducting
     * @param dumpPerTick               field change per tick while not superconducting
     * @param heliumPerSector           helium per sector at full field
     * @param standbyShare              share of the helium load that is drawn regardless of field
     * @param cooldownHeliumPerSector   extra helium per sector while the bank is above operating temperature
     * @param cooldownTicks             ticks to cool from ambient to operating temperature with full supply
     * @param warmingPerTick            warming per tick when cooling is under-supplied
     * @param idleWarmingRate           fraction per tick an uncooled bank relaxes towards ambient
     * @param superconductingTemperature temperature below which the bank is superconducting
     */
    public record Params(double rampPerTick, double dumpPerTick, double heliumPerSector,
                         double standbyShare,
                         double cooldownHeliumPerSector, double cooldownTicks,
                         double warmingPerTick, double idleWarmingRate,
                         double superconductingTemperature) {
        public static final Params DEFAULT =
                new Params(0.005, 0.02, 0.25, 0.3,
                        0.5, 400.0,
                        0.5, 4.1666666666666665e-05, SUPERCONDUCTING_TEMPERATURE);
    }

    /** A tick's inputs, bundled so the signature does not grow with every knob. */
    public record Inputs(
            /** number of sectors, at least one is assumed */
            int sectors,
            /** demanded field for the coil */
            double fieldTarget,
            /** true when the cryogenic system is running */
            boolean cooling,
            /** true when the controller wants the coil energized */
            boolean energize,
            /** keep the present field */
            boolean holdField,
            /** liquid helium available this tick */
            double liquidHelium) { }

    /**
     * Advances the model by one server tick.
     *
     * @param p            parameters
     * @param in           the tick's inputs
     * @return             the liquid helium consumed from the supplied amount
     */
    public double tick(Params p, Inputs in) {
        // Zero or negative sector counts are treated as one sector, so demand and load never
        // collapse to zero through a bad count.
        final int sectors = Math.max(1, in.sectors());

        // ---- cryogenics ---------------------------------------------------------
        double demand = 0;
        if (in.cooling()) {
            // A bank above operating temperature draws extra helium to cool down;
            // at operating temperature only the standing and field load remain.
            final boolean coolingDown = temperature > OPERATING_TEMPERATURE + 1.0e-6;
            // Load grows with the square of the field: with DEFAULT, 4 sectors at field 0.5 draw 4
            // * 0.25 * (0.3 + 0.7 * 0.25) = 0.475 per tick.
            final double load = sectors * p.heliumPerSector()
                    * (p.standbyShare() + (1.0 - p.standbyShare()) * field * field);
            demand = load + (coolingDown ? sectors * p.cooldownHeliumPerSector() : 0.0);
        }
        // Negative helium is read as none, and use never exceeds demand, so the returned amount is
        // always between zero and what was asked for.
        final double used = Math.min(demand, Math.max(0.0, in.liquidHelium()));
        // Supply ratio in [0, 1]; with no demand it is 0, which only matters while cooling is off
        // and the warming branch is taken instead.
        final double supplied = demand <= 0.0 ? 0.0 : used / demand;
        lastHeliumUse = used;
        lastHeliumDemand = demand;

        if (in.cooling()) {
            // Kelvin per tick needed to go from ambient to operating temperature in cooldownTicks.
            final boolean coolingDown = temperature > OPERATING_TEMPERATURE + 1.0e-6;
            // 288.5 is AMBIENT_TEMPERATURE minus OPERATING_TEMPERATURE; with 400 cooldown ticks
            // the rate is about 0.72 K per fully supplied tick.
            final double coolRate = (288.5) / Math.max(1.0, p.cooldownTicks());
            final double heatLoad = 0.3 + 0.7 * field * field;
            // Only the unsupplied share warms the bank, scaled by field load, so a starved bank at
            // full field warms by the full warmingPerTick each tick.
            temperature += (1.0 - supplied) * p.warmingPerTick() * heatLoad
                    - (coolingDown ? supplied * coolRate : 0.0);
            // Cooling can never push the bank below its operating temperature.
            temperature = Math.max(OPERATING_TEMPERATURE, temperature);
        } else {
            // Without cooling the bank relaxes exponentially towards ambient; with DEFAULT it
            // loses 1/24000 of the gap per tick.
            temperature += (AMBIENT_TEMPERATURE - temperature) * p.idleWarmingRate();
        }
        temperature = Math.min(AMBIENT_TEMPERATURE, temperature);

        // ---- field ramp ---------------------------------------------------------
        double target = (in.energize() && superconducting(p)) ? clamp(in.fieldTarget(), 0, 1) : 0.0;
        if (in.holdField() && in.energize() && superconducting(p)) {
            // Hold keeps a field above the demanded target but never raises it; it applies only
            // while energized and superconducting.
            target = Math.max(target, field);
        }
        // A bank that is not superconducting moves its field at the faster dump rate, which is how
        // a quench empties the field.
        final double rate = superconducting(p) ? p.rampPerTick() : p.dumpPerTick();
        if (field < target) {
            field = Math.min(target, field + rate);
        } else if (field > target) {
            field = Math.max(target, field - rate);
        }
        return used;
    }

    /** True while the bank is below its superconducting temperature. */
    public boolean superconducting(Params p) {
        return temperature < p.superconductingTemperature();
    }

    /** True when the bank has lost superconductivity with field still in it. */
    public boolean quenching(Params p) {
        // Stays true until the dump rate has brought the field to exactly zero.
        return !superconducting(p) && field > 0.0;
    }

    /** True when the bank is at or below the ready temperature. */
    public boolean ready() {
        return temperature <= READY_TEMPERATURE;
    }

    public double getField() {
        return field;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getLastHeliumUse() {
        return lastHeliumUse;
    }

    public double getLastHeliumDemand() {
        return lastHeliumDemand;
    }

    /** Helium use at operating temperature for the given field, for status display. */
    public static double heliumUse(Params p, int sectors, double field) {
        // Same formula as the cooling load in tick, without the cooldown surcharge and without the
        // one-sector floor.
        return sectors * p.heliumPerSector()
                * (p.standbyShare() + (1.0 - p.standbyShare()) * field * field);
    }

    /** Adds heat to the bank; negative amounts are ignored. */
    public void heat(double kelvin) {
        // Heat can only raise the temperature and the result stays within operating and ambient
        // limits.
        temperature = clamp(temperature + Math.max(0.0, kelvin), OPERATING_TEMPERATURE, AMBIENT_TEMPERATURE);
    }

    /** Drops the field to zero at once. */
    public void dropField() {
        field = 0.0;
    }

    /** Restores a coil after unload, clamping all state into safe bounds. */
    public void restore(double field, double temperature) {
        this.field = clamp(field, 0, 1);
        // Clamping to the operating floor keeps restored state in the same range tick can produce.
        this.temperature = clamp(temperature, OPERATING_TEMPERATURE, AMBIENT_TEMPERATURE);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
