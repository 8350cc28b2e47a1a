package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

/**
 * Homogeneous physics model of the containment atmosphere.
 *
 * The vessel is treated as a single well-mixed volume of ideal gas (PV=nRT),
 * starting as air (79% inert / 21% O₂ at atmospheric pressure). Each tick we
 * account for these phenomena:
 *
 *  • condensation — steam above the dew point rains out at a rate proportional
 *    to the wall area exposed;
 *  • wall cooling — the mixture relaxes toward ambient temperature;
 *  • hydrogen recombiners — a PAR model: catalysts drain H₂ and O₂
 *    stoichiometrically (2:1) as long as there is something to burn;
 *  • venting — above atmospheric pressure, the mixture is vented toward the
 *    atmosphere and the airborne fission products with it;
 *  • deposition and in-leakage of air below atmospheric pressure.
 *
 * <p>Concentrations are molar fractions referenced to the whole mixture,
 * steam included.
 */
public final class ContainmentModel {

    public static final double R = 8.314;                 // J/(mol·K)
    public static final double ATMOSPHERE = 1.01325;       // bar
    public static final double WALL_TEMPERATURE = 293.15;  // K
    public static final double LOWER_FLAMMABILITY = 0.04;  // H₂ fraction
    public static final double CERTAIN_IGNITION = 0.08;
    public static final double STEAM_INERTING = 0.55;      // beyond this, won't burn
    public static final double MIN_OXYGEN = 0.05;

    /** Hydrogen fraction above which the recombiners work. */
    public static final double RECOMBINER_START = 0.005; // 0.5% H₂
    private static final double WALL_STEAM_PRESSURE = 0.023; // bar (≈ 20 °C)
    private static final double OXYGEN_IN_AIR = 0.21;   // molar fraction
    /** Only this share of the recombination heat reaches the gas. */
    private static final double RECOMBINER_HEAT_SHARE = 0.10;
    /** Glands are not perfect air-tight joints: the further the vessel is below
     *  atmospheric pressure, the more air seeps in through them. */
    private static final double IN_LEAKAGE = 0.002;
    /** Hard ceiling for the gas temperature, K. */
    private static final double MAX_TEMPERATURE = 3000.0;

    /** Rate constants, one set per tick. */
    public record Params(double condensation, double cooling, double recombinerRate,
                         double ventFlow, double deposition) {}

    /** Outcome of a tick: activity vented, H₂ recombined and steam condensed. */
    public record Tick(double ventedActivity, double recombined, double condensed) {}

    private double volume = 1.0;   // m³
    private double wallArea;       // m² of the vessel exposed to the gas

    /** Mixture held by the model (moles). */
    private double inert;
    private double oxygen;
    private double steam;
    private double hydrogen;

    private double temperature = WALL_TEMPERATURE; // K
    private double activity;   // suspended fission products

    /**
     * Gas model for a containment of the given free volume and wall area,
     * starting as dry air at atmospheric pressure and ambient temperature.
     */
    public static ContainmentModel atmospheric(double volume, double wallArea) {
        ContainmentModel model = new ContainmentModel();
        model.reset(volume, wallArea);
        return model;
    }

    /**
     * Set the enclosure dimensions and wipe the gas back to atmospheric air.
     */
    public void reset(double volume, double wallArea) {
        this.volume = Math.max(1.0, volume);
        this.wallArea = Math.max(0.0, wallArea);
        // Ideal gas moles at 1 atm and 293.15 K: n = PV/RT with bar converted to Pa, about 41.6
        // mol per cubic metre.
        double air = ATMOSPHERE * 100_000.0 * this.volume / (R * WALL_TEMPERATURE);
        // Air is split 79% inert and 21% oxygen, so the fresh mixture has no steam or hydrogen.
        this.inert = air * 0.79;
        this.oxygen = air * OXYGEN_IN_AIR;
        this.steam = 0.0;
        this.hydrogen = 0.0;
        this.temperature = WALL_TEMPERATURE;
        this.activity = 0.0;
    }

    /** Change the enclosure dimensions while keeping the gas. */
    public void resize(double volume, double wallArea) {
        // Moles are kept, so shrinking the volume raises the pressure and growing it lowers the
        // pressure.
        this.volume = Math.max(1.0, volume);
        this.wallArea = Math.max(0.0, wallArea);
    }

    public void addSteam(double moles, double temperatureK) {
        // Zero, negative, NaN or infinite amounts are ignored, leaving both moles and temperature
        // untouched.
        if (moles <= 0 || !Double.isFinite(moles)) return;
        // Mixing must run before the moles are added, because mix() weighs the old temperature by
        // the old total.
        mix(moles, temperatureK);
        steam += moles;
    }

    public void addHydrogen(double moles, double temperatureK) {
        if (moles <= 0 || !Double.isFinite(moles)) return;
        mix(moles, temperatureK);
        hydrogen += moles;
    }

    public void addActivity(double amount) {
        if (amount > 0 && Double.isFinite(amount)) activity += amount;
    }

