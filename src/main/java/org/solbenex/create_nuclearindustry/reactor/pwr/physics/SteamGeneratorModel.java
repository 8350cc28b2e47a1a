package org.solbenex.create_nuclearindustry.reactor.pwr.physics;

/**
 * Steam generator: moves heat from hot primary water to secondary feedwater,
 * turning it into steam.
 *
 * <p>The heat per tick is limited by the tube capacity
 * ({@code uaPerTube · tubes · ΔT · wet fraction}, where ΔT is the primary
 * temperature above the secondary saturation temperature), by the primary
 * water that can be cooled, and by the feedwater that can be turned to steam.
 * Secondary pressure rises linearly with the steam fill.
 */
public final class SteamGeneratorModel {

    /** Per-part constants. */
    public record Params(double uaPerTube, double primaryTemperature,
                         double enthalpyPerMb, double steamHeatPerMb,
                         double minPressure, double maxPressure,
                         double wetInventoryPerTube) {}

    /**
     * One tick's outcome: whole mB of primary cooled and steam made, the heat
     * moved, and the secondary pressure and wet fraction.
     */
    public record Result(int primaryCooled, int steamMade, double heat,
                         double pressure, double wetFraction) {
        public static final Result IDLE = new Result(0, 0, 0, 0, 0);
    }

    /** Fractional primary mB carried over to the next tick. */
    private double primaryCarry;
    /** Fractional steam mB carried over to the next tick. */
    private double steamCarry;

    /**
     * @param hotPrimary    hot primary water available
     * @param coldSpace     free space for cooled primary water
     * @param feedwater     available secondary water
     * @param steamSpace    free steam capacity
     * @param pressureRatio secondary steam fill fraction
     * @param tubes         working tubes
     */
    public Result tick(int hotPrimary, int coldSpace, int feedwater, int steamSpace,
                       double pressureRatio, int tubes, Params p) {
        double pressure = secondaryPressure(pressureRatio, p);
        double saturation = SaturationTable.temperature(pressure);
        // No heat moves when the primary is not hotter than the secondary saturation temperature.
        double dT = Math.max(0, p.primaryTemperature() - saturation);
        double wet = wetFraction(feedwater, tubes, p);
        double capacity = p.uaPerTube() * Math.max(0, tubes) * dT * wet;
        double perPrimary = Math.max(1e-9, p.enthalpyPerMb());
        double perSteam = Math.max(1e-9, p.steamHeatPerMb());
        // Heat is the smallest of tube capacity, coolable primary and boilable feedwater.
        double heat = Math.min(capacity, Math.min(
                Math.max(0, Math.min(hotPrimary, coldSpace)) * perPrimary,
                Math.max(0, Math.min(feedwater, steamSpace)) * perSteam));
        // An idle tick still reports pressure and wet fraction, and leaves the carries untouched.
        if (heat <= 0) return new Result(0, 0, 0, pressure, wet);

        // Each side keeps its fractional remainder, capped at one mB.
        primaryCarry += heat / perPrimary;
        steamCarry += heat / perSteam;
        // Whole mB are bounded again by the stock, since the carry can exceed what is on hand.
        int coolFloor = (int) Math.min(Math.floor(primaryCarry),
                Math.min(hotPrimary, coldSpace));
        int heatFloor = (int) Math.min(Math.floor(steamCarry),
                Math.min(feedwater, steamSpace));
        // Capping the remainder at 1 stops a backlog from building when a side is stock-limited.
        primaryCarry = Math.min(1, primaryCarry - coolFloor);
        steamCarry = Math.min(1, steamCarry - heatFloor);
        return new Result(coolFloor, heatFloor, heat, pressure, wet);
    }

    /** Secondary pressure: linear between min and max over the clamped fill. */
    public static double secondaryPressure(double fill, Params p) {
        double clamped = Math.max(0, Math.min(1, fill));
        return p.minPressure() + (p.maxPressure() - p.minPressure()) * clamped;
    }

    /** Share of the tubes wetted: feedwater over the inventory the tubes need, clamped to [0, 1]. */
    public static double wetFraction(int feedwater, int tubes, Params p) {
        // At least 1 so zero tubes never divide by zero.
        double neededWater = Math.max(1, tubes * p.wetInventoryPerTube());
        return Math.max(0, Math.min(1, feedwater / neededWater));
    }

    // ---- persistence ----

    public void restore(double primary, double steam) {
        // Saved carries are clamped to [0, 1], the range tick keeps them in.
        this.primaryCarry = Math.max(0, Math.min(1, primary));
        this.steamCarry = Math.max(0, Math.min(1, steam));
    }

    public double primaryCarry() { return primaryCarry; }

    public double steamCarry() { return steamCarry; }
}
