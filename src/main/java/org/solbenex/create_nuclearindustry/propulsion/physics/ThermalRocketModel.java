package org.solbenex.create_nuclearindustry.propulsion.physics;

/**
 * Nuclear thermal rocket: each segment passes a limited flow of propellant, bounded by the
 * hot primary available and the free space on the cold side; thrust scales with the
 * chamber temperature and with the inverse molar mass of the propellant (light reaction
 * mass = high ISP). The nozzle heats toward a target and wears above its limit. Pure math.
 */
public final class ThermalRocketModel {

    public record Params(
            int flowPerSegment,     // mB/tick per segment
            double thrustPerMb,     // thrust units per mB actually flowing
            double primaryTemperature, // primary loop temperature (deg C), reference for the exhaust factor
            double primaryPerMb,    // hot primary consumed per mB
            double chamberDrop,     // chamber cooling at 100% opening
            double nozzleRise,      // nozzle rise (deg C above ambient) at 100%
            double nozzleLimit,     // refractory limit (deg C)
            double nozzleResponse,  // lag toward target per tick (0..1)
            double wearPerTick,     // wear per tick when the nozzle is at twice its limit
            double leakPerMb        // contamination released per mB flowing (raised by wear)
    ) {
        public static final Params DEFAULT = new Params(
                5, 150.0, 320.0, 1.0, 60.0, 1100.0, 1400.0, 0.02, 0.0020, 0.00001);
    }

    public static final double AMBIENT = 20.0;
    public static final int MIN_SEGMENTS = 1;
    public static final int MAX_SEGMENTS = 8;

    private ThermalRocketModel() {}

    /**
     * Propellants: gas molar mass and nozzle heat factor (multiplier on the nozzle rise).
     * Hydrogen is the ISP champion (2 g/mol); steam is the heavy one (18 g/mol).
     */
    public enum Propellant {
        WATER(18.0, 1.45),   // superheated steam: heavy, and heats the nozzle more
        DEUTERIUM(4.0, 1.10),
        HYDROGEN(2.0, 1.00);

        public final double molarMass;
        public final double nozzleHeat;
        Propellant(double molarMass, double nozzleHeat) {
            this.molarMass = molarMass;
            this.nozzleHeat = nozzleHeat;
        }
    }

    /** Total flow of the device. */
    public static int maxFlow(int segments, Params params) {
        // Segment count is clamped to 0..MAX_SEGMENTS; DEFAULT at 8 segments gives 40 mB/tick.
        return Math.max(0, clampSegments(segments)) * Math.max(0, params.flowPerSegment());
    }

    private static int clampSegments(int segments) {
        return Math.max(0, Math.min(MAX_SEGMENTS, segments));
    }

    public record Step(int propellantUsed, int primaryCooled, double chamber, double thrust,
            double nozzle, double wear,
            double contamination /* released this tick */) {
        public boolean failed() {
            return wear >= 1.0;
        }

        /** Fraction of the maximum flow actually flowing. */
        public double share(int segments, Params params) {
            // Dividing by at least 1 keeps a zero-flow device from dividing by zero; share is 0
            // then.
            return (double) propellantUsed / Math.max(1, maxFlow(segments, params));
        }
    }

    /**
     * One server tick. throttle 0..1; propellantAvailable = propellant mB available; primary =
     * hot primary mB available; cold = free mB on the cold side; propellant the chosen
     * propellant (null = zero flow); nozzle in deg C; wear 0..1.
     */
    public static Step tick(double throttle, int segments, Propellant propellant,
                            int propellantAvailable, int primary, int cold, double nozzle, double wear,
                            Params params) {
        double tn = Math.max(0.0, Math.min(1.0, throttle));
        int max = maxFlow(segments, params);
        double response = Math.max(0.0, Math.min(1.0, params.nozzleResponse()));
        // Without a propellant nothing flows, so the nozzle heat factor only matters for cooling
        // back toward ambient.
        double heat = propellant == null ? 1.0 : propellant.nozzleHeat;

        int flow = 0;
        // A worn-out nozzle (wear 1.0) never flows, matching Step.failed().
        if (propellant != null && max > 0 && tn > 0.0 && wear < 1.0) {
            // Example: throttle 0.5 with 5 segments of 5 mB gives round(12.5) = 13 mB demanded.
            int demand = (int) Math.round(tn * max);
            // A tiny floor on primaryPerMb avoids division by zero when the parameter is 0 or
            // negative.
            double perMb = Math.max(0.000_000_001, params.primaryPerMb());
            // Heat flow is limited by the smaller of hot primary and cold-side room, since each mB
            // moves primary from hot to cold.
            int byHeat = (int) Math.floor(Math.min(primary, cold) / perMb);
            flow = Math.max(0, Math.min(demand, Math.min(propellantAvailable, byHeat)));
        }

        double frac = max <= 0 ? 0.0 : (double) flow / max;
        // Rounded up so the primary consumed always covers the flow; with DEFAULT it equals the
        // flow.
        int cooled = (int) Math.ceil(flow * params.primaryPerMb());
        // At full opening with DEFAULT the chamber sits at 320 - 60 = 260 deg C; with no flow it
        // reads ambient.
        double chamber = flow > 0 ? params.primaryTemperature() - params.chamberDrop() * frac : AMBIENT;
        double thrust = flow > 0 ? flow * params.thrustPerMb()
                * exhaustFactor(chamber, propellant, params) : 0.0;

        double target = AMBIENT + frac * params.nozzleRise() * heat;
        double newNozzle = nozzle + (target - nozzle) * response;
        double newWear = Math.min(1.0, wear + wearAt(newNozzle, params));
        // The more it flows and the more worn the nozzle, the more contamination is released.
        double fallout = flow * params.leakPerMb() * (1.0 + 4.0 * Math.max(0.0, Math.min(1.0, wear)));
        return new Step(flow, cooled, chamber, thrust, newNozzle, newWear, fallout);
    }

    /** sqrt of the temperature ratio times the molar mass ratio relative to hydrogen. */
    public static double exhaustFactor(double chamberCelsius, Propellant propellant, Params params) {
        double molar = propellant == null ? Propellant.HYDROGEN.molarMass : propellant.molarMass;
        // Kelvin ratio, so hydrogen at the reference temperature gives factor 1.0 and steam gives
        // sqrt(2/18), about 0.333.
        double ratio = (chamberCelsius + 273.15) / (params.primaryTemperature() + 273.15)
                * (Propellant.HYDROGEN.molarMass / molar);
        return Math.sqrt(Math.max(0.0, ratio));
    }

    public static double wearAt(double temperature, Params params) {
        // A non-positive limit disables wear instead of dividing by zero.
        if (temperature <= params.nozzleLimit() || params.nozzleLimit() <= 0.0) return 0.0;
        return params.wearPerTick() * (temperature - params.nozzleLimit()) / params.nozzleLimit();
    }
}