    /** Incorporate incoming moles as a mole-weighted temperature mixture. */
    private void mix(double moles, double temperatureK) {
        double total = totalMoles();
        // A non-finite incoming temperature counts as the current one; a finite one is floored at
        // 1 K.
        double t = Double.isFinite(temperatureK) ? Math.max(1.0, temperatureK) : temperature;
        // Mole-weighted mean, e.g. 100 mol at 300 K plus 100 mol at 500 K gives 400 K, capped at
        // MAX_TEMPERATURE.
        temperature = Math.min(MAX_TEMPERATURE, (total * temperature + moles * t) / (total + moles));
    }

    /**
     * One second of the slow processes. {@code recombiners} is the number of
     * working recombiners; {@code openVents} the number of open vents.
     */
    public Tick tick(int recombiners, int openVents, Params p) {
        double condensed = 0;
        double steamPressure = partialPressure(steam);

        // Condensation — Dalton's law: only steam above the saturation
        // pressure at the wall (2300 Pa) precipitates.
        if (steamPressure > WALL_STEAM_PRESSURE) {
            // Moles of steam the volume holds at the 2300 Pa wall saturation pressure;
            // condensation never takes steam below this.
            double saturated = 2300.0 * volume / (R * temperature);
            // The rate is limited both by the excess over saturation and by wall area times the
            // pressure difference.
            condensed = Math.min(Math.max(0, steam - saturated), p.condensation() * wallArea * (steamPressure - WALL_STEAM_PRESSURE));
            steam -= condensed;
        }

        // Cooling toward ambient, proportional to the area exchanging heat.
        double coolShare = Math.min(1.0, p.cooling() * wallArea / volume);
        // coolShare is clamped to 1, so one tick can at most reach ambient and never overshoot it.
        temperature += (WALL_TEMPERATURE - temperature) * coolShare;

        // Recombiners: 2 H₂ + O₂ → 2 H₂O per catalyst, while H₂ is above ~0.5% and there is oxygen.
        double recombined = 0;
        double fraction = hydrogenFraction();
        if (recombiners > 0 && fraction > RECOMBINER_START && oxygen > 0) {
            // Capped by the available hydrogen and by twice the oxygen (2:1), and it scales with
            // the H₂ fraction.
            recombined = Math.min(Math.min(hydrogen, 2.0 * oxygen), recombiners * p.recombinerRate() * fraction);
            hydrogen -= recombined;
            oxygen -= recombined / 2.0;
            steam += recombined;
            // Recombination is exothermic; only a small share warms the gas.
            temperature = Math.min(MAX_TEMPERATURE, temperature + RECOMBINER_HEAT_SHARE * recombined * ContainmentModel.BURN_HEAT / (Math.max(1, totalMoles()) * ContainmentModel.CV));
        }

        // Venting: release toward atmospheric, carrying the activity too.
        double ventedActivity = 0;
        // Pressure is read after condensation, cooling and recombination, so venting sees this
        // tick's state.
        double pressure = pressure();
        if (openVents > 0 && pressure > ATMOSPHERE) {
            // Each tick vents at most half the gas.
            double share = Math.min(0.5, openVents * p.ventFlow() * (pressure - ATMOSPHERE));
            // Venting only down to atmospheric: keeping ATMOSPHERE/p of the gas leaves exactly 1
            // atm at this temperature.
            share = Math.min(share, 1.0 - ATMOSPHERE / pressure); // never eject more than the excess
            // Every component is scaled by the same share, so the composition stays unchanged.
            inert *= 1 - share;
            oxygen *= 1 - share;
            steam *= 1 - share;
            hydrogen *= 1 - share;
            ventedActivity = activity * share;
            activity -= ventedActivity;
        }

        // Deposition: part of the suspended fission products settles out.
        activity *= 1.0 - Math.max(0.0, Math.min(1.0, p.deposition()));

        // The glands leak too: below atmospheric, ambient air seeps in.
        double pressureAfterVent = pressure();
        // Pressure is read again after venting; the in-leak grows with how far the vessel sits
        // below atmospheric.
        if (pressureAfterVent < ATMOSPHERE) {
            // Moles of air equal to IN_LEAKAGE times the pressure deficit, taken at the current
            // gas temperature.
            double air = (ATMOSPHERE - pressureAfterVent) * IN_LEAKAGE * 100_000 * volume / (R * temperature);
            // Mixing happens before the moles are added, as in addSteam.
            mix(air, WALL_TEMPERATURE);
            inert += air * 0.79;
            oxygen += air * OXYGEN_IN_AIR;
        }
        return new Tick(ventedActivity, recombined, condensed);
    }

    /** Is the mixture flammable? Above the flammability limit, below the
     *  steam inerting limit, and with enough oxygen. */
    public boolean flammable() {
        // All three fractions are taken against the total, steam included.
        return hydrogenFraction() >= LOWER_FLAMMABILITY
                && steamFraction() < STEAM_INERTING
                && oxygenFraction() >= MIN_OXYGEN;
    }

