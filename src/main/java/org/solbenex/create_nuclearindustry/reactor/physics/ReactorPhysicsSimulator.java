/*
 * Steps a fission core one tick at a time: neutron population from the effective multiplication,
 * then fission and decay power, iodine and xenon, five decay-heat groups, fuel burn, heat moving
 * from fuel into water and boiling, and cladding damage. The multiplication is a product of
 * factors (fuel reactivity and geometry, rods, fuel temperature, voids, xenon), with dissolved
 * boron then subtracted in pcm, and the same factors feed the reactivity and shutdown-margin
 * readings. Callers set coolant, boron, rods and loop cooling before tick or scramTick, and read
 * boiled heat and heat to coolant afterwards, since each step zeroes both first. The whole state
 * round-trips through a CompoundTag, which rebuild also uses to swap the structure under a running
 * core.
 */
package org.solbenex.create_nuclearindustry.reactor.physics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;

/**
 * The fission core as numbers: the fuel assemblies in their channels, the neutron population, the
 * fuel and coolant temperatures, the fission products (iodine, xenon, decay heat) and the damage
 * the fuel has taken. It knows nothing of blocks; the controller feeds it the structure (fuel and
 * control rod counts, moderation, reflection), the rods' insertion, the coolant it holds and the
 * dissolved boron, and reads back heat and state.
 *
 * <p>Units: power in MW, heat in MJ, temperatures in °C, one tick is 1/20 s. Inside, the neutron
 * population is the relative power (1.0 = rated power); its reading and save, the neutron level, count
 * {@link #RATED_NEUTRONS} at rated power.
 */
public class ReactorPhysicsSimulator {

    /** Neutron level of a core at rated power. */
    public static final double RATED_NEUTRONS = 1000.0;
    /** Temperature of a cold core and of its water, in °C. */
    public static final double AMBIENT = 20.0;
    /** Boiling point of the core's water at the reactor's working pressure, in °C. */
    public static final double SATURATION = 285.0;
    /** Multiplication factor of a bare core of fresh 5% fuel. */
    static final double BASE_K = 1.7;
    /** Extra multiplication of a fully moderated core. */
    static final double MODERATION_GAIN = 0.25;
    /** Extra multiplication of a fully reflected core. */
    static final double REFLECTION_GAIN = 0.25;
    /** Share of the neutrons the rods' full absorption takes. */
    static final double ROD_WORTH = 0.81;
    /** Fuel temperature feedback, per °C above ambient. */
    static final double TEMPERATURE_COEFFICIENT = 2.6e-4;
    /** How much of the multiplication is lost with the core's water gone. */
    static final double VOID_WORTH = 0.9;
    /** Growth of the neutron level per tick and unit of excess multiplication. */
    static final double KINETIC_GAIN = 0.1;
    /** Neutrons a fuelled core sees each tick from spontaneous fission. */
    static final double SOURCE = 1.0e-5;
    /** Highest relative power the kinetics allow. */
    static final double MAX_NEUTRONS = 10.0;
    /** Water a standalone core is taken to sit in, per fuel rod, in mB. */
    static final double DEFAULT_WATER_PER_ROD = 2000.0;
    /** Xenon's share of the multiplication lost per unit of xenon. */
    static final double XENON_WORTH = 0.04;
    /** Decay-heat groups: share of the saturated decay heat and time scale (× Config.decayHeatTimeTicks). */
    static final double[] DECAY_WEIGHTS = {5.0 / 16.0, 5.0 / 16.0, 1.0 / 8.0, 1.0 / 8.0, 1.0 / 8.0};
    /**
     * Pairs index by index with DECAY_WEIGHTS, which sum to 1 (5/16+5/16+3×1/8), so at steady
     * power the groups together settle at the produced decay heat.
     */
    static final double[] DECAY_TIMES = {0.01, 0.1, 1.0, 10.0, 100.0};
    /** Core damage per tick and °C above the cladding failure temperature. */
    static final double DAMAGE_RATE = 2.0e-6;
    /**
     * Saves below this version, including those without a version key (which reads as 0), load as
     * legacy and are clamped at the end of deserializeNBT.
     */
    private static final int SAVE_VERSION = 2;

    /** What one channel's assembly looks like from outside: its fuel and how far it has burnt. */
    public record AssemblyView(FuelKind kind, double burnFraction) {
    }

    /** The running state of the core, from idle to melting. */
    public enum ReactorState {
        IDLE,
        FUELING,
        SUPPRESSED,
        RUNNING,
        WARNING,
        CRITICAL,
        MELTING
    }

    /** One fuel assembly in a channel. */
    private static final class Assembly {
        final FuelKind kind;
        final float enrichment;
        /**
         * Units held when loaded; burnFraction measures the burn against this value.
         */
        final double initialUnits;
        double units;
        /** Fuel promoted from an old save's unit counter keeps the old fixed reactivity. */
        final boolean legacy;

        Assembly(FuelKind kind, float enrichment, double initialUnits, double units, boolean legacy) {
            this.kind = kind;
            this.enrichment = enrichment;
            this.initialUnits = initialUnits;
            this.units = units;
            this.legacy = legacy;
        }

        double burnFraction() {
            // Zero or negative initial units read as fully burnt; otherwise the fraction is
            // clamped to [0,1]. For example, 3 units left of 4 gives 0.25.
            return initialUnits <= 0.0 ? 1.0 : Math.max(0.0, Math.min(1.0, 1.0 - units / initialUnits));
        }

        double reactivity() {
            if (legacy) return 1.0;
            double burn = burnFraction();
            return switch (kind) {
                // U-235 burns away.
                case URANIUM -> reactivityFor(enrichment) * (1.0 - 0.4 * burn);
                case MOX -> reactivityFor(enrichment) * (1.0 - 0.3 * burn);
                // Thorium starts barely fissile and breeds uranium-233, which peaks mid-life.
                case THORIUM -> THORIUM_FRESH + THORIUM_BREEDING * burn * (1.0 - burn);
            };
        }
    }

