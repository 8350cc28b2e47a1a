package org.solbenex.create_nuclearindustry.accelerator.physics;

/** An antimatter vial with a battery that counts down while it is not in a powered trap. */
public final class VialBattery {

    public record Params(
            double capacity,        // antimatter a full vial holds
            int batteryTicks,       // ticks a full charge lasts outside a powered trap
            int rechargePerTick,    // charge restored per tick inside a powered trap
            double lowShare,        // below this charge share the battery counts as low
            double transferPerTick  // antimatter moved per tick when filling or draining
    ) {
        public static final Params DEFAULT = new Params(4.0, 600, 10, 0.25, 0.1);
    }

    private VialBattery() {
    }

    public static boolean loaded(double antimatter) {
        return antimatter > PenningTrapModel.EMPTY;
    }

    /**
     * One tick of the vial. Inside a powered trap the battery recharges by {@code rechargePerTick};
     * otherwise a loaded vial loses one tick of charge and an empty one keeps its charge.
     */
    public static int tick(Params params, int charge, double antimatter, boolean insidePoweredLoop) {
        // At least 1 so chargeShare never divides by zero and the charge range is never empty.
        int full = Math.max(1, params.batteryTicks());
        // Incoming charge is clamped into [0, full] before being changed.
        int kept = Math.max(0, Math.min(full, charge));
        if (insidePoweredLoop) {
            return Math.min(full, kept + Math.max(0, params.rechargePerTick()));
        }
        // An empty vial keeps its charge, so only a loaded vial drains.
        return loaded(antimatter) ? Math.max(0, kept - 1) : kept;
    }

    public static boolean annihilates(int charge, double antimatter) {
        // Annihilation needs both antimatter inside and a drained battery.
        return loaded(antimatter) && charge <= 0;
    }

    public static double chargeShare(Params params, int charge) {
        int full = Math.max(1, params.batteryTicks());
        return Math.max(0D, Math.min(1D, (double) charge / full));
    }

    /** Low when loaded and the charge share is below the low share. */
    public static boolean lowBattery(Params params, int charge, double antimatter) {
        return loaded(antimatter) && chargeShare(params, charge) < params.lowShare();
    }

    public static double secondsLeft(int charge) {
        // 20 ticks per second, so 600 ticks reads as 30 seconds.
        return Math.max(0, charge) / 20D;
    }

    /** Fill stage 0-3 for the model selector: 1 up to half full, 2 above half, 3 when full. */
    public static int fillStage(Params params, double antimatter) {
        if (!loaded(antimatter)) {
            return 0;
        }
        // Tolerance lets a vial a rounding step below capacity count as full.
        if (antimatter >= params.capacity() - 1.0e-6D) {
            return 3;
        }
        return antimatter <= params.capacity() / 2D ? 1 : 2;
    }

    /** Fill property for the model predicate, [0, 1]. */
    public static float fillProperty(Params params, double antimatter) {
        // Stages map to 0, 1/3, 2/3 and 1.
        return fillStage(params, antimatter) / 3F;
    }

    /** Amount moved on one tick from the trap's antimatter into the vial. */
    public static double fillStep(Params params, double vial, double trapStored) {
        // Capped by the per-tick rate, what the trap holds, and the vial's free room.
        return ConduitTransfer.move(
                params.transferPerTick(),
                trapStored,
                Math.max(0D, params.capacity() - Math.max(0D, vial))
        );
    }

    /** Amount moved on one tick from the vial back into the trap. */
    public static double drainStep(Params params, double vial, double trapSpace) {
        return ConduitTransfer.move(params.transferPerTick(), vial, trapSpace);
    }
}
