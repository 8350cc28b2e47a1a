package org.solbenex.create_nuclearindustry.fusion.physics;

/**
 * The 0-D physics core of the fusion reactor.
 *
 * <p>Tracks plasma temperature, deuterium, tritium and ash inventories, an ohmic
 * solenoid charge and an instability level. Each tick fuel is burnt through
 * D-T and D-D channels, fusion and auxiliary heating are balanced against
 * conduction and radiation losses, and particles and ash are exhausted.
 * The model has no Minecraft imports.</p>
 *
 * <p><b>Thermal.</b> {@code dT/dt = (P_alpha + P_heat − P_conduction −
 * P_radiation) / C_T}. The conduction term scales with the temperature above
 * ambient and inversely with the energy confinement time.</p>
 */
public final class PlasmaModel {

    /** Temperature of a cold chamber; the floor of the model. */
    public static final double AMBIENT_TEMP = 20.0;
    public static final double BREAKDOWN_TEMP = 300.0;
    public static final double IGNITION_TEMP = 1500.0;
    public static final double HEATING_CUTBACK_TEMP = 4500.0;
    public static final double DANGER_TEMP = 5000.0;
    public static final double MAX_TEMP = 6000.0;
    public static final double PEAK_REACTIVITY_TEMP = 4000.0;
    public static final double STABLE_CONFINEMENT = 0.55;
    public static final double DENSITY_LIMIT = 1.0;
    public static final double DENSITY_WARNING = 0.9;
    public static final double INSTABILITY_WARNING = 60.0;
    public static final double DISRUPTION_INSTABILITY = 100.0;

    /** Fusion thermal power produced per mB of fuel burnt. */
    public static final double POWER_PER_MB = 1000.0;

    /** Fraction of fusion power that always heats the plasma. */
    public static final double PLASMA_HEATING_SHARE = 0.2;

    /** Steam produced per unit of fusion power. */
    public static final double STEAM_PER_MW = 0.8;

    /** Power of a D-D burn relative to a D-T burn of the same amount. */
    public static final double DD_POWER_FACTOR = 0.3;

    /** Tritium made directly per D-D burn, before blanket breeding. */
    public static final double DD_DIRECT_TRITIUM = 0.25;

    /** Upper limit of the tritium breeding ratio. */
    public static final double MAX_TBR = 1.6;

    /** Residual fuel+ash (mB) the model treats as empty. */
    public static final double MIN_INVENTORY = 0.5;

    /** Temperature at which conduction loss has no extra temperature scaling. */
    private static final double CONDUCTION_REFERENCE_TEMP = 3000.0;

    /** Density fraction at which the confinement-time density factor is 1. */
    private static final double REFERENCE_DENSITY_FRACTION = 0.8;

    /** Below this relative density a plasma's heat capacity no longer shrinks. */
    private static final double MIN_HEAT_CAPACITY_SHARE = 0.25;

    /** Particle and ash exhaust time in ticks while terminating. */
    private static final double TERMINATION_TIME = 10.0;

