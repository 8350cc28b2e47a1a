package org.solbenex.create_nuclearindustry.accelerator.physics;

import java.util.Locale;

/**
 * Matter–antimatter annihilation in a Penning trap chamber ({@link PenningTrapModel}).
 *
 * <p>Stored plasma is burnt at a rate set by a redstone throttle, and the output is split
 * between shaft rotation and Forge Energy according to the selected {@link Mode}. Holding
 * the plasma requires the trap field; an unpowered trap collapses.</p>
 */
public final class AnnihilationModel {
    private AnnihilationModel() {
    }

    /** Chamber plasma amount, in nanograms. */
    public static final double CHAMBER_NG = 1.0D;

    /** The annihilation chamber's trap parameters. */
    public static final PenningTrapModel.Params CHAMBER =
            new PenningTrapModel.Params(1.0D, 8.0D, 4.0D, 200, 60, 0.25D);

    public static final double PULL_PER_TICK = 0.05D;

    /** Ticks a burning chamber keeps itself lit without buffered power. */
    public static final int LIT_GRACE_TICKS = 60;

    /** Relative capacity change below which no update is worth propagating. */
    public static final double CAPACITY_TOLERANCE = 0.02D;

    /** Where the recovered output goes. */
    public enum Mode {
        /** Everything to the shaft. */
        ROTATION,
        /** Everything to Forge Energy. */
        ELECTRIC,
        /** Half and half. */
        SPLIT;

        /** Fraction of the output routed to the shaft. */
        public double rotationShare() {
            // Shares are fixed per mode; effective() maps every mode to ROTATION when the
            // parameters have no energy output.
            return switch (this) {
                case ROTATION -> 1.0;
                case ELECTRIC -> 0.0;
                case SPLIT -> 0.5;
            };
        }

        public boolean turnsShaft() {
            return rotationShare() > 0.0;
        }

        public boolean makesEnergy() {
            return rotationShare() < 1.0;
        }

        /** Without rated energy output only ROTATION applies. */
        public Mode effective(Params p) {
            return p.ratedEnergy() > 0.0 ? this : ROTATION;
        }