    /** Chance per second that the mixture ignites. Rich mixtures always do. */
    public static double ignitionChance(double hydrogenFraction, double chancePerSecond) {
        // Below 4% H₂ there is no ignition; from 8% ignition is certain; in between the chance is
        // the given one, clamped to 0..1.
        if (hydrogenFraction < LOWER_FLAMMABILITY) return 0.0;
        if (hydrogenFraction >= CERTAIN_IGNITION) return 1.0;
        return Math.max(0, Math.min(1, chancePerSecond));
    }

    /** Heat released by burning H₂: 242 kJ per mole, written straight into the gas. */
    public static final double BURN_HEAT = 242_000.0;
    /** Molar heat capacity of the mixture, J/(mol·K). */
    public static final double CV = 22.0;

    /** Burn every mole of H₂ the oxygen can cover (2:1). Returns the pressure
     *  rise in bar. */
    public double burn() {
        double before = pressure();
        // Same 2:1 stoichiometry as the recombiners, but the full burn heat goes into the gas.
        double burnt = Math.min(hydrogen, 2.0 * oxygen);
        // Returns 0 with no change when there is no hydrogen or no oxygen.
        if (burnt <= 0) return 0.0;
        hydrogen -= burnt;
        oxygen -= burnt / 2.0;
        steam += burnt;
        // Temperature rise is n·ΔH / (N·Cv), with N taken after the burn and floored at 1 mol.
        temperature = Math.min(MAX_TEMPERATURE, temperature + burnt * BURN_HEAT / (Math.max(1, totalMoles()) * CV));
        return pressure() - before;
    }

    /**
     * Emergency depressurisation down to atmospheric pressure. Unlike the
     * gradual vent in {@link #tick}, all airborne fission products go with it;
     * their activity is returned.
     */
    public double depressurize() {
        double p = pressure();
        if (p > ATMOSPHERE) {
            // At or below atmospheric, the gas is left alone but the activity is still released.
            double keep = ATMOSPHERE / p;
            inert *= keep;
            oxygen *= keep;
            steam *= keep;
            hydrogen *= keep;
        }
        double released = activity;
        activity = 0.0;
        return released;
    }

    /**
     * Broken seal: the given share of the gas escapes and is replaced by
     * ambient air. Returns the activity leaked.
     */
    public double leak(double share) {
        // NaN or infinite shares count as zero; the share is clamped to 0..1.
        double s = Double.isFinite(share) ? Math.max(0.0, Math.min(1.0, share)) : 0.0;
        if (s <= 0) return 0.0;
        inert *= 1 - s;
        oxygen *= 1 - s;
        steam *= 1 - s;
        hydrogen *= 1 - s;
        double leaked = activity * s;
        activity -= leaked;
        // The replacement air is s of an atmospheric fill at wall temperature, so a full leak (s =
        // 1) leaves plain air.
        double air = s * ATMOSPHERE * 100_000 * volume / (R * WALL_TEMPERATURE);
        mix(air, WALL_TEMPERATURE);
        inert += air * 0.79;
        oxygen += air * OXYGEN_IN_AIR;
        return leaked;
    }

    /** Total pressure in bar. */
    public double pressure() {
        // The factor of 100,000 converts Pa to bar; volume is always at least 1 m³, so this never
        // divides by zero.
        return totalMoles() * R * temperature / volume / 100_000.0;
    }

    /** Partial pressure of one component, in bar (Dalton's law). */
    private double partialPressure(double moles) {
        return moles * R * temperature / volume / 100_000.0;
    }

    public double totalMoles() {
        return inert + oxygen + steam + hydrogen;
    }

    public double hydrogenFraction() {
        double t = totalMoles();
        return t <= 0 ? 0 : hydrogen / t;
    }

    public double steamFraction() {
        double t = totalMoles();
        return t <= 0 ? 0 : steam / t;
    }

    public double oxygenFraction() {
        double t = totalMoles();
        return t <= 0 ? 0 : oxygen / t;
    }

    public double temperature() {
        return temperature;
    }

    public double activity() {
        return activity;
    }

    public double volume() {
        return volume;
    }

    public double wallArea() {
        return wallArea;
    }

    public double inert() {
        return inert;
    }

    public double oxygen() {
        return oxygen;
    }

    public double steam() {
        return steam;
    }

    public double hydrogen() {
        return hydrogen;
    }

    /** Replace the gas inventory after NBT reconstruction. */
    public void restore(double volume, double wallArea, double inert, double oxygen, double steam,
                        double hydrogen, double temperature, double activity) {
        this.volume = Math.max(1.0, volume);
        this.wallArea = Math.max(0.0, wallArea);
        this.inert = Math.max(0.0, inert);
        this.oxygen = Math.max(0.0, oxygen);
        this.steam = Math.max(0.0, steam);
        this.hydrogen = Math.max(0.0, hydrogen);
        // Non-finite temperatures, or those at or below 1 K, fall back to ambient; all other
        // values are capped.
        this.temperature = Double.isFinite(temperature) && temperature > 1.0
                ? Math.min(MAX_TEMPERATURE, temperature) : WALL_TEMPERATURE;
        this.activity = Math.max(0.0, activity);
    }
}