    // ---- calibrated defaults (physics constants overridable via Params) ---------
    /**
     * Plasma tuning values.
     *
     * @param burnRatePerCell   burn per cell per tick at reference density and peak reactivity.
     * @param greenwaldDensity  density limit per cell at full field.
     * @param referenceDensity  per-cell inventory used to normalise density.
     * @param heatCapacity      heat capacity per cell at the reference density.
     * @param confinementTime   energy confinement time in ticks for a major radius of 4.
     * @param particleTime      particle exhaust time in ticks.
     * @param ashTime           ash exhaust time in ticks.
     * @param radiation         radiation loss coefficient.
     * @param ohmicPowerPerCell ohmic heating per cell while the solenoid holds charge.
     * @param ohmicReferenceTemp temperature above which ohmic heating weakens like T^-1.5.
     * @param solenoidPulseTicks ticks of ohmic drive a full solenoid provides.
     * @param solenoidRechargeTicks ticks to recharge the solenoid from empty.
     * @param rfMinDensity       density below which RF does not couple.
     * @param rfFullDensity      density at and above which RF couples fully.
     * @param beamFuelling       fraction of beam deuterium that fuels the plasma.
     * @param densityInstability instability growth per unit of density above the limit.
     */
    public record Params(double burnRatePerCell, double greenwaldDensity, double referenceDensity, double heatCapacity,
                         double confinementTime, double particleTime, double ashTime,
                         double radiation,
                         double ohmicPowerPerCell, double ohmicReferenceTemp,
                         double solenoidPulseTicks, double solenoidRechargeTicks,
                         double rfMinDensity, double rfFullDensity,
                         double beamFuelling, double densityInstability) {
        public static final Params DEFAULT = new Params(
            0.0011, 1.0, 0.7,
                0.0062, 150.0,
                40.0, 100.0,
                0.0008,
                0.08, 400.0,
                600.0, 600.0,
                0.15, 0.35,
                0.25, 40.0);

        public Params withBurnRate(double burnRatePerCell) {
            return new Params(burnRatePerCell, greenwaldDensity, referenceDensity, heatCapacity, confinementTime, particleTime, ashTime, radiation, ohmicPowerPerCell, ohmicReferenceTemp, solenoidPulseTicks, solenoidRechargeTicks, rfMinDensity, rfFullDensity, beamFuelling, densityInstability);
        }
    }

    /**
     * One server tick's external inputs, gathered by the controller.
     *
     * @param volume          plasma chamber cell count.
     * @param majorRadius     major radius of the device.
     * @param coilCoverage    coil coverage (0 none, 1 full).
     * @param field           magnet field fraction.
     * @param blanketFraction blanket coverage; sets the breeding ratio.
     * @param deuteriumFeed   deuterium fed this tick.
     * @param tritiumFeed     tritium fed this tick.
     * @param ohmic           whether ohmic drive is requested.
     * @param beamPower       neutral beam power this tick.
     * @param beamDeuterium   beam deuterium this tick; only part of it fuels the plasma.
     * @param rfPower         RF power available; only the coupled fraction is used.
     * @param coolant         coolant available this tick.
     * @param steamCapacity   room for new steam.
     * @param terminate       shuts down the discharge and flushes the inventory quickly.
     */
    public record Inputs(int volume, int majorRadius, double coilCoverage, double field,
                         double blanketFraction,
                         double deuteriumFeed, double tritiumFeed, boolean ohmic, double beamPower,
                         double beamDeuterium,
                         double rfPower, double coolant, double steamCapacity,
                         boolean terminate) {}

    /** Products and waste of one server tick, consumed by the controller. */
    public record Outputs(double deuteriumBurnt, double tritiumBurnt,
                          double tritiumBred, double steamProduced,
                          double heliumRemoved,
                          double deuteriumRecycled, double tritiumRecycled
    ) {
        public static final Outputs NONE =
                new Outputs(0, 0, 0, 0, 0, 0, 0);
    }

    /** Dominant burn channel, or COLD when nothing burns. */
    public enum Mode { COLD, DT, DD }

    private double temperature = AMBIENT_TEMP;
    private double deuterium;
    private double tritium;
    private double ash;
    private double instability;
    /** Ohmic solenoid charge in [0, 1]; drains while driving ohmic current. */
    private double solenoidFlux = 1.0;

    private double fusionPower;
    private double heatingPower;
    private double ohmicPower;
    private double burnRate;
    private double density;
    private double confinement;
    private double tritiumBreedingRatio;
    private Mode mode = Mode.COLD;

    public static final double ANTIPROTON_IGNITION_DENSITY = 0.05;

    /**
     * Puffs deuterium into the chamber and raises it to at least the breakdown temperature.
     */
    public void breakdown(double deuteriumPuff) {
        deuterium += Math.max(0.0, deuteriumPuff);
        temperature = Math.max(temperature, BREAKDOWN_TEMP);
        instability = 0.0;
    }

