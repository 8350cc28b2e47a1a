package org.solbenex.create_nuclearindustry.accelerator.physics;

import java.util.Locale;

/**
 * Pure static gate logic for the antimatter injector; it holds no state, so callers keep the
 * stored dose, FE, cooldown and arming between ticks.
 */
public final class InjectorModel {

    public enum Arming {
        /** Fires whenever the verdict allows it. The default. */
        AUTOMATIC,
        /** Fires only while redstone powers it. */
        REDSTONE,
        /** Never fires. */
        SAFE;

        /**
         * Cycles AUTOMATIC, REDSTONE, SAFE and wraps back to AUTOMATIC; reordering the constants
         * changes the cycle.
         */
        public Arming next() {
            Arming[] all = values();
            return all[(ordinal() + 1) % all.length];
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Case-insensitive; null or an unknown name falls back to AUTOMATIC, so a bad saved value
         * leaves the injector live rather than safe.
         */
        public static Arming byName(String name) {
            for (Arming a : values())
                if (a.name().equalsIgnoreCase(name)) return a;
            return AUTOMATIC;
        }
    }

    public enum Verdict {
        READY, SAFE, COOLDOWN, NO_DOSE, NO_POWER, WAITING, IGNITED, LOW_CONFINEMENT, LOW_DENSITY;

        /** The only state in which the blast is allowed to be called up. */
        public boolean fires() {
            return this == READY;
        }

        /** Armed, dosed and powered: only the plasma gates remain. */
        public boolean armedAndLoaded() {
            // Relies on declaration order: WAITING and every constant after it mean the earlier
            // gates passed, so new verdicts must be added in the right place.
            return ordinal() >= WAITING.ordinal() || this == READY;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Out-of-range indexes map to WAITING, which still counts as armed and loaded.
         */
        public static Verdict byOrdinal(int i) {
            Verdict[] v = values();
            return i < 0 || i >= v.length ? WAITING : v[i];
        }
    }

    public record Params(
            double dose,
            int cooldownTicks,
            int shotFe,
            double minConfinement,
            double minDensity,
            double ignitionTemp
    ) {
        public static final Params DEFAULT = new Params(2.0, 200, 20_000, 0.55, 0.05, 1500.0D);

        public Params withDose(double d) {
            return new Params(d, cooldownTicks, shotFe, minConfinement, minDensity, ignitionTemp);
        }
    }

    /**
     * Plasma state the injector gates on. {@link #NONE} means there is no plasma to draw from.
     */
    public record Plasma(boolean heating, double confinement, double density, double temperature) {
        public static final Plasma NONE = new Plasma(false, 0D, 0D, 20D);
    }

    public static final PenningTrapModel.Params CHAMBER =
            new PenningTrapModel.Params(8D, 16D, 8D, 200, 60, 0.25D);

    private InjectorModel() {
    }

    public static boolean armed(Arming arming, boolean redstone) {
        // A null arming is treated as AUTOMATIC.
        return switch (arming == null ? Arming.AUTOMATIC : arming) {
            case AUTOMATIC -> true;
            case SAFE -> false;
            case REDSTONE -> redstone;
        };
    }

    /** What gate is holding the trigger back, in the order it has to be satisfied. */
    public static Verdict verdict(
            Params params,
            boolean armed,
            double stored,
            int fe,
            boolean running,
            int cooldownTicks,
            Plasma plasma
    ) {
        // Gates run in a fixed order and the first failure wins, so the verdict names the earliest
        // unmet condition.
        if (!armed) {
            return Verdict.SAFE;
        }
        if (cooldownTicks > 0) {
            return Verdict.COOLDOWN;
        }
        if (!hasDose(params, stored)) {
            return Verdict.NO_DOSE;
        }
        // A negative shotFe is clamped to 0, so it needs only a running supply.
        if (!running || fe < Math.max(0, params.shotFe())) {
            return Verdict.NO_POWER;
        }
        // Null plasma is read as NONE, which is not heating and yields WAITING.
        Plasma p = plasma == null ? Plasma.NONE : plasma;
        if (!p.heating()) {
            return Verdict.WAITING;
        }
        // Too hot counts as ignition, checked before the lower gates.
        if (p.temperature() >= params.ignitionTemp()) {
            return Verdict.IGNITED;
        }
        if (p.confinement() < params.minConfinement()) {
            return Verdict.LOW_CONFINEMENT;
        }
        if (p.density() < params.minDensity()) {
            return Verdict.LOW_DENSITY;
        }
        return Verdict.READY;
    }

    /** True while the plasma is heating, below ignition, and meets confinement and density. */
    public static boolean plasmaReady(Params params, Plasma p) {
        return p != null
                && p.heating()
                && p.temperature() < params.ignitionTemp()
                && p.confinement() >= params.minConfinement()
                && p.density() >= params.minDensity();
    }

    public static boolean hasDose(Params p, double stored) {
        // The 1e-9 slack lets a stored amount a rounding step short still count; with dose 2.0,
        // stored 1.9999999999 passes.
        return Math.max(0D, stored) >= Math.max(0D, p.dose()) - 1e-9D;
    }

    /**
     * A non-positive dose means unlimited shots, reported as Integer.MAX_VALUE.
     */
    public static int doses(Params p, double stored) {
        if (p.dose() <= 0D) {
            return Integer.MAX_VALUE;
        }
        // The 1e-9 nudge keeps 3.9999999999 / 2.0 from flooring to 1 instead of 2.
        return (int) Math.floor(Math.max(0D, stored) / p.dose() + 1e-9D);
    }

    public static double spend(Params p, double stored) {
        // Never spends more than is stored, so a short store empties rather than going negative.
        return Math.min(Math.max(0D, stored), Math.max(0D, p.dose()));
    }

    /** One tick of cooldown, floored at zero. */
    public static int cooldownTick(int left) {
        return Math.max(0, left - 1);
    }

    /** A shot opens the cooldown as an absolute countdown. */
    public static int cooldownAfterShot(Params params) {
        return Math.max(0, params.cooldownTicks());
    }

    public static PenningTrapModel.Params chamber(Params p) {
        // Capacity is at least twice one dose, so a dose of 10 gives capacity 20 rather than the
        // chamber's 8.
        double capacity = Math.max(CHAMBER.capacity(), 2.0D * Math.max(0D, p.dose()));
        return new PenningTrapModel.Params(
                capacity,
                CHAMBER.idleFe(),
                CHAMBER.loadFe(),
                CHAMBER.bufferTicks(),
                CHAMBER.quenchTicks(),
                CHAMBER.lowPowerShare()
        );
    }

    /** Room for one shot's FE on top of the chamber's own buffer. */
    public static int bufferCapacity(Params params, PenningTrapModel.Params chamber) {
        // Summed as long and clamped to [1, Integer.MAX_VALUE] so a large shotFe cannot overflow.
        long scaled = (long) Math.max(0, params.shotFe()) + PenningTrapModel.bufferCapacity(chamber);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, scaled));
    }

    public static double pull(PenningTrapModel.Params chamber, double stored, double available) {
        return ConduitTransfer.move(available, Double.MAX_VALUE, PenningTrapModel.space(chamber, stored));
    }

    public static double shotEnergyKj(Params p) {
        return AnnihilationBlastModel.energyKj(Math.max(0D, p.dose()));
    }

    /** Comparator strength: the number of whole doses stored, capped at 15. */
    public static int comparator(Params p, double stored) {
        int n = doses(p, stored);
        // Clamped because doses can return Integer.MAX_VALUE when the dose is zero.
        return Math.max(0, Math.min(15, n));
    }
}
