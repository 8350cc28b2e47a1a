package org.solbenex.create_nuclearindustry.propulsion.physics;

/**
 * Antimatter rocket model: feed antimatter from storage, annihilate it at a containment
 * efficiency set by the coil count, keep the coils inside their temperature/energy limits,
 * and turn the annihilated mass into thrust. Pure math.
 */
public final class AntimatterRocketModel {

    public record Params(
            double maxFeed,         // feed per tick at full throttle
            double thrustPerNg,     // thrust units per ng actually annihilated
            int coilFe,             // Forge Energy per coil per tick
            double fePerNg,         // Forge Energy per ng/tick fed
            double coilRise,        // coil temperature rise (deg C above ambient) at full throttle, 0% efficiency
            double coilLimit,       // coil damage threshold (deg C)
            double coilResponse,    // lag toward target temperature per tick (0..1)
            double wearPerTick,     // wear per tick when the coil is at twice its limit
            double gammaPerNg       // gamma per ng annihilated at 0% efficiency
    ) {
        public static final Params DEFAULT = new Params(
                0.01, 2_500_000.0, 64, 200_000.0,
                2400.0, 900.0, 0.02, 0.0020, 4000.0);
    }

    public static final double AMBIENT = 20.0;
    public static final int MIN_COILS = 1;
    public static final int MAX_COILS = 6;

    private AntimatterRocketModel() {}

    /**
     * Containment efficiency 1 - 0.5^(coils/2): 2 coils reach 50%, 4 reach 75%,
     * 6 reach 87.5%. Exponential saturation, never reaching 1.0.
     */
    public static double efficiency(int coils) {
        // Coil counts above MAX_COILS give the same efficiency as six; zero or negative counts
        // give no containment at all.
        int c = Math.max(0, Math.min(MAX_COILS, coils));
        // Worked numbers: 3 coils give 1 - 0.5^1.5, about 0.646; dividing by 2.0 keeps odd counts
        // from truncating.
        return c == 0 ? 0.0 : 1.0 - Math.pow(0.5, c / 2.0);
    }

    /**
     * Forge Energy needed this tick to keep the reaction contained at this feed:
     * a fixed upkeep per coil plus a cost per unit fed.
     */
    public static int energyNeed(int coils, double feedMgPerTick, Params params) {
        // Result is rounded up, so any fractional cost still needs a whole extra FE; DEFAULT at 2
        // coils and 0.01 feed needs 128 + 2000 = 2128.
        int c = Math.max(0, coils);
        return (int) Math.ceil(c * params.coilFe()
                + Math.max(0.0, feedMgPerTick) * params.fePerNg());
    }

    public record Step(double fed, int energy, double thrust, double coil, double wear,
            boolean confined, double gamma) {}

    /**
     * One server tick. throttle 0..1, coils 0..MAX, stored = antimatter available,
     * energy = FE available this tick, coilTemp in deg C, wear 0..1.
     *
     * Throttle scales the feed only. Without enough energy (or with no coils or a worn-out
     * device) the reaction is not contained: nothing is fed and the coils draw what they can.
     * Gamma leaks with any efficiency below 100%; thrust comes only from contained feed.
     */
    public static Step tick(double throttle, int coils, double stored, int energy,
                            double coilTemp, double wear, Params params) {
        double tn = Math.max(0.0, Math.min(1.0, throttle));
        int c = Math.max(0, Math.min(MAX_COILS, coils));

        // A device with wear at 1.0 or no coils never burns, whatever the throttle or stored
        // amount.
        boolean burning = c > 0 && wear < 1.0;
        double fed = 0.0;
        int need = 0;
        if (burning) {
            // Feed is limited by both throttle and stock; negative stock is treated as empty, so
            // fed is never negative.
            fed = Math.min(tn * params.maxFeed(), Math.max(0.0, stored));
            need = energyNeed(c, fed, params);
        }
        // Containment is all or nothing: one FE short of the need and the whole tick feeds
        // nothing.
        boolean confined = burning && energy >= need;

        if (!confined) {
            // Resetting fed here also zeroes thrust, gamma and the coil heat term below, since
            // they all scale with fed.
            fed = 0.0;
            // Even without containment the device draws what it can pour into the coils
            need = Math.min(energy, c * params.coilFe());
        }

        double eff = efficiency(c);
        // Fraction of full feed, used for heating; a non-positive maxFeed means no heating instead
        // of a division by zero.
        double frac = params.maxFeed() <= 0.0 ? 0.0 : fed / params.maxFeed();

        // Thrust: only contained feed produces thrust
        double thrust = confined ? fed * params.thrustPerNg() * eff : 0.0;

        // Gamma: the share of the annihilation lost below 100% efficiency
        double gamma = fed * params.gammaPerNg() * (1.0 - eff);

        // Coils: heat by the fraction that was not contained, divided among the coils
        double target = AMBIENT + frac * params.coilRise() * (1.0 - eff)
                / Math.max(1, c) * 2.0;
        // Response is clamped so a bad parameter cannot overshoot or move away from the target.
        double response = Math.max(0.0, Math.min(1.0, params.coilResponse()));
        double newTemp = coilTemp + (target - coilTemp) * response;
        // Wear scales with how far past the limit the coil is: at twice the limit it adds exactly
        // wearPerTick; capped at 1.0, where burning stops.
        double newWear = Math.min(1.0, wear + (newTemp > params.coilLimit() && params.coilLimit() > 0.0
                ? params.wearPerTick() * (newTemp - params.coilLimit()) / params.coilLimit()
                : 0.0));

        // need is already non-negative in the contained branch; when not contained it is at most
        // the energy offered, clamped at zero.
        return new Step(fed, confined ? need : Math.max(0, need), thrust, newTemp, newWear, confined, gamma);
    }
}