    /** Fresh thorium's reactivity against fresh 5% uranium. */
    static final double THORIUM_FRESH = 0.55;
    /**
     * Scales burn×(1−burn), which is at most 0.25, so breeding adds at most 0.7 to the fresh
     * value.
     */
    static final double THORIUM_BREEDING = 2.8;

    /** The fuel and coolant temperatures. */
    public final class Thermal {
        /**
         * A non-static inner class that writes the outer simulator's fields; its private
         * constructor means only Core creates one.
         */
        private Thermal() {
        }

        /** Sets both temperatures at once, as a core found in that state. */
        public void restore(double fuelTemperature, double coolantTemperature) {
            // Takes both values exactly as given, without the clamping that Damage.restore
            // applies.
            fuelTemp = fuelTemperature;
            coolantTemp = coolantTemperature;
        }
    }

    /** The damage the fuel's cladding has taken, 0 intact to 1 destroyed. */
    public final class Damage {
        private Damage() {
        }

        /** Sets the damage, as a core found in that state. */
        public void restore(double value) {
            damage = Math.max(0.0, Math.min(1.0, value));
        }
    }

    /** The core's parts, for code that needs to set the state directly. */
    public final class Core {
        private final Thermal thermal = new Thermal();
        private final Damage damageModel = new Damage();

        private Core() {
        }

        public Thermal thermal() {
            return thermal;
        }

        public Damage damageModel() {
            return damageModel;
        }
    }

    /**
     * Built once per simulator; its Thermal and Damage write straight into this simulator's
     * fields.
     */
    private final Core core = new Core();

    /**
     * Channel count: it allows one assembly per rod and multiplies power, burn, conductance and
     * the default water.
     */
    private int uraniumRods;
    private int controlRods;
    private double moderation;
    private double reflection;

    /**
     * Kept in load order; burnFuel always takes from index 0.
     */
    private final List<Assembly> assemblies = new ArrayList<>();
    /**
     * Burnt-out assemblies waiting for drainSpent.
     */
    private final List<SpentAssembly> spent = new ArrayList<>();

    private float rodInsertion;
    /**
     * Relative power, kept in [0, MAX_NEUTRONS] by step; 1.0 is rated power.
     */
    private double neutrons;
    private double fuelTemp = AMBIENT;
    private double coolantTemp = AMBIENT;
    private double damage;
    private double iodine;
    private double xenon;
    /** Decay heat groups, in units of one rod's rated power. */
    private final double[] decay = new double[DECAY_WEIGHTS.length];

    /** Water and steam the core sat in at the last cooling call; NaN until there was one. */
    private double waterMb = Double.NaN;
    private double steamMb;
    private double boronPpm;
    /**
     * Multiplies voidFactor; it is not clamped here, but voidFactor floors the product at 0.
     */
    private double coolantFeedback = 1.0;
    /** A pressurized loop's core cooling, the share of the fuel's lead over its water per tick; NaN for the fuel's own conductance. */
    private double loopCooling = Double.NaN;
    /** Heat boiled off this tick, in MJ. */
    private double boiledHeat;
    /** Heat the fuel handed to the coolant this tick, in MJ. */
    private double heatToCoolant;

    public ReactorPhysicsSimulator(int uraniumRods) {
        this(uraniumRods, 0);
    }

    public ReactorPhysicsSimulator(int uraniumRods, int controlRods) {
        this(uraniumRods, controlRods, 0.0, 0.0);
    }

    /**
     * Negative counts become 0, and moderation and reflection are clamped to [0,1]. A new core has
     * no fuel, is cold at ambient, and has NaN water, so the default water per rod applies.
     */
    public ReactorPhysicsSimulator(int uraniumRods, int controlRods, double moderation, double reflection) {
        this.uraniumRods = Math.max(0, uraniumRods);
        this.controlRods = Math.max(0, controlRods);
        this.moderation = clamp01(moderation);
        this.reflection = clamp01(reflection);
    }

    /**
     * A simulator for a rebuilt core: the new structure's rod counts, moderation and reflection,
     * with everything else (fuel, heat, fission products, damage, rods' insertion) carried over.
     */
    public ReactorPhysicsSimulator rebuild(int uraniumRods, int controlRods, double moderation, double reflection) {
        // Goes through the save tag so that every saved field carries over; the four structure
        // keys are overwritten, and deserializeNBT clamps them.
        CompoundTag tag = new CompoundTag();
        serializeNBT(tag);
        tag.putInt("uraniumRodCount", uraniumRods);
        tag.putInt("controlRodCount", controlRods);
        tag.putDouble("moderation", moderation);
        tag.putDouble("reflection", reflection);
        ReactorPhysicsSimulator rebuilt = new ReactorPhysicsSimulator(0);
        rebuilt.deserializeNBT(tag);
        // Water and steam are not in the save tag, so they are copied across directly; without
        // this the rebuilt core would fall back to the default water per rod until the next
        // setCoolant.
        rebuilt.waterMb = waterMb;
        rebuilt.steamMb = steamMb;
        rebuilt.coolantFeedback = coolantFeedback;
        return rebuilt;
    }

    // ---------------------------------------------------------------- fuel

    /** Fuel units an assembly of this enrichment holds: Config.fuelUnitsPerAssembly × (e/5)^0.66. */
    public static double fuelUnitsFor(float enrichment) {
        // For example, 10% gives 2^0.66 ≈ 1.58 standard units and 5% gives exactly the standard;
        // 0% or less gives 0 units, and such an assembly reads fully burnt.
        return Config.fuelUnitsPerAssembly * Math.pow(Math.max(0.0f, enrichment) / 5.0, 0.66);
    }