    /**
     * Advances the plasma by one server tick.
     */
    public Outputs tick(Params p, Inputs in) {
        final int volume = Math.max(1, in.volume());

        // ---- Fields + coils -------------------------------------
        confine(in.coilCoverage(), in.field());
        // Breeding ratio rises linearly with blanket coverage, reaching MAX_TBR at about 0.427
        // coverage; it has no lower clamp.
        tritiumBreedingRatio = Math.min(MAX_TBR, 1.5 * in.blanketFraction() / 0.4);

        // ---- Fuelling -------------------
        deuterium += Math.max(0.0, in.deuteriumFeed()) + Math.max(0.0, in.beamDeuterium()) * p.beamFuelling();
        tritium += Math.max(0.0, in.tritiumFeed());

        // ---- Inventory and composition --------------------
        final double inventory = deuterium + tritium + ash;
        final double perCell = inventory / volume;
        // Density is measured against the field-dependent limit, so lowering the field raises the
        // density fraction for the same inventory.
        density = perCell / greenwaldLimit(p, in.field());
        final double ashFraction = inventory > 0 ? ash / inventory : 0.0;
        final double relative = perCell / p.referenceDensity();
        final double fuel = deuterium + tritium;
        final double xD = fuel > 0 ? deuterium / fuel : 0.0;
        final double xT = fuel > 0 ? tritium / fuel : 0.0;

        // ---- Burn ------------------------------
        final double fuelDensity = relative * (1 - ashFraction);
        final double potential = hasPlasma()
                ? p.burnRatePerCell() * volume * fuelDensity * fuelDensity * reactivity(temperature) : 0.0;
        // The D-T channel peaks at a 50/50 mix, where 4 * xD * xT is 1, and can never burn more
        // than the scarcer fuel.
        final double dtBurn = Math.min(potential * 4 * xD * xT, Math.min(deuterium, tritium));
        final double ddBurn = Math.max(0.0,
                Math.min(potential * xD * xD * Math.max(0, 1 - 4 * xD * xT), deuterium - dtBurn));
        burnRate = dtBurn + ddBurn;
        fusionPower = dtBurn * POWER_PER_MB + ddBurn * POWER_PER_MB * DD_POWER_FACTOR;
        mode = burnRate <= 0.0 ? Mode.COLD : dtBurn >= ddBurn ? Mode.DT : Mode.DD;
        final double tritiumBred = dtBurn * tritiumBreedingRatio
                + ddBurn * (DD_DIRECT_TRITIUM + DD_DIRECT_TRITIUM * tritiumBreedingRatio);
        final double steamWanted = STEAM_PER_MW * fusionPower * (1 - PLASMA_HEATING_SHARE);
        final double steam = Math.max(0.0,
                Math.min(steamWanted, Math.min(in.coolant(), in.steamCapacity())));
        // With no steam wanted, extraction counts as complete, so no surplus heat is returned to
        // the plasma.
        final double extracted = steamWanted <= 0.0 ? 1.0 : steam / steamWanted;
        // Fusion power that cannot be carried off as steam stays in the plasma.
        final double alphaHeating = fusionPower * (PLASMA_HEATING_SHARE
                + ((1 - PLASMA_HEATING_SHARE) * (1 - extracted)));

        // ---- Ohmic heating ----------------------------------------------
        final boolean plasma = hasPlasma();
        ohmicPower = (plasma && in.ohmic() && solenoidFlux > 0)
                ? p.ohmicPowerPerCell() * volume
                * Math.min(1, Math.pow(p.ohmicReferenceTemp() / Math.max(temperature, 1), 1.5)) : 0.0;
        if (plasma && in.ohmic()) {
            // The solenoid drains whenever ohmic drive is requested with plasma present, even on
            // the tick it reaches zero.
            solenoidFlux = Math.max(0.0, solenoidFlux - 1 / Math.max(1, p.solenoidPulseTicks()));
        }

        // ---- Auxiliary heating ------------------------------------------
        final double cutback = clamp((DANGER_TEMP - temperature) / 500.0, 0.0, 1.0);
        final double auxiliary = (plasma && !in.terminate())
                ? (Math.max(0.0, in.beamPower()) + Math.max(0.0, in.rfPower()) * rfCoupling(p, density))
                * cutback : 0.0;
        heatingPower = ohmicPower + auxiliary;

        // ---- Energy balance -----------
        final double heatCapacity = heatCapacity(p, volume, relative);
        final double tauE = confinementTime(p, in.majorRadius(), confinement, density);
        // Conduction grows with the square root of temperature over 3000, so at 3000 it is plain
        // heat content over confinement time.
        final double conduction = heatCapacity * (temperature - AMBIENT_TEMP) / tauE
                * Math.sqrt(Math.max(temperature, AMBIENT_TEMP) / CONDUCTION_REFERENCE_TEMP);
        final double radiation = plasma
                ? p.radiation() * volume * relative * relative * Math.sqrt(temperature)
                * (1 + 5 * ashFraction) : 0.0;
        // Temperature is advanced with this tick's pre-burn inventory and then kept within
        // AMBIENT_TEMP and MAX_TEMP.
        temperature = clamp(
                temperature + (alphaHeating + heatingPower - conduction - radiation) / heatCapacity,
                AMBIENT_TEMP, MAX_TEMP);

        // ---- Burn-up and exhaust -----------------------------
        final double ashMade = dtBurn + 0.5 * ddBurn;
        deuterium = Math.max(0.0, deuterium - dtBurn - ddBurn);
        tritium = Math.max(0.0, tritium - dtBurn);
        ash += ashMade;

        // Terminating replaces the configured exhaust times with a ten-tick flush.
        final double particleTime = in.terminate() ? TERMINATION_TIME : Math.max(1.0, p.particleTime());
        final double ashTime = in.terminate() ? TERMINATION_TIME : Math.max(1.0, p.ashTime());
        double deuteriumOut = deuterium / particleTime;
        double tritiumOut = tritium / particleTime;
        double ashOut = ash / ashTime;
        deuterium -= deuteriumOut;
        tritium -= tritiumOut;
        ash -= ashOut;
        // Only when terminating is the leftover below MIN_INVENTORY flushed out fully; otherwise a
        // residue may remain.
        if (deuterium + tritium + ash < MIN_INVENTORY && in.terminate()) {
            deuteriumOut += deuterium;
            tritiumOut += tritium;
            ashOut += ash;
            ash = tritium = deuterium = 0.0;
        }
        // Once the inventory falls below MIN_INVENTORY the plasma is gone and the chamber drops
        // straight to ambient.
        if (!hasPlasma()) {
            temperature = AMBIENT_TEMP;
        }

        // ---- Instability growth + mitigation -------------------------------
        if (temperature > DANGER_TEMP) {
            instability += (temperature - DANGER_TEMP) / 100.0;
        } else if (!in.terminate() && temperature >= IGNITION_TEMP
                && confinement < STABLE_CONFINEMENT) {
            instability += (STABLE_CONFINEMENT - confinement) * 4.0;
        } else if (!in.terminate() && hasPlasma() && density > DENSITY_LIMIT) {
            instability += (density - DENSITY_LIMIT) * p.densityInstability();
        } else {
            instability = Math.max(0.0, instability - 0.5);
        }
        // Capped at the disruption level, so isDisrupting becomes true exactly at the cap.
        instability = Math.min(DISRUPTION_INSTABILITY, instability);
        return new Outputs(dtBurn + ddBurn, dtBurn, tritiumBred, steam, ashOut, deuteriumOut, tritiumOut);
    }

