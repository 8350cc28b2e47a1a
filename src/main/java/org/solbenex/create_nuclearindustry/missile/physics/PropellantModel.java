package org.solbenex.create_nuclearindustry.missile.physics;

import java.util.Collections;
import java.util.List;

/**
 * What a fuel barrel fills: a solid-propellant block, or a fuel + oxidizer set that has to be
 * complete to burn. Mixed cartridge/liquid barrels are rejected.
 */
public final class PropellantModel {
    private PropellantModel() {}

    public static final int TANK_CAPACITY = 1000;

    /** Propellant mass contributed by one full barrel. */
    public static final double UNITS_PER_TANK = 2.0;

    public static final double SOLID_THRUST = 0.24;
    public static final double SOLID_EXHAUST = 4.0;

    /** Bipropellant loses a little of the solid's punch and gains Isp. */
    public static final double LIQUID_THRUST = 0.18;
    public static final double LIQUID_EXHAUST = 5.2;

    public enum Kind { SOLID, LIQUID }

    /** One column's contents: a cartridge, or the two sides of a bipropellant set. */
    public record Tank(boolean cartridge, int fuel, int oxidizer) {
        public static final Tank EMPTY = new Tank(false, 0, 0);

        public boolean liquid() { return fuel > 0 || oxidizer > 0; }

        public boolean empty() { return !cartridge && !liquid(); }

        /** The 0..1 charge the stage can burn; a liquid set is limited by its scarcer side. */
        public double fill() {
            if (cartridge) return 1.0;
            // The scarcer side sets the charge: fuel 1000 with oxidizer 500 gives 0.5. Amounts
            // over TANK_CAPACITY still cap at 1.0.
            return Math.max(0.0, Math.min(1.0, Math.min(fuel, oxidizer) / (double) TANK_CAPACITY));
        }
    }

    /** Why a propellant column cannot be burned, pointed at the barrel that caused it. */
    public static final class Invalid extends IllegalArgumentException {
        public final int tank;
        public final String reason;

        public Invalid(int tank, String reason) {
            super(reason + " at tank " + tank);
            this.tank = tank;
            this.reason = reason;
        }
    }

    /** A validated column and its one-stage rocket numbers. */
    public record Stage(Kind kind, double fill, MissileDesign.Stage design) {
    }

    /** Turns a column into a stage. Throws {@link Invalid} when any barrel cannot do its part. */
    public static Stage stage(List<Tank> tanks) {
        // An empty column is reported as a fuel fault against tank 0, so callers always get an
        // index.
        if (tanks.isEmpty()) throw new Invalid(0, "fuel");
        Kind kind = null;
        double fill = 0.0;
        for (int i = 0; i < tanks.size(); i++) {
            Tank tank = tanks.get(i);
            // A barrel holding both a cartridge and liquid is rejected before its fill is read,
            // since fill() would count only the cartridge.
            if (tank.cartridge() && tank.liquid()) throw new Invalid(i, "mixed_propellant");
            // A liquid set with one side at zero has fill 0 and is rejected here, even if the
            // other side is full.
            if (tank.fill() <= 0.0) throw new Invalid(i, "fuel");
            Kind here = tank.cartridge() ? Kind.SOLID : Kind.LIQUID;
            // Every barrel must match the first barrel's kind; the reported index is the first
            // barrel that breaks the match.
            if (kind != null && kind != here) throw new Invalid(i, "mixed_propellant");
            kind = here;
            fill += tank.fill();
        }
        int count = tanks.size();
        // Dry mass grows with barrel count: three barrels give 0.6 + 0.3 = 0.9.
        double dry = 0.6 + 0.1 * count;
        // Fill is summed over barrels, so two full barrels give 2.0 fill and 4.0 propellant.
        double propellant = UNITS_PER_TANK * fill;
        MissileDesign.Stage design = kind == Kind.SOLID
                ? new MissileDesign.Stage(dry, propellant, SOLID_THRUST, SOLID_EXHAUST)
                : new MissileDesign.Stage(dry, propellant, LIQUID_THRUST, LIQUID_EXHAUST);
        return new Stage(kind, fill, design);
    }

    /** Shorthand for a column of filled solid cartridges. */
    public static Stage solid(int tanks) {
        // A negative count makes nCopies throw, and zero reaches stage() as an empty column, which
        // is rejected.
        return stage(Collections.nCopies(tanks, new Tank(true, 0, 0)));
    }
}