    /** Reactivity of fresh uranium of this enrichment against fresh 5% fuel (1.0). */
    public static double reactivityFor(float enrichment) {
        if (enrichment <= 0.0f) return 0.0;
        // Each doubling of enrichment over 5% adds Config.enrichmentReactivity: 10% gives 1 plus
        // it and 2.5% gives 1 minus it, floored at 0.
        return Math.max(0.0, 1.0 + Config.enrichmentReactivity * Math.log(enrichment / 5.0) / Math.log(2.0));
    }

    private static double unitsFor(FuelKind kind, float enrichment) {
        double units = fuelUnitsFor(enrichment);
        // Thorium holds 1.4 times the units of uranium at the same enrichment.
        return kind == FuelKind.THORIUM ? units * 1.4 : units;
    }

    /**
     * Heat per unit of relative power against uranium: MOX makes 15% more and thorium 10% less.
     */
    private static double heatFactor(FuelKind kind) {
        return switch (kind) {
            case URANIUM -> 1.0;
            case MOX -> 1.15;
            case THORIUM -> 0.9;
        };
    }

    /** How well the control rods hold this fuel: plutonium's harder spectrum halves their worth. */
    private static double rodWorth(FuelKind kind) {
        // An all-MOX core gets 0.645 of the rods' absorption through averageRodWorth.
        return kind == FuelKind.MOX ? 0.645 : 1.0;
    }

    public boolean canLoadFuelAssembly() {
        // A rebuild to fewer rods keeps every assembly, which can leave more assemblies than
        // channels; this stays false until enough of them burn out.
        return assemblies.size() < uraniumRods;
    }

    public boolean loadFuelAssembly(float enrichment) {
        return loadFuelAssembly(FuelKind.URANIUM, enrichment);
    }

    /** Loads a fresh assembly into the next free channel; false when every channel is full. */
    public boolean loadFuelAssembly(FuelKind kind, float enrichment) {
        if (!canLoadFuelAssembly()) return false;
        double units = unitsFor(kind, enrichment);
        assemblies.add(new Assembly(kind, enrichment, units, units, false));
        return true;
    }

    /** Empties every channel without counting the fuel as spent. */
    public void clearFuel() {
        // The spent list is left alone, so cleared fuel never shows up in drainSpent.
        assemblies.clear();
    }

    public boolean hasFuel() {
        return !assemblies.isEmpty();
    }

    /** Burns fuel units from the assemblies in load order; a burnt-out assembly leaves its channel. */
    public void burnFuel(double units) {
        // A negative request burns nothing. For example, with assemblies of 3 and 5 units, burning
        // 4 spends the first and leaves the second at 4.
        double left = Math.max(0.0, units);
        while (left > 0.0 && !assemblies.isEmpty()) {
            Assembly first = assemblies.getFirst();
            double taken = Math.min(first.units, left);
            first.units -= taken;
            left -= taken;
            // The small threshold keeps floating-point residue from leaving an empty assembly in
            // its channel.
            if (first.units <= 1.0e-9) {
                assemblies.removeFirst();
                spent.add(new SpentAssembly(first.kind, first.enrichment));
            }
        }
    }

    /** The enrichments of the assemblies burnt out since the last drain, in load order. */
    public List<Float> drainSpentAssemblies() {
        List<Float> out = new ArrayList<>();
        // Goes through drainSpent, so it empties the spent list as well; the fuel kinds are
        // dropped.
        for (SpentAssembly assembly : drainSpent()) out.add(assembly.enrichment());
        return out;
    }

    /** The assemblies burnt out since the last drain, in load order. */
    public List<SpentAssembly> drainSpent() {
        // Copies before clearing; the returned list is immutable.
        List<SpentAssembly> out = List.copyOf(spent);
        spent.clear();
        return out;
    }

    public List<AssemblyView> assemblyViews() {
        List<AssemblyView> views = new ArrayList<>(assemblies.size());
        for (Assembly assembly : assemblies) views.add(new AssemblyView(assembly.kind, assembly.burnFraction()));
        // A snapshot: later burns don't update views already handed out.
        return Collections.unmodifiableList(views);
    }

    public int getLoadedAssemblyCount() {
        return assemblies.size();
    }

    public double getFuelRemaining() {
        double units = 0.0;
        for (Assembly assembly : assemblies) units += assembly.units;
        return units;
    }

    /** What a full core of fresh 5% assemblies would hold, or more if richer fuel is loaded. */
    public double getFuelCapacity() {
        double capacity = 0.0;
        for (Assembly assembly : assemblies) capacity += assembly.initialUnits;
        int free = Math.max(0, uraniumRods - assemblies.size());
        // Free channels count at the standard size. For example, 4 rods with one 10% assembly
        // (≈1.58 standard) gives 1.58 + 3 standard sizes.
        return capacity + free * Config.fuelUnitsPerAssembly;
    }

    public float getAverageFuelEnrichment() {
        if (assemblies.isEmpty()) return 0.0f;
        double sum = 0.0;
        for (Assembly assembly : assemblies) sum += assembly.enrichment;
        // A plain mean per assembly, not weighted by units left; 0 with no fuel.
        return (float) (sum / assemblies.size());
    }

    /** Average reactivity of the loaded fuel against fresh 5% uranium (1.0); 0 with no fuel. */
    public double getFuelReactivity() {
        if (assemblies.isEmpty()) return 0.0;
        double sum = 0.0;
        for (Assembly assembly : assemblies) sum += assembly.reactivity();
        // Every channel weighs the same, whatever its remaining units.
        return sum / assemblies.size();
    }

