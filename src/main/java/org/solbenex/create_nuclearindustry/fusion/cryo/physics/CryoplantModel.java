/*
 * Pure static math for one cryoplant tick, with no world state. speedFactor turns shaft speed into
 * a 0..1 factor, the capacity methods scale per-layer rates by that factor, and tick picks the air
 * or helium path and packs every flow into a Result. In helium mode, nitrogen raises capacity, and
 * loop loss means more warm helium is taken than liquid is made.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.physics;

public final class CryoplantModel {

    public enum Mode { HELIUM, AIR }

    public record Params(double heliumPerLayer, double airPerLayer, double loopLoss,
                         double nitrogenBonus, double nitrogenPerHelium) {}

    public record Inputs(Mode mode, int layers, double speedFactor, double warmHelium,
                         double liquidHeliumSpace, double nitrogen, double liquidAirSpace) {}

    public record Result(double heliumTaken, double liquidHeliumMade, double heliumLost,
                         double nitrogenUsed, double liquidAirMade, double capacity,
                         double precooling) {

        public static final Result IDLE = new Result(0, 0, 0, 0, 0, 0, 0);

        public double made() {
            return liquidHeliumMade + liquidAirMade;
        }
    }

    private CryoplantModel() {}

    /**
     * Direction is ignored through abs. Below min, or when rated is not positive, the result is 0.
     * Otherwise it is capped at 1, so speed -128 with rated 256 gives 0.5. The s <= 0 test also
     * stops zero speed when min is 0 or less.
     */
    public static double speedFactor(double speed, double min, double rated) {
        double s = Math.abs(speed);
        if (s < min || s <= 0 || rated <= 0) {
            return 0;
        }
        return Math.min(1, s / rated);
    }

    public static double heliumCapacity(int layers, double speedFactor, Params p) {
        // Negative layers count as zero, and the speed factor is clamped again so direct callers
        // cannot exceed the per-layer rate.
        return Math.max(0, layers) * p.heliumPerLayer() * clamp01(speedFactor);
    }

    public static double airCapacity(int layers, double speedFactor, Params p) {
        return Math.max(0, layers) * p.airPerLayer() * clamp01(speedFactor);
    }

    public static Result tick(Inputs in, Params p) {
        if (in.layers() <= 0 || in.speedFactor() <= 0) {
            return Result.IDLE;
        }
        // Air mode only bounds output by capacity and free liquid-air space; it takes no input and
        // reports no loss or precooling.
        if (in.mode() == Mode.AIR) {
            double capacity = airCapacity(in.layers(), in.speedFactor(), p);
            double made = Math.max(0, Math.min(capacity, in.liquidAirSpace()));
            return new Result(0, 0, 0, 0, made, capacity, 0);
        }

        double baseCapacity = heliumCapacity(in.layers(), in.speedFactor(), p);
        double bonus = Math.max(0, p.nitrogenBonus());
        double precooling = 0;
        if (bonus > 0 && in.nitrogen() > 0) {
            // Nitrogen needed for full precooling at the boosted rate. For example, base 10, bonus
            // 0.5 and 2 per helium give 30, so 15 nitrogen gives precooling 0.5 and capacity 12.5.
            double fullNitrogen = baseCapacity * (1 + bonus) * p.nitrogenPerHelium();
            precooling = fullNitrogen <= 0 ? 1 : Math.min(1, in.nitrogen() / fullNitrogen);
        }
        double capacity = baseCapacity * (1 + bonus * precooling);

        double transfer = 1 - clamp01(p.loopLoss());
        if (transfer <= 0) {
            // Total loss still reports capacity so callers can show it, but nothing moves.
            return new Result(0, 0, 0, 0, 0, capacity, precooling);
        }

        // Output is limited by capacity, by warm helium after loss and by free space. Dividing by
        // transfer recovers the input, so with transfer 0.8, made 8 takes 10 and loses 2.
        double made = Math.max(0, Math.min(capacity, Math.min(in.warmHelium() * transfer, in.liquidHeliumSpace())));
        double taken = made / transfer;
        double nitrogenUsed = precooling > 0 ? Math.min(in.nitrogen(), made * p.nitrogenPerHelium()) : 0;

        return new Result(taken, made, taken - made, nitrogenUsed, 0, capacity, precooling);
    }

    private static double clamp01(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
