package org.solbenex.create_nuclearindustry.reactor.pwr.physics;

/**
 * Reactor-side view of the primary loop: stored core heat, the leg
 * temperatures derived from it, and the vapor formed once the sensible room
 * below saturation is full. Inventory, pump flow and saturation temperature
 * are supplied by the caller each tick.
 */
public final class PrimaryCoolantModel {

    /** Share of the core volume counted as water holding sensible heat. */
    public static final double CORE_WATER_FRACTION = 0.25;

    /** Smoothing of the flow-rise readout. */
    private static final double RISE_SMOOTHING = 0.2;

    /** Per-loop constants. */
    public record Params(double coldLegTemperature, double enthalpyPerMb,
                         double nominalRise, double latentPerMb,
                         double vaporExpansion, double naturalCirculation,
                         double heatLoss) {
        /** Heat per mB per degree: enthalpy per mB over the nominal rise. */
        public double heatCapacityPerMb() {
            // Guard keeps a zero nominal rise from dividing by zero.
            return enthalpyPerMb / Math.max(1e-9, nominalRise);
        }
    }

    /** Loop facts for this tick. */
    public record Conditions(double heat, int cold, int hotSpace, double pumpFlow,
                             double inventory, double coreVolume, double saturation) {}

    private double storedHeat;
    private double flowRise;
    private double coreFlow;
    private double coldLeg;
    private double hotLeg;
    private double vaporVolume;
    private double voidFraction;
    private double coverage = 1;
    /** Saturation temperature from the last update, used by ventSteam. */
    private double saturation;
    private double inventory;
    private double coreVolume;

    /** Cooled-down baseline; POSITIVE_INFINITY means the normal cold leg. */
    private double baseline = Double.POSITIVE_INFINITY;

    /**
     * Add this tick's heat, move as many mB through the loop as the flow,
     * the free slots and the stored heat allow, then update the leg facts.
     *
     * @return mB actually moved
     */
    public int step(Conditions cond, Params p) {
        double perMb = Math.max(1e-9, p.enthalpyPerMb());
        // Heat first warms a cooled-down baseline back to the cold leg.
        storedHeat += reheatBaseline(Math.max(0, cond.heat()), cond.inventory(), p);
        double flow = Math.max(0, cond.pumpFlow())
                + Math.max(0, p.naturalCirculation());
        // Each moved mB needs both a cold source unit and free hot space.
        int coldSlots = Math.max(0, Math.min(cond.cold(), cond.hotSpace()));
        // Movement is capped by flow, slots and whole mB the stored heat can pay for; e.g. flow
        // 10, 4 slots, heat for 6.5 mB gives 4.
        int moved = (int) Math.min(coldSlots,
                Math.floor(Math.min(flow, storedHeat / perMb)));
        moved = Math.max(0, moved);
        storedHeat -= moved * perMb;
        // Heat loss is taken as a fraction of what remains after moving.
        storedHeat = Math.max(0, storedHeat * (1 - Math.max(0, p.heatLoss())));

        coreFlow = Math.max(Math.max(0, cond.pumpFlow()), moved);
        // Rise scales with the share of core flow actually heated; no flow means the target is 0.
        double target = coreFlow > 1e-6 ? p.nominalRise() * moved / coreFlow : 0;
        flowRise += (target - flowRise) * RISE_SMOOTHING;
        update(cond.inventory(), cond.coreVolume(), cond.saturation(), p);
        return moved;
    }

    public void addHeat(double heatWattTicks) {
        storedHeat += Math.max(0, heatWattTicks);
    }

    /**
     * Mix colder water into the loop: the baseline drops toward the added
     * water's temperature, and stored heat is spent first to cover the drop.
     */
    public void mixCold(double normalWater, double enthalpy,
                        double inventoryAfter, Params p) {
        if (normalWater <= 0) return;
        double oldBaseline = baseline(p);
        double mass = Math.max(1, inventoryAfter);
        // Mass-weighted mix of the water already there and the water added, which the inventory
        // after already holds; added water counts no hotter than the current baseline, so mixing
        // never raises it.
        double baseline = (oldBaseline * (mass - normalWater)
                + Math.min(enthalpy, oldBaseline) * normalWater)
                / mass;
        double capacity = p.heatCapacityPerMb();
        double drop = (oldBaseline - baseline) * mass * capacity;
        // Stored heat offsets as much of the drop as it can, and the baseline rises back by that
        // much.
        double spent = Math.min(storedHeat, drop);
        storedHeat -= spent;
        // e.g. a drop of 30 fully covered by stored heat leaves the baseline at oldBaseline.
        baseline = baseline + spent / (mass * capacity);
        this.baseline = baseline;
    }