    /** Heat one unit of relative power makes against uranium oxide (1.0). */
    public double getFuelHeatFactor() {
        // An empty core reads 1.0, so its rated power is uranium-based.
        if (assemblies.isEmpty()) return 1.0;
        double sum = 0.0;
        for (Assembly assembly : assemblies) sum += heatFactor(assembly.kind);
        return sum / assemblies.size();
    }

    private double averageRodWorth() {
        if (assemblies.isEmpty()) return 1.0;
        double sum = 0.0;
        for (Assembly assembly : assemblies) sum += rodWorth(assembly.kind);
        return sum / assemblies.size();
    }

    // ---------------------------------------------------------------- structure and controls

    public int getUraniumRodCount() {
        return uraniumRods;
    }

    public int getControlRodCount() {
        return controlRods;
    }

    public double getModeration() {
        return moderation;
    }

    public double getReflection() {
        return reflection;
    }

    public void setControlRodInsertion(float insertion) {
        rodInsertion = Math.max(0.0f, Math.min(1.0f, insertion));
    }

    public float getControlRodInsertion() {
        return rodInsertion;
    }

    /** Dissolved boron in the coolant, in ppm; set by the controller from its coolant. */
    public void setBoronPpm(double ppm) {
        boronPpm = Math.max(0.0, ppm);
    }

    /** The pressurized loop's coolant feedback multiplier; 1.0 for a boiling-water core. */
    public void setCoolantFeedback(double feedback) {
        coolantFeedback = feedback;
    }

    /** Sets the pressurized loop's core cooling, per tick and °C; NaN hands it back to the fuel's conductance. */
    public void setLoopCooling(double perTick) {
        loopCooling = perTick;
    }

    public double getCoolantFeedback() {
        return coolantFeedback;
    }

    /** Absorption the rods reach fully inserted: boronAbsorption × control/fuel rods, capped. */
    private double rodAbsorption() {
        if (uraniumRods <= 0) return 0.0;
        double ratio = (double) controlRods / uraniumRods;
        // For example, 4 control and 8 fuel rods give a ratio of 0.5; boronAbsorption×0.5 is
        // capped at maxRodAbsorption and then scaled by the fuel's average rod worth.
        return Math.min(FissionConfig.maxRodAbsorption, Config.boronAbsorption * ratio) * averageRodWorth();
    }

    /** Multiplication of the fuel in this geometry, cold, clean and with the rods out. */
    private double fuelMultiplication() {
        // Fresh 5% fuel gives 1.7 in a bare core and 1.7×1.25×1.25 ≈ 2.66 fully moderated and
        // reflected.
        return BASE_K * getFuelReactivity() * (1.0 + MODERATION_GAIN * moderation) * (1.0 + REFLECTION_GAIN * reflection);
    }

    /**
     * How many times over the fully inserted rods hold the cold, clean core: 1.0 means just
     * critical, more holds it subcritical.
     */
    public double getMaxAbsorption() {
        double k = fuelMultiplication();
        double available = ROD_WORTH * rodAbsorption();
        if (available <= 0.0) return 0.0;
        // An empty core has nothing to hold: the rods count at their own strength.
        if (!hasFuel()) return rodAbsorption();
        if (k <= 1.0) return Double.MAX_VALUE;
        // Fully inserted rods multiply k by 1−available, so the core is just critical when
        // available equals 1−1/k; the ratio is how far the rods exceed that. For example, k=1.7
        // with available 0.81×1.1=0.891 gives 0.891/0.412 ≈ 2.16. A k of 1 or less is subcritical
        // with the rods out.
        return available / (1.0 - 1.0 / k);
    }

    private double rodFactor(double insertion) {
        // Floored at 0 so a large absorption can't drive the multiplication negative.
        return Math.max(0.0, 1.0 - ROD_WORTH * rodAbsorption() * insertion);
    }

    private double temperatureFactor(double temperature) {
        // For example, 1000 °C gives 1 − 2.6e-4×980 ≈ 0.745; the factor reaches 0 near 3866 °C.
        return Math.max(0.0, 1.0 - TEMPERATURE_COEFFICIENT * (temperature - AMBIENT));
    }

    /** Share of the core without water: steam voids, or the whole core once the water is gone. */
    private double voidFraction() {
        if (Double.isNaN(waterMb)) return 0.0;
        if (waterMb <= 0.0) return 1.0;
        double total = waterMb + steamMb;
        // Steam counts a quarter: 3000 mB of water with 1000 mB of steam gives 0.25×0.25 = 0.0625.
        // A core never told its coolant has no voids.
        return total <= 0.0 ? 0.0 : 0.25 * steamMb / total;
    }

    private double voidFactor() {
        // A dry core keeps 10% (1 − 0.9) times the feedback; the 0.0625 void above gives 0.94375.
        return Math.max(0.0, (1.0 - VOID_WORTH * voidFraction()) * coolantFeedback);
    }

    private double xenonFactor() {
        // The penalty is capped at 0.5, so xenon never takes more than half the multiplication.
        return 1.0 - getXenonPenalty();
    }

    private double boronFactor(double k) {
        // Boron is counted straight in pcm, so its worth adds on top of the other terms.
        double rho = ReactivityModel.pcm(k) - boronPpm * FissionConfig.boronWorthPerPpm;
        // Returns 1/(1 − rho/PCM), the multiplication whose (k−1)/k equals rho/PCM; more boron
        // lowers rho and so lowers the result.
        return 1.0 / (1.0 - rho / ReactivityModel.PCM);
    }

    /** The effective multiplication factor now. */
    private double multiplication(double insertion) {
        if (assemblies.isEmpty()) return 0.0;
        // The factors multiply in one product, boron is applied last as a pcm offset, and an empty
        // core gives 0.
        double k = fuelMultiplication() * rodFactor(insertion) * temperatureFactor(fuelTemp) * voidFactor() * xenonFactor();
        return boronFactor(k);
    }