    /** Works out the confinement the coils give: their coverage of the torus times the field, at most 1. */
    public void confine(double coilCoverage, double field) {
        confinement = clamp(coilCoverage * field, 0.0, 1.0);
    }

    /**
     * Raises a well-confined, dense enough plasma to above ignition temperature.
     *
     * @return whether the plasma was ignited
     */
    public boolean antiprotonIgnite() {
        if (!hasPlasma() || confinement < STABLE_CONFINEMENT || density < ANTIPROTON_IGNITION_DENSITY) return false;
        // Ignites to 5% above IGNITION_TEMP, keeping any hotter temperature.
        temperature = Math.max(temperature, 1575.0);
        return true;
    }

    /** Recharges the ohmic solenoid by one tick's worth. */
    public void rechargeSolenoid(Params p) {
        solenoidFlux = Math.min(1.0, solenoidFlux + 1 / Math.max(1.0, p.solenoidRechargeTicks()));
    }

    /**
     * Dumps the plasma: clears the inventory and instability and resets the tick results.
     */
    public void quench() {
        temperature = AMBIENT_TEMP;
        deuterium = tritium = ash = 0.0;
        instability = 0.0;
        fusionPower = heatingPower = ohmicPower = burnRate = density = 0.0;
        mode = Mode.COLD;
    }