    private double reheatBaseline(double heat, double inventory, Params p) {
        double baseline = baseline(p);
        if (baseline >= p.coldLegTemperature() || heat <= 0) return heat;
        double capacity = Math.max(1, inventory) * p.heatCapacityPerMb();
        double deficit = (p.coldLegTemperature() - baseline) * capacity;
        if (heat >= deficit) {
            // Fully reheated: infinity marks the normal cold-leg baseline again.
            this.baseline = Double.POSITIVE_INFINITY;
            return heat - deficit;
        }
        this.baseline = baseline + heat / capacity;
        return 0;
    }

    /** The temperature the legs are measured from, at most the cold-leg temperature. */
    public double baseline(Params p) {
        return Math.min(baseline, p.coldLegTemperature());
    }

    /** Saved baseline where {@code POSITIVE_INFINITY} means normal cold leg. */
    public double savedBaseline() {
        return baseline;
    }

    public void restoreBaseline(double value) {
        // Non-finite saved values restore the normal baseline; finite ones are kept non-negative.
        baseline = Double.isFinite(value) ? Math.max(0, value)
                : Double.POSITIVE_INFINITY;
    }

    /**
     * Vent steam: remove up to {@code requestedHeat} of the heat held as
     * vapor from the stored energy and return the mB of water it amounts to.
     */
    public double ventSteam(double requestedHeat, Params p) {
        // Only heat beyond the sensible room can be vented; water below saturation is never drawn
        // down.
        double ventable = vaporHeat(p);
        double vented = Math.min(ventable, Math.max(0, requestedHeat));
        storedHeat -= vented;
        return vented / Math.max(1e-9, p.latentPerMb());
    }

    /**
     * Derive leg temperatures, vapor volume, void fraction and coverage from
     * the stored heat. Heat beyond the sensible room up to saturation counts
     * as vapor.
     */
    public void update(double inventory, double coreVolume, double saturation, Params p) {
        double capacity = p.heatCapacityPerMb();
        double massCore = coreWater(inventory, coreVolume);
        double baseline = baseline(p);
        double sensibleRoom = massCore * capacity
                * Math.max(0, saturation - baseline);
        double retained = Math.min(storedHeat, sensibleRoom);
        double bubble = storedHeat - retained;
        // Retained heat raises the cold leg from the baseline, never past saturation.
        coldLeg = Math.min(saturation, baseline + retained / (massCore * capacity));
        // Hot leg sits between the cold leg and saturation.
        hotLeg = Math.max(coldLeg, Math.min(saturation, coldLeg + flowRise));
        vaporVolume = bubble / Math.max(1e-9, p.latentPerMb())
                * Math.max(0, p.vaporExpansion());
        // massCore is at least 1, so this never divides by zero and stays in [0, 1).
        voidFraction = vaporVolume / (massCore + vaporVolume);
        // An empty core volume counts as fully covered.
        coverage = coreVolume <= 0
                ? 1 : Math.max(0, Math.min(1, inventory / coreVolume));
        this.saturation = saturation;
        this.inventory = inventory;
        this.coreVolume = coreVolume;
    }

    /** Stored heat beyond the sensible room up to saturation. */
    private double vaporHeat(Params p) {
        double capacity = p.heatCapacityPerMb();
        double massCore = coreWater(inventory, coreVolume);
        return Math.max(0,
                storedHeat - massCore * capacity * Math.max(0, saturation - baseline(p)));
    }

    private static double coreWater(double inventory, double coreVolume) {
        // At least 1 mB so capacity divisions elsewhere stay finite.
        return Math.max(1, Math.min(Math.max(0, inventory),
                coreVolume) * CORE_WATER_FRACTION);
    }

    public double storedHeat() { return storedHeat; }

    public double flowRise() { return flowRise; }

    public double coreFlow() { return coreFlow; }

    public double coldLeg() { return coldLeg; }

    public double hotLeg() { return hotLeg; }

    /** Mean of the cold-leg and hot-leg temperatures. */
    public double averageTemperature() { return (coldLeg + hotLeg) / 2; }

    public double vaporVolume() { return vaporVolume; }

    public double voidFraction() { return voidFraction; }

    /** Fraction of the core volume covered by inventory. */
    public double coverage() { return coverage; }

    public void restore(double storedHeat, double flowRise) {
        this.storedHeat = Math.max(0, storedHeat);
        this.flowRise = Math.max(0, flowRise);
    }
}