    /** The reactivity terms now, in pcm. */
    public ReactivityModel.Parts reactivityParts() {
        if (assemblies.isEmpty()) return ReactivityModel.Parts.ZERO;
        // The same factors as multiplication at the current insertion, handed over separately with
        // boronFactor as the callback, so the parts can be told apart.
        return ReactivityModel.split(fuelMultiplication(), rodFactor(rodInsertion), temperatureFactor(fuelTemp),
            voidFactor(), xenonFactor(), this::boronFactor);
    }

    /** Net reactivity now, in pcm. */
    public double getNetReactivity() {
        return assemblies.isEmpty() ? 0.0 : ReactivityModel.pcm(multiplication(rodInsertion));
    }

    /**
     * Subcriticality of the core cold, clean of xenon and with the rods at the given insertion, in
     * pcm (positive = subcritical), with the dissolved boron.
     */
    public double coldShutdownMargin(double insertion) {
        // With no fuel the margin is PCM, which counts as subcritical.
        if (assemblies.isEmpty()) return ReactivityModel.PCM;
        // Temperature and xenon are left out to take the core cold and clean, while voids and
        // boron still count.
        double k = fuelMultiplication() * rodFactor(insertion) * voidFactor();
        return -ReactivityModel.pcm(boronFactor(k));
    }

    /** Subcriticality now, in pcm (positive = subcritical). */
    public double shutdownMargin() {
        // Unlike coldShutdownMargin, this uses the present rods, fuel temperature, xenon, voids
        // and boron.
        return -getNetReactivity();
    }

    /** Rod blocks' worth against the fuel: at least the fuel rod count fully holds the core. */
    public double effectiveRods() {
        // The 1000 cap keeps MAX_VALUE from a core of k ≤ 1 out of the product. For example, 8
        // rods, 2.16 and half insertion give 8.64.
        return uraniumRods * Math.min(getMaxAbsorption(), 1000.0) * rodInsertion;
    }

    // ---------------------------------------------------------------- ticking

    /** One tick of the core with its rods where they are. */
    public void tick() {
        step(rodInsertion);
    }

    /** One tick of a scrammed core: every rod in, the chain reaction stopped, only decay heat. */
    public void scramTick() {
        // step still adds SOURCE, so this tick runs at 1e-5 relative power for heat, iodine and
        // burn; zeroing again afterwards makes readings and the next tick start from nothing.
        neutrons = 0.0;
        step(1.0);
        neutrons = 0.0;
    }

    private void step(double insertion) {
        // Reset first, so a tick without boiling or exchange reports 0.
        boiledHeat = 0.0;
        heatToCoolant = 0.0;

        // Neutron kinetics: growth with the excess multiplication, plus the spontaneous source.
        if (assemblies.isEmpty()) {
            neutrons = 0.0;
        } else {
            double k = multiplication(insertion);
            // For example, k=1.01 at rated power gives 1 + 0.001 + 1e-5. Below 1 the level settles
            // where the source balances the loss, SOURCE/(0.1(1−k)): 0.001 at k=0.9.
            neutrons = neutrons + KINETIC_GAIN * (k - 1.0) * neutrons + SOURCE;
            neutrons = Math.max(0.0, Math.min(MAX_NEUTRONS, neutrons));
        }

        double ratedPerRod = FissionConfig.ratedPowerPerRod;
        // For example, 8 rods at 50 MW, rated power and uranium give 400 MW.
        double fissionMw = neutrons * uraniumRods * ratedPerRod * getFuelHeatFactor();
        // Read before this tick's group update, so this is last tick's decay heat.
        double decayMw = getDecayHeatPower();

        // Fission products.
        double lambdaI = Math.log(2.0) / Math.max(1, Config.iodineHalfLifeTicks);
        double lambdaX = Math.log(2.0) / Math.max(1, Config.xenonHalfLifeTicks);
        double decayedIodine = iodine * lambdaI;
        // Iodine is made at λI×neutrons and decays at λI, so at steady power it settles at the
        // relative power (1.0 at rated).
        iodine += lambdaI * neutrons - decayedIodine;
        // Xenon comes from decaying iodine and is lost by its own decay and by burnout in
        // proportion to the neutrons. After shutdown the burnout stops while iodine keeps feeding
        // in, so xenon first rises, then falls.
        xenon += decayedIodine - lambdaX * xenon - lambdaX * neutrons * xenon;
        xenon = Math.max(0.0, xenon);
        double scale = Math.max(1, Config.decayHeatTimeTicks);
        // Counted in units of one rod's rated power: 400 MW at 50 MW per rod gives 8 ×
        // decayHeatFraction.
        double produced = Config.decayHeatFraction * (uraniumRods <= 0 ? 0.0 : fissionMw / ratedPerRod);
        for (int i = 0; i < decay.length; i++) {
            double tau = DECAY_TIMES[i] * scale;
            // Each group moves 1/tau of the way to its share each tick; tau is floored at 1, so
            // the fast groups jump straight to their target.
            decay[i] += (DECAY_WEIGHTS[i] * produced - decay[i]) / Math.max(1.0, tau);
            decay[i] = Math.max(0.0, decay[i]);
        }

        // Fuel burn.
        if (fissionMw > 0.0 && uraniumRods > 0) {
            // At rated power, 8 rods burn 1.0×8×0.002 = 0.016 units a tick; an assembly that burns
            // out here shrinks fuelCapacity for the heat step below.
            burnFuel(neutrons * uraniumRods * FissionConfig.fuelBurnPerRod);
        }

        // Heat: fission and decay into the fuel, the fuel into the water, the water boils.
        int rods = Math.max(1, uraniumRods);
        double fuelCapacity = fuelCapacity();
        // With no loop, 8 rods give 8×0.005 = 0.04 MJ/K per tick, which carries off 20 MJ a tick
        // at a 500 K fuel lead. With loop cooling, conductance is the share times the fuel
        // capacity, so the fuel's lead shrinks by that share each tick before the cap below.
        double conductance = Double.isNaN(loopCooling) ? rods * fuelConductance() : loopCooling * fuelCapacity;
        // Dividing by 20 turns MW into MJ per tick: 20 MJ into 8 assemblies of 1 MJ/K raises the
        // fuel by 2.5 °C.
        fuelTemp += (fissionMw + decayMw) / 20.0 / fuelCapacity;

        double water = Double.isNaN(waterMb) ? rods * DEFAULT_WATER_PER_ROD : waterMb;
        if (water > 0.0) {
            // For example, 16000 mB × 0.0004 gives 6.4 MJ/K.
            double coolantCapacity = water * waterHeatCapacity();
            double flow = conductance * (fuelTemp - coolantTemp);
            // The exchange never overshoots the common temperature.
            double common = (fuelTemp * fuelCapacity + coolantTemp * coolantCapacity) / (fuelCapacity + coolantCapacity);
            double maxFlow = (fuelTemp - common) * fuelCapacity;
            // With fuel at 300 °C, coolant at 100 °C and equal capacities, the common temperature
            // is 200 °C and the flow is capped at 100 K of fuel capacity. A hotter coolant gives a
            // negative flow, capped the same way.
            flow = flow >= 0.0 ? Math.min(flow, maxFlow) : Math.max(flow, maxFlow);
            fuelTemp -= flow / fuelCapacity;
            coolantTemp += flow / coolantCapacity;
            heatToCoolant = flow;
            if (coolantTemp > SATURATION) {
                // Anything above saturation leaves as boiled heat, and the coolant is held at 285
                // °C: reaching 290 °C in 6.4 MJ/K gives 32 MJ.
                boiledHeat = (coolantTemp - SATURATION) * coolantCapacity;
                coolantTemp = SATURATION;
            }
        } else {
            // A dry core keeps its heat; what little steam is left follows the fuel.
            coolantTemp += (fuelTemp - coolantTemp) * 0.05;
        }

        // The cladding fails above its temperature.
        if (fuelTemp > FissionConfig.claddingFailureTemperature) {
            // At 2000 °C with a 1500 °C limit, damage grows by 0.001 per tick, so an intact core
            // is destroyed after 1000 ticks (50 s); nothing here lowers it again.
            damage = Math.min(1.0, damage + DAMAGE_RATE * (fuelTemp - FissionConfig.claddingFailureTemperature));
        }
    }