    /**
     * Relative reactivity at the given temperature, peaking at 1 at
     * {@link #PEAK_REACTIVITY_TEMP} and zero at or below ambient.
     */
    public static double reactivity(double temperature) {
        if (temperature <= AMBIENT_TEMP) return 0.0;
        final double x = temperature / PEAK_REACTIVITY_TEMP;
        // Peaks at 1 when x is 1, giving x^3 * e^(3(1 - x)); at 2000 this is about 0.56.
        return x * x * x * Math.exp(3 * (1 - x));
    }

    /** RF fraction that couples at the given density. If {@code rfFullDensity <=
     * rfMinDensity} coupling is a step (full at and above rfMinDensity, none below). */
    public static double rfCoupling(Params p, double density) {
        if (p.rfFullDensity() <= p.rfMinDensity()) return density >= p.rfMinDensity() ? 1.0 : 0.0;
        return clamp((density - p.rfMinDensity()) / (p.rfFullDensity() - p.rfMinDensity()), 0.0, 1.0);
    }

    /** Density limit per cell at the given field. */
    public static double greenwaldLimit(Params p, double field) {
        // The field is floored at 0.05 so the limit stays positive and density never divides by
        // zero.
        return p.greenwaldDensity() * Math.max(0.05, field);
    }

    /** Energy confinement time in ticks from major radius, confinement and density; at least one tick. */
    public static double confinementTime(Params p, int majorRadius, double confinement, double density) {
        // Density effect is clamped to a quarter to one and a half of the reference, then raised
        // to 0.4.
        final double densityFactor = Math.pow(clamp(density / REFERENCE_DENSITY_FRACTION, 0.25, 1.5), 0.4);
        // Confinement is floored at 0.02 so an uncovered coil still gives a finite, nonzero time.
        return Math.max(1.0,
                p.confinementTime() * Math.pow(Math.max(1, majorRadius) / 4.0, 0.8)
                        * Math.max(0.02, confinement) * densityFactor);
    }

    /** Effective heat capacity at the given relative density, floored at {@link #MIN_HEAT_CAPACITY_SHARE}. */
    private static double heatCapacity(Params p, int volume, double relativeDensity) {
        // The floor keeps heat capacity positive, so the temperature update never divides by zero.
        return p.heatCapacity() * volume * Math.max(MIN_HEAT_CAPACITY_SHARE, relativeDensity);
    }

    /** Per-tick fuel rate that holds the given fraction of the density limit against particle exhaust. */
    public static double fuelRateFor(Params p, int volume, double densityFraction) {
        // Feed equal to the exhaust rate at the target density; at 0.8 of DEFAULT, 100 cells need
        // 2 per tick.
        return densityFraction * p.greenwaldDensity() * volume
                / Math.max(1.0, p.particleTime());
    }

    public enum Outlook { CAN_BURN, UNSTABLE, TOO_COLD }