        /**
         * Cycles ROTATION → ELECTRIC → SPLIT → ROTATION; without rated energy it always stays on
         * ROTATION.
         */
        public Mode next(Params p) {
            if (p.ratedEnergy() <= 0.0) {
                return ROTATION;
            }
            Mode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Matching ignores case; unknown or null names fall back to ROTATION.
         */
        public static Mode byName(String name) {
            for (Mode mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return ROTATION;
        }
    }

    /**
     * Burn physics. {@code ratedBurn} is ng per tick at full throttle, {@code ratedSpeed}
     * the shaft speed while burning. {@code standbyShare} is the fraction of rated burn kept
     * even at zero throttle.
     */
    public record Params(double ratedBurn,
                         double ratedSpeed,
                         double ratedCapacity,
                         double ratedEnergy,
                         double standbyShare) {
        public static final Params DEFAULT =
                new Params(0.005D, 256.0D, 256.0D, 16_384.0D, 0.02D);

        /** The minimum burn kept at zero throttle. */
        public double standbyBurn() {
            return Math.max(0.0D, ratedBurn) * clamp(standbyShare, 0.0D, 1.0D);
        }
    }

    /** One step's output. {@code fraction} is the effective throttle fraction (0..1). */
    public record Output(double burnt, double capacity, double energy, double fraction) {
        public static final Output NONE = new Output(0.0D, 0.0D, 0.0D, 0.0D);

        public boolean burning() {
            return burnt > 0.0D;
        }

        public int energyFe() {
            // The tiny epsilon keeps floating-point results just under an integer from losing one
            // FE; the cast is clamped to the int range.
            return (int) Math.max(0.0D, Math.min(Integer.MAX_VALUE, Math.floor(energy + 1.0E-9D)));
        }
    }

    /**
     * One step's result: the burn output, the FE the trap used, the field fraction, the
     * trap state and quench countdown, whether the plasma annihilates, and the remaining
     * lit grace ticks.
     */
    public record Step(Output output, int feUsed, float field, TrapState state, int quenchTicksLeft,
                       boolean annihilate, int litTicks) {
        /** Whether the chamber is still within its lit grace window. */
        public boolean lit() {
            return litTicks > 0;
        }
    }

    /**
     * @param throttle 0..1, from the redstone signal
     * @param plasma   plasma available to burn, ng
     * @param mode     where the recovered output goes (rotation / electric / split)
     */
    public static Output tick(Params p, double throttle, double plasma, Mode mode) {
        if (plasma <= 0.0D) return Output.NONE;
        double u = clamp(throttle, 0.0D, 1.0D);
        // The burn never drops below the standby share, even at zero throttle.
        double intended = p.ratedBurn() * Math.max(p.standbyShare(), u);
        double burnt = Math.min(intended, plasma);
        // Output fraction follows the throttle, scaled down when plasma runs short.
        double contained = intended <= 0.0D ? 0.0D : u * burnt / intended;
        double rotation = mode == null ? 1.0D : mode.effective(p).rotationShare();
        return new Output(
                burnt,
                contained * rotation * p.ratedCapacity(),
                contained * (1.0D - rotation) * p.ratedEnergy(),
                contained
        );
    }

    /**
     * One annihilation-chamber step, combining the Penning trap field with the burn.
     * While lit grace ticks remain, a burn that sustains at least the standby rate holds
     * the field by itself without drawing buffered power; otherwise the trap must be
     * powered from the buffer and the burn only happens while the field holds.
     */
    public static Step step(Params p, PenningTrapModel.Params chamber, double throttle,
                             double plasma, Mode mode, int buffered, int quenchLeft, int litTicks) {
        // Guards against a zero or negative quenchTicks, so the countdown is always at least one
        // tick.
        int full = Math.max(1, chamber.quenchTicks());
        // Incoming grace ticks are clamped to 0..LIT_GRACE_TICKS.
        int litTicksLeft = Math.max(0, Math.min(LIT_GRACE_TICKS, litTicks));
        if (!PenningTrapModel.loaded(plasma)) {
            // Empty: no burn; the grace window counts down.
            if (litTicksLeft > 0) {
                // The grace window spends one tick with the field reported stable and nothing
                // drawn from the buffer.
                return new Step(Output.NONE, 0, 1.0F, TrapState.STABLE, full, false, litTicksLeft - 1);
            }
            PenningTrapModel.Step s = PenningTrapModel.tick(chamber, plasma, buffered, quenchLeft);
            return new Step(Output.NONE, s.feUsed(), s.field(), s.state(), s.quenchTicksLeft(), false, 0);
        }
        if (litTicksLeft > 0) {
            Output out = tick(p, throttle, plasma, mode);
            if (holdsItself(p, out)) {
                // A self-sustaining burn recovers the quench countdown by one tick per tick, up to
                // the full value.
                int quench = Math.min(full, Math.max(0, quenchLeft) + 1);
                TrapState state = quench < full ? TrapState.LOW_POWER : TrapState.STABLE;
                return new Step(out, 0, 1.0F, state, quench, false, LIT_GRACE_TICKS);
            }
            // The burn cannot hold the field: the ordinary trap step decides.
            PenningTrapModel.Step s = PenningTrapModel.tick(chamber, plasma, buffered, quenchLeft);
            // Annihilation is only reported if plasma remains after this tick's burn; a chamber
            // that burns itself empty does not detonate.
            boolean dropped = s.annihilate() && plasma - out.burnt() > 1.0E-9D;
            return new Step(out, s.feUsed(), s.field(), s.state(), s.quenchTicksLeft(), dropped, litAfter(out));
        }
        PenningTrapModel.Step s = PenningTrapModel.tick(chamber, plasma, buffered, quenchLeft);
        // Without grace ticks nothing burns unless the powered field holds.
        if (!PenningTrapModel.holds(s.field())) {
            return new Step(Output.NONE, s.feUsed(), s.field(), s.state(), s.quenchTicksLeft(), s.annihilate(), 0);
        }
        Output out = tick(p, throttle, plasma, mode);
        return new Step(out, s.feUsed(), s.field(), s.state(), s.quenchTicksLeft(), false, litAfter(out));
    }

    /** Legacy boolean form: a lit tick counts as one grace tick. */
    @Deprecated
    public static Step step(Params p, PenningTrapModel.Params chamber, double throttle,
                             double plasma, Mode mode, int buffered, int quenchLeft, boolean litLastTick) {
        return step(p, chamber, throttle, plasma, mode, buffered, quenchLeft,
                litLastTick ? 1 : 0);
    }

    /** A burning tick grants the full grace window to the next; otherwise none. */
    private static int litAfter(Output out) {
        return out.burning() ? LIT_GRACE_TICKS : 0;
    }

    /** Converts a saved boolean lit flag into grace ticks. */
    public static int litTicksFromLegacy(boolean lit) {
        return lit ? LIT_GRACE_TICKS : 0;
    }

    /** The burn holds the field itself only when it reaches the standby burn rate. */
    public static boolean holdsItself(Params p, Output out) {
        double standby = p.standbyBurn();
        // The relative tolerance lets a burn exactly at the standby rate pass despite rounding.
        return out.burning() && out.burnt() >= standby * 0.999999999D;
    }

    /**
     * "Powered" for the client hum and comparator: lit, or the buffer covers the trap's
     * demand for at least its full capacity.
     */
    public static boolean powered(PenningTrapModel.Params chamber, double plasma, int buffered, int litTicks) {
        return litTicks > 0
                || Math.max(0, buffered) >= PenningTrapModel.demandFe(
                        chamber, Math.max(plasma, chamber.capacity()));
    }

    /** Legacy boolean form. */
    @Deprecated
    public static boolean powered(PenningTrapModel.Params chamber, double plasma, int buffered, boolean litLastTick) {
        return (litLastTick && PenningTrapModel.loaded(plasma))
                || Math.max(0, buffered) >= PenningTrapModel.demandFe(
                        chamber, Math.max(plasma, chamber.capacity()));
    }

    /** Plasma the trap takes this tick: at most {@code maxPerTick}, limited by its free space. */
    public static double pull(PenningTrapModel.Params chamber, double stored, double maxPerTick) {
        return ConduitTransfer.move(maxPerTick, Double.MAX_VALUE, PenningTrapModel.space(chamber, stored));
    }

    /** Redstone signal → throttle 0..1. */
    public static double throttle(int redstoneSignal) {
        return clamp(redstoneSignal / 15.0, 0.0, 1.0);
    }

    /** Rotation speed while producing shaft capacity, 0 otherwise. */
    public static float shaftSpeed(Params p, Output out) {
        return out.capacity() > 0.0D ? (float) p.ratedSpeed() : 0.0F;
    }

    /**
     * Whether a capacity change is worth propagating: any on/off transition, or a change
     * larger than {@code CAPACITY_TOLERANCE} of the previous value.
     */
    public static boolean capacityChanged(double before, double now) {
        if ((before > 0.0D) != (now > 0.0D)) return true;
        // The tolerance is relative above 1 and absolute below it, so small capacities still need
        // a change above 0.02.
        return Math.abs(now - before) > CAPACITY_TOLERANCE * Math.max(1.0D, before);
    }

    /** Forge Energy kept from a tick's {@code produced}, limited by the buffer space; the rest is voided. */
    public static int selfFeed(int produced, int bufferSpace) {
        return Math.max(0, Math.min(produced, bufferSpace));
    }

    /** Energy buffer capacity. */
    public static int sourceCapacity(Params p) {
        return FeDrive.buffer(p.ratedEnergy(), 20);
    }

    /** Comparator output: 0 when not burning, else {@code 1 + floor(fraction * 14)} across 1..15. */
    public static int comparator(Output out) {
        if (!out.burning()) {
            return 0;
        }
        // Fraction 0 gives 1 and fraction 1 gives 15; the epsilon stops values such as 0.5 from
        // rounding down a level.
        return 1 + (int) Math.floor(clamp(out.fraction(), 0.0D, 1.0D) * 14.0D + 1.0e-9D);
    }

    /** Drone sound pitch. */
    public static float dronePitch(double fraction) {
        return (float) (0.6D + 0.8D * clamp(fraction, 0.0D, 1.0D));
    }

    /** Drone sound volume, silent when not burning. */
    public static float droneVolume(boolean burning, double fraction) {
        if (!burning) {
            return 0.0F;
        }
        return (float) (0.25D + 0.75D * clamp(fraction, 0.0D, 1.0D));
    }

    /**
     * Minutes until the given plasma is used up at this throttle, counting the standby floor at 20
     * ticks per second. It is infinite when the rate is zero.
     */
    public static double minutesOn(Params p, double plasma, double throttle) {
        double rate = p.ratedBurn() * Math.max(p.standbyShare(), clamp(throttle, 0.0D, 1.0D));
        return rate <= 0.0D ? Double.POSITIVE_INFINITY : plasma / rate / (20.0D * 60.0D);
    }

    /** Plasma burn rate, ng/minute, including the standby floor. */
    public static double burnPerMinute(Params p, double throttle) {
        double perTick = p.ratedBurn() * Math.max(p.standbyShare(), clamp(throttle, 0.0D, 1.0D));
        return perTick * (20.0D * 60.0D);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