    /** Fuel-to-water conductance of one rod, in MJ per K and tick: rated power over 500 K. */
    private static double fuelConductance() {
        // At 50 MW this is 0.005.
        return FissionConfig.ratedPowerPerRod / 20.0 / 500.0;
    }

    /** Heat capacity of the loaded fuel, in MJ/K: an empty core counts as one assembly. */
    private double fuelCapacity() {
        // Counting an empty core as one assembly keeps step and applyExternalCooling from dividing
        // by zero.
        return Math.max(1, assemblies.size()) * fuelHeatCapacity();
    }

    /** Heat capacity of one assembly's fuel, in MJ/K: proportional to the rod's rating. */
    static double fuelHeatCapacity() {
        // At 50 MW this is 1 MJ/K per assembly.
        return 0.02 * FissionConfig.ratedPowerPerRod;
    }

    /** Heat that boils one mB of water into steam, in MJ: a rod at rated power boils 25 mB a tick. */
    public static double boilHeatPerMb() {
        // At 50 MW this is 2.5 MJ per tick over 25, or 0.1 MJ per mB.
        return FissionConfig.ratedPowerPerRod / 20.0 / 25.0;
    }

    /** Heat capacity of one mB of water, in MJ/K: heating it from cold to boiling takes about its boiling heat. */
    public static double waterHeatCapacity() {
        // 0.0004 MJ/K per mB: warming from 20 °C to 285 °C takes 265×0.0004 ≈ 0.106 MJ.
        return boilHeatPerMb() * 0.004;
    }

    /**
     * Tells the core what water and steam it sits in (mB); the next ticks boil that water and feel
     * its voids. No water leaves the core dry.
     */
    public void setCoolant(double water, double steam) {
        // Once set, waterMb is never NaN again, so the default water no longer applies; zero water
        // makes the void fraction 1 and sends step into its dry branch.
        waterMb = Math.max(0.0, water);
        steamMb = Math.max(0.0, steam);
    }

    /**
     * Cooling from outside the core: takes {@code heat} MJ out of it at once (the fuel first, then
     * its water), never below ambient, and leaves {@code steam} mB of steam in the core.
     */
    public void applyExternalCooling(double heat, double steam) {
        double left = Math.max(0.0, heat);
        int rods = Math.max(1, uraniumRods);
        double fuelCapacity = fuelCapacity();
        // The fuel gives up at most what would bring it to ambient. For example, 10 MJ from fuel
        // at 100 °C with 8 MJ/K all comes from the fuel and cools it by 1.25 °C.
        double fromFuel = Math.min(left, Math.max(0.0, fuelTemp - AMBIENT) * fuelCapacity);
        fuelTemp -= fromFuel / fuelCapacity;
        left -= fromFuel;
        double water = Double.isNaN(waterMb) ? rods * DEFAULT_WATER_PER_ROD : waterMb;
        if (left > 0.0 && water > 0.0) {
            double coolantCapacity = water * waterHeatCapacity();
            // The rest comes from the coolant, also floored at ambient; heat beyond what both can
            // give is dropped.
            coolantTemp -= Math.min(left, Math.max(0.0, coolantTemp - AMBIENT) * coolantCapacity) / coolantCapacity;
        }
        // Steam is replaced outright; the water amount is left as it was.
        steamMb = Math.max(0.0, steam);
    }