    /** Simulates a start-up at full field to predict whether the given design and heating can reach a burn. */
    public static Outlook outlook(Params p, int volume, int majorRadius,
                                  double coilCoverage, double heating, double densityFraction) {
        // Coverage is used as the confinement at full field, so below STABLE_CONFINEMENT the run
        // would grow instability.
        if (coilCoverage < STABLE_CONFINEMENT) return Outlook.UNSTABLE;
        PlasmaModel probe = new PlasmaModel();
        probe.breakdown(10.0);
        final double fuel = fuelRateFor(p, volume, densityFraction);
        boolean burned = false;
        // Simulates 2400 ticks with unlimited coolant and steam room, so no heat stays in the
        // plasma for lack of extraction.
        for (int t = 0; t < 6 * 400; t++) {
            probe.tick(p, new Inputs(volume, majorRadius, coilCoverage, 1.0, 0.0,
                    fuel / 2, fuel / 2, true,
                    heating, 0.0, 0.0, 1_000_000_000.0, 1_000_000_000.0, false));
            if (probe.isDisrupting()
                    || (probe.instability > 0 && probe.temperature >= IGNITION_TEMP)) {
                return Outlook.UNSTABLE;
            }
            burned |= probe.temperature >= IGNITION_TEMP && probe.fusionPower > 0;
        }
        return burned ? Outlook.CAN_BURN : Outlook.TOO_COLD;
    }

    // ---- readouts -----------------------------------------------------------
    public boolean hasPlasma() { return deuterium + tritium + ash >= MIN_INVENTORY; }

    public boolean isDisrupting() { return instability >= DISRUPTION_INSTABILITY; }

    /** True while fusion reactions took place in the last tick. */
    public boolean isBurning() { return mode != Mode.COLD; }

    /** Fusion power divided by heating power; infinite when burning without heating. */
    public double gain() {
        // Zero fusion power gives zero gain even when heating is present.
        if (fusionPower <= 0) return 0.0;
        return heatingPower <= 1.0e-6 ? Double.POSITIVE_INFINITY : fusionPower / heatingPower;
    }

    public double ashFraction() {
        final double inventory = deuterium + tritium + ash;
        return inventory > 0 ? ash / inventory : 0.0;
    }

    public double getTemperature() { return temperature; }
    public double getDeuterium() { return deuterium; }
    public double getTritium() { return tritium; }
    public double getAsh() { return ash; }
    public double getInstability() { return instability; }
    public double getSolenoidFlux() { return solenoidFlux; }
    public double getFusionPower() { return fusionPower; }
    public double getHeatingPower() { return heatingPower; }
    public double getOhmicPower() { return ohmicPower; }
    public double getBurnRate() { return burnRate; }
    public double getDensity() { return density; }
    public double getConfinement() { return confinement; }
    public double getTritiumBreedingRatio() { return tritiumBreedingRatio; }
    public Mode getMode() { return mode; }

    /** Restores persisted state, clamping it into safe bounds. */
    public void restore(double temperature, double deuterium, double tritium, double ash,
                        double instability, double solenoidFlux) {
        this.temperature =clamp(temperature, AMBIENT_TEMP, MAX_TEMP);
        this.deuterium = Math.max(0.0, deuterium);
        this.tritium = Math.max(0.0, tritium);
        this.ash = Math.max(0.0, ash);
        // Restored instability stays one below the disruption level, so a reload cannot start
        // already disrupting.
        this.instability = clamp(instability, 0.0, DISRUPTION_INSTABILITY - 1);
        this.solenoidFlux = clamp(solenoidFlux, 0.0, 1.0);
    }

    public void restoreResults(double fusionPower, double heatingPower,
                               double burnRate, double density, double confinement,
                               double tritiumBreedingRatio, Mode mode) {
        this.fusionPower = Math.max(0.0, fusionPower);
        this.heatingPower = Math.max(0.0, heatingPower);
        this.burnRate = Math.max(0.0, burnRate);
        this.density = Math.max(0.0, density);
        this.confinement = clamp(confinement, 0.0, 1.0);
        this.tritiumBreedingRatio = Math.max(0.0, tritiumBreedingRatio);
        // A missing mode is restored as COLD.
        this.mode = mode == null ? Mode.COLD : mode;
    }

    static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

}