    /** Mixes water of the given temperature into the coolant, which then holds {@code total} mB. */
    public void mixCoolant(double added, double temperature, double total) {
        if (added <= 0.0 || total <= 0.0) return;
        // A mix weighted by volume: 1000 mB at 20 °C into a total of 4000 mB at 285 °C gives
        // 218.75 °C. The water amount is not changed here.
        double share = Math.min(1.0, added / total);
        coolantTemp += (temperature - coolantTemp) * share;
    }

    /** Adds heat straight to the fuel, in °C. */
    public void applyExternalHeat(double degrees) {
        // Not capped; the next step passes it on to the coolant and to the damage check.
        fuelTemp += degrees;
    }

    public void setFissionProducts(double iodine, double xenon, double decayHeat) {
        this.iodine = Math.max(0.0, iodine);
        this.xenon = Math.max(0.0, xenon);
        // Spreads the total over the groups by weight; since the weights sum to 1, getDecayHeat
        // returns it. A negative total counts as 0.
        for (int i = 0; i < decay.length; i++) decay[i] = Math.max(0.0, decayHeat) * DECAY_WEIGHTS[i];
    }

    /** Stops the chain reaction at once, as a core loaded hot is scrammed for safety. */
    public void forceScramForLoad() {
        // Decay heat, xenon and temperatures are kept; only the chain reaction and the rods
        // change.
        neutrons = 0.0;
        rodInsertion = 1.0f;
    }

    // ---------------------------------------------------------------- readings

    public Core core() {
        return core;
    }

    public double getRatedPower() {
        // Includes the heat factor, so a MOX core rates 15% higher than uranium with the same
        // rods.
        return uraniumRods * FissionConfig.ratedPowerPerRod * getFuelHeatFactor();
    }

    public double getRelativePower() {
        return neutrons;
    }

    /** Fission power now, in MW. */
    public double getPowerOutput() {
        return neutrons * getRatedPower();
    }

    public double getNeutronLevel() {
        // For example, rated power (1.0) reads 1000.
        return neutrons * RATED_NEUTRONS;
    }

    /** The core's multiplication against a bare fresh LEU core: x1.00 for that core. */
    public double getReactivity() {
        if (assemblies.isEmpty()) return 1.0;
        // Ignores rods, temperature, voids and boron: fresh fuel fully moderated and reflected
        // reads 1.5625 times the xenon factor.
        return fuelMultiplication() / BASE_K * xenonFactor();
    }

    public double getCoreTemperature() {
        return fuelTemp;
    }

    public double getCoolantTemperature() {
        return coolantTemp;
    }

    public double getCoreDamage() {
        return damage;
    }

    /** Heat boiled off into steam on the last tick, in MJ. */
    public double getBoiledHeat() {
        return boiledHeat;
    }

    /** Heat the fuel gave the water on the last tick, in MJ. */
    public double getHeatToCoolant() {
        return heatToCoolant;
    }

    /** Decay heat, in units of one rod's rated power. */
    public double getDecayHeat() {
        double sum = 0.0;
        for (double group : decay) sum += group;
        return sum;
    }

    /** Decay heat, in MW. */
    public double getDecayHeatPower() {
        return getDecayHeat() * FissionConfig.ratedPowerPerRod;
    }

    public double getIodine() {
        return iodine;
    }

    public double getXenon() {
        return xenon;
    }

    /** Share of the multiplication xenon takes away; 0 with xenon poisoning off. */
    public double getXenonPenalty() {
        if (!Config.xenonPoisoning) return 0.0;
        // Xenon reaches the 0.5 cap at 12.5; with poisoning off, step still tracks xenon, but it
        // costs nothing.
        return Math.min(0.5, xenon * XENON_WORTH);
    }

    /** A chain reaction is going: more than the spontaneous trickle of neutrons. */
    public boolean isRunning() {
        // The threshold is 1000 times the per-tick source.
        return neutrons > 0.01;
    }

    public ReactorState getState() {
        // Temperature is tested first, so a hot core with its rods in still reads WARNING or
        // worse.
        if (fuelTemp >= FissionConfig.meltdownTemperature()) return ReactorState.MELTING;
        if (fuelTemp >= FissionConfig.dangerTemperature()) return ReactorState.CRITICAL;
        if (fuelTemp >= FissionConfig.warningTemperature()) return ReactorState.WARNING;
        if (isRunning()) return ReactorState.RUNNING;
        if (hasFuel()) return ReactorState.SUPPRESSED;
        return ReactorState.IDLE;
    }

    // ---------------------------------------------------------------- saving

    public void serializeNBT(CompoundTag tag) {
        writeState(tag);
        ListTag list = new ListTag();
        for (Assembly assembly : assemblies) {
            CompoundTag entry = new CompoundTag();
            entry.putString("type", assembly.kind.id());
            entry.putFloat("enrichment", assembly.enrichment);
            entry.putDouble("units", assembly.units);
            entry.putDouble("initialUnits", assembly.initialUnits);
            // Written only when true; on load a missing key reads false.
            if (assembly.legacy) entry.putBoolean("legacy", true);
            list.add(entry);
        }
        tag.put("assemblies", list);
        tag.put("spent", SpentAssembly.save(spent));
    }

    /** What a client needs to show the core: the state without the assembly list. */
    public void serializeForClient(CompoundTag tag) {
        writeState(tag);
        // Totals only; deserializeNBT rebuilds them as equal assemblies.
        tag.putInt("assemblyCount", assemblies.size());
        tag.putDouble("fuelRemaining", getFuelRemaining());
        tag.putDouble("fuelCapacity", getFuelCapacity());
        tag.putFloat("enrichment", getAverageFuelEnrichment());
    }

    private void writeState(CompoundTag tag) {
        tag.putInt("version", SAVE_VERSION);
        tag.putInt("uraniumRodCount", uraniumRods);
        tag.putInt("controlRodCount", controlRods);
        tag.putDouble("moderation", moderation);
        tag.putDouble("reflection", reflection);
        tag.putFloat("rodInsertion", rodInsertion);
        // Saved on the RATED_NEUTRONS scale and divided back on load.
        tag.putDouble("neutronLevel", getNeutronLevel());
        tag.putDouble("coreTemperature", fuelTemp);
        tag.putDouble("coolantTemperature", coolantTemp);
        tag.putDouble("damage", damage);
        tag.putDouble("iodine", iodine);
        tag.putDouble("xenon", xenon);
        for (int i = 0; i < decay.length; i++) tag.putDouble("decayHeat" + i, decay[i]);
        tag.putDouble("boronPpm", boronPpm);
        tag.putDouble("coolantFeedback", coolantFeedback);
    }

    public void deserializeNBT(CompoundTag tag) {
        // A save without a version reads as 0 and so loads as legacy.
        boolean legacy = tag.getInt("version") < SAVE_VERSION;
        uraniumRods = Math.max(0, tag.getInt("uraniumRodCount"));
        controlRods = Math.max(0, tag.getInt("controlRodCount"));
        moderation = clamp01(tag.getDouble("moderation"));
        reflection = clamp01(tag.getDouble("reflection"));
        rodInsertion = Math.max(0.0f, Math.min(1.0f, tag.getFloat("rodInsertion")));
        neutrons = Math.max(0.0, tag.getDouble("neutronLevel")) / RATED_NEUTRONS;
        fuelTemp = tag.contains("coreTemperature") ? tag.getDouble("coreTemperature") : AMBIENT;
        // Saves without a coolant temperature start at the fuel temperature, capped at boiling.
        coolantTemp = tag.contains("coolantTemperature") ? tag.getDouble("coolantTemperature") : Math.min(fuelTemp, SATURATION);
        damage = clamp01(tag.getDouble("damage"));
        iodine = Math.max(0.0, tag.getDouble("iodine"));
        xenon = Math.max(0.0, tag.getDouble("xenon"));
        boronPpm = Math.max(0.0, tag.getDouble("boronPpm"));
        coolantFeedback = tag.contains("coolantFeedback") ? tag.getDouble("coolantFeedback") : 1.0;
        // Per-group keys are used when present; otherwise the old single total is spread by
        // weight, and setFissionProducts rewrites iodine and xenon with the values just read.
        if (tag.contains("decayHeat0")) {
            for (int i = 0; i < decay.length; i++) decay[i] = Math.max(0.0, tag.getDouble("decayHeat" + i));
        } else {
            setFissionProducts(iodine, xenon, tag.getDouble("decayHeat"));
        }

        assemblies.clear();
        if (tag.contains("assemblies", Tag.TAG_LIST)) {
            ListTag list = tag.getList("assemblies", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                FuelKind kind = FuelKind.fromId(entry.getString("type"));
                float enrichment = entry.getFloat("enrichment");
                // A missing initial size is recomputed from kind and enrichment; missing units
                // mean a fresh assembly.
                double initial = entry.contains("initialUnits") ? entry.getDouble("initialUnits") : unitsFor(kind, enrichment);
                double units = entry.contains("units") ? entry.getDouble("units") : initial;
                assemblies.add(new Assembly(kind, enrichment, initial, units, entry.getBoolean("legacy")));
            }
        } else if (tag.contains("assemblyCount")) {
            // A client packet carries only the totals: they are spread evenly over as many
            // assemblies, so every total reads back the same.
            int count = Math.max(0, tag.getInt("assemblyCount"));
            if (count > 0) {
                int free = Math.max(0, uraniumRods - count);
                // Subtracting free channels at the standard size inverts getFuelCapacity, so
                // capacity and remaining read back the same. The packet carries no fuel kind, so
                // every rebuilt assembly is uranium.
                double loaded = Math.max(0.0, tag.getDouble("fuelCapacity") - free * Config.fuelUnitsPerAssembly);
                double units = tag.getDouble("fuelRemaining");
                float enrichment = tag.getFloat("enrichment");
                for (int i = 0; i < count; i++) {
                    assemblies.add(new Assembly(FuelKind.URANIUM, enrichment, loaded / count, units / count, false));
                }
            }
        } else if (tag.contains("fuelRemaining")) {
            // An old save kept one unit counter: it becomes whole assemblies of the standard size,
            // the last one partly burnt, with the old fixed reactivity.
            double left = Math.max(0.0, tag.getDouble("fuelRemaining"));
            double size = Config.fuelUnitsPerAssembly;
            // For example, 2.5 standard sizes become two full assemblies and one half-burnt one;
            // the partial one comes last, so burnFuel takes the full ones first.
            while (left > 1.0e-9) {
                double units = Math.min(size, left);
                assemblies.add(new Assembly(FuelKind.URANIUM, 5.0f, size, units, true));
                left -= units;
            }
        }
        spent.clear();
        if (tag.contains("spent", Tag.TAG_LIST)) spent.addAll(SpentAssembly.load(tag.getList("spent", Tag.TAG_COMPOUND)));

        // Runs after every field is read, so the caps apply to values from the tag, whichever
        // branch loaded the fuel.
        if (legacy) {
            // The old model ran far hotter and counted neutrons on another scale: a core saved by
            // it loads no hotter than the cladding limit and at no more than rated power.
            fuelTemp = Math.min(fuelTemp, FissionConfig.claddingFailureTemperature);
            coolantTemp = Math.min(coolantTemp, SATURATION);
            neutrons = Math.min(neutrons, 1.0);
        }
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
