/*
 * Holds the antimatter config entries and the parameter records built from them, which the trap,
 * vial, conduit, blast and injector code reads through the static accessors. define() registers
 * the entries on a builder, and bake() reads their loaded values and rebuilds the records. Until
 * bake() runs, each accessor returns the model's DEFAULT record. The set methods replace a baked
 * record directly; a later bake() overwrites trap, vial and conduit overrides, but not the
 * injector override, which injector() checks first.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationBlastModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.ConduitTransfer;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;

/**
 * Every number the antimatter machines own: the config entries, and their baked values.
 */
public final class AntimatterConfig {
    // One entry per trap tier.

    private static final Map<TrapTier, ModConfigSpec.DoubleValue> CAPACITY = new EnumMap<>(TrapTier.class);
    /**
     * define() puts an entry here for every TrapTier, and bake() looks up each tier unguarded, so
     * the two loops must cover the same tiers.
     */
    private static final Map<TrapTier, ModConfigSpec.DoubleValue> IDLE_FE = new EnumMap<>(TrapTier.class);
    private static final Map<TrapTier, ModConfigSpec.DoubleValue> LOAD_FE = new EnumMap<>(TrapTier.class);

    /**
     * These spec handles stay null until define() runs, and bake() dereferences them, so define()
     * must come first.
     */
    private static ModConfigSpec.IntValue BUFFER_TICKS;
    private static ModConfigSpec.IntValue QUENCH_TICKS;
    private static ModConfigSpec.DoubleValue LOW_POWER_SHARE;

    /**
     * No entry exists for the vial's low-battery share; bake() takes it from the default record.
     */
    private static ModConfigSpec.DoubleValue VIAL_CAPACITY;
    private static ModConfigSpec.IntValue VIAL_BATTERY;
    private static ModConfigSpec.IntValue VIAL_RECHARGE;
    private static ModConfigSpec.DoubleValue VIAL_TRANSFER;

    private static ModConfigSpec.IntValue CONDUIT_FE;
    private static ModConfigSpec.DoubleValue CONDUIT_RATE;
    private static ModConfigSpec.IntValue CONDUIT_MAX;

    /**
     * Only these three blast figures and the block-breaking switch are configurable; base radius,
     * growth, minimum radius, pulse factor and fizzle threshold stay at their defaults.
     */
    private static ModConfigSpec.DoubleValue BLAST_MAX_RADIUS;
    private static ModConfigSpec.DoubleValue BLAST_DOSE_PER_NG;
    private static ModConfigSpec.DoubleValue BLAST_MAX_DOSE;
    private static ModConfigSpec.BooleanValue BLAST_BREAKS_BLOCKS;

    private static ModConfigSpec.IntValue INJECTOR_COOLDOWN;
    private static ModConfigSpec.IntValue INJECTOR_SHOT_FE;

    // Baked values, defaults until the config is loaded.

    private static final Map<TrapTier, PenningTrapModel.Params> TRAPS = new EnumMap<>(TrapTier.class);

    static {
        // Seeds each tier with its defaults so trap() returns a record before the config loads.
        for (TrapTier tier : TrapTier.values()) TRAPS.put(tier, tier.defaults());
    }

    private static VialBattery.Params vial = VialBattery.Params.DEFAULT;
    private static ConduitTransfer.Params conduit = ConduitTransfer.Params.DEFAULT;
    private static AnnihilationBlastModel.Params blast = AnnihilationBlastModel.Params.DEFAULT;

    /**
     * Read when an annihilation explodes to choose between a block-breaking and a non-breaking
     * explosion.
     */
    public static boolean blastBreaksBlocks = true;
    /**
     * Ticks between shots on one Antiproton Injector.
     */

    public static int injectorCooldownTicks = InjectorModel.Params.DEFAULT.cooldownTicks();

    /**
     * What one shot of an Antiproton Injector costs its buffer, in Forge Energy.
     */

    public static int injectorShotFe = InjectorModel.Params.DEFAULT.shotFe();

    /**
     * Null means injector() builds from the configured values; bake() never clears it.
     */
    private static InjectorModel.Params injectorOverride;

    private AntimatterConfig() {}

    /** Registers the config entries. */
    public static void define(ModConfigSpec.Builder builder) {
        for (TrapTier tier : TrapTier.values()) {
            PenningTrapModel.Params d = tier.defaults();
            // Each tier gets its own key prefix, so capacity is stored as "antimatter.trap." + the
            // tier id + ".capacity".
            String k = "antimatter.trap." + tier.id() + ".";
            // The lower bound of 1e-3 ng keeps a trap's capacity above zero.
            CAPACITY.put(tier, builder.comment("Antimatter a " + tier.id() + " Penning trap holds, in nanograms.")
                .defineInRange(k + "capacity", d.capacity(), 1e-3, 1e6));
            IDLE_FE.put(tier, builder.comment("Forge Energy per tick its field costs, loaded or not.")
                .defineInRange(k + "idleFe", d.idleFe(), 0.0, 1e6));
            LOAD_FE.put(tier, builder.comment("Extra Forge Energy per tick at full charge, in proportion to the fill.")
                .defineInRange(k + "loadFe", d.loadFe(), 0.0, 1e6));
        }

        // Buffer, quench and low-power entries are shared by all tiers, so their defaults come
        // from the common DEFAULT record, not from a tier's own defaults.
        PenningTrapModel.Params d = PenningTrapModel.Params.DEFAULT;
        BUFFER_TICKS = builder.comment("Ticks of full demand a trap's own energy buffer holds when its power is cut.")
            .defineInRange("antimatter.trap.bufferTicks", d.bufferTicks(), 1, 72_000);
        QUENCH_TICKS = builder.comment("Ticks from a loaded trap losing its field to the annihilation (the quench alarm).")
            .defineInRange("antimatter.trap.quenchTicks", d.quenchTicks(), 1, 1200);
        // A share, so it is limited to 0..1; at 0 a trap never warns.
        LOW_POWER_SHARE = builder.comment("Share of the energy buffer below which a trap warns of low power.")
            .defineInRange("antimatter.trap.lowPowerShare", d.lowPowerShare(), 0.0, 1.0);

        VialBattery.Params v = VialBattery.Params.DEFAULT;
        VIAL_CAPACITY = builder.comment("Antimatter an Antimatter Vial holds, in nanograms.")
            .defineInRange("antimatter.vial.capacity", v.capacity(), 1e-3, 1e6);
        // At least 1 tick, so a vial outside a trap never keeps its field indefinitely without a
        // recharge.
        VIAL_BATTERY = builder.comment("Ticks a vial's battery holds its field outside a powered trap; then it annihilates.")
            .defineInRange("antimatter.vial.batteryTicks", v.batteryTicks(), 1, 1_000_000);
        VIAL_RECHARGE = builder.comment("Battery ticks a powered trap's vial port puts back per tick.")
            .defineInRange("antimatter.vial.rechargePerTick", v.rechargePerTick(), 0, 1_000_000);
        VIAL_TRANSFER = builder.comment("Antimatter a trap's vial port moves into or out of a vial per tick, in nanograms.")
            .defineInRange("antimatter.vial.transferPerTick", v.transferPerTick(), 1e-4, 1e6);

        ConduitTransfer.Params c = ConduitTransfer.Params.DEFAULT;

        // Zero is allowed, making conduits free to run.
        CONDUIT_FE = builder.comment("Forge Energy per tick every block of Antimatter Conduit needs. "
                + "A network short of it moves nothing.")
            .defineInRange("antimatter.conduit.fePerBlock", c.fePerBlock(), 0, 1_000_000);
        CONDUIT_RATE = builder.comment("Antimatter one conduit network moves per tick, in nanograms.")
            .defineInRange("antimatter.conduit.ratePerTick", c.ratePerTick(), 0.0, 1e6);
        // At least one block, so a single conduit block stays within the limit.
        CONDUIT_MAX = builder.comment("Longest conduit network that still works, in blocks.")
            .defineInRange("antimatter.conduit.maxSegments", c.maxSegments(), 1, 4096);

        AnnihilationBlastModel.Params b = AnnihilationBlastModel.Params.DEFAULT;

        // The lower bound is the default minimum radius, so the configured maximum can never fall
        // below the minimum.
        BLAST_MAX_RADIUS = builder.comment("Largest annihilation explosion, in blocks: 2 + 1.2 x cube root of "
                + "the nanograms, at least 3.")
            .defineInRange("antimatter.blast.maxRadius", b.maxRadius(), b.minRadius(), 32.0);

        BLAST_DOSE_PER_NG = builder.comment("Gamma dose at the centre of an annihilation per nanogram; "
                + "it reaches twice the blast radius.")
            .defineInRange("antimatter.blast.dosePerNanogram", b.dosePerNg(), 0.0, 1e6);
        BLAST_MAX_DOSE = builder.comment("Highest gamma dose at the centre of an annihilation.")
            .defineInRange("antimatter.blast.maxCentreDose", b.maxCentreDose(), 0.0, 1e6);
        // Unlike the other entries, this boolean has no default record behind it; both the entry
        // and the field default to true.
        BLAST_BREAKS_BLOCKS = builder.comment("Whether an annihilation breaks blocks, or only hurts "
                + "and irradiates what is near.")
            .define("antimatter.blast.breaksBlocks", true);

        InjectorModel.Params i = InjectorModel.Params.DEFAULT;

        INJECTOR_COOLDOWN = builder.comment("Ticks an Antiproton Injector waits after a shot before it "
                + "may fire again.")
            .defineInRange("antimatter.injector.cooldownTicks", i.cooldownTicks(), 0, 72_000);

        // The second comment line is written as a separate line of the entry's comment.
        INJECTOR_SHOT_FE = builder.comment(
                "Forge Energy one shot of an Antiproton Injector takes from its buffer "
                + "(the beam nozzle's pulse).", "Its dose is antimatter.ignitionDose.")
            .defineInRange("antimatter.injector.shotFe", i.shotFe(), 0, 100_000_000);
    }

    /** Bakes the loaded values. */
    public static void bake() {
        // Read once and put into every tier's record.
        int bufferTicks = BUFFER_TICKS.get();
        int quenchTicks = QUENCH_TICKS.get();
        double lowShare = LOW_POWER_SHARE.get();
        for (TrapTier tier : TrapTier.values()) {
            // Replaces each tier's record, discarding anything set by setTrap().
            TRAPS.put(tier, new PenningTrapModel.Params(CAPACITY.get(tier).get(), IDLE_FE.get(tier).get(),
                LOAD_FE.get(tier).get(), bufferTicks, quenchTicks, lowShare));
        }

        VialBattery.Params v = VialBattery.Params.DEFAULT;

        // The fourth argument, the low-battery share, keeps its default because it has no entry.
        vial = new VialBattery.Params(VIAL_CAPACITY.get(), VIAL_BATTERY.get(), VIAL_RECHARGE.get(),
            v.lowShare(), VIAL_TRANSFER.get());
        conduit = new ConduitTransfer.Params(CONDUIT_FE.get(), CONDUIT_RATE.get(), CONDUIT_MAX.get());

        AnnihilationBlastModel.Params b = AnnihilationBlastModel.Params.DEFAULT;
        // Arguments follow the record's order: the fourth, sixth and seventh come from config, the
        // rest from the defaults.
        blast = new AnnihilationBlastModel.Params(b.baseRadius(), b.radiusPerCbrtNg(), b.minRadius(),
            BLAST_MAX_RADIUS.get(), b.pulseRadiusFactor(), BLAST_DOSE_PER_NG.get(), 
            BLAST_MAX_DOSE.get(), b.fizzleNg());
        blastBreaksBlocks = BLAST_BREAKS_BLOCKS.get();
        // These public fields are updated in place; injector() reads them on each call.
        injectorCooldownTicks = INJECTOR_COOLDOWN.get();
        injectorShotFe = INJECTOR_SHOT_FE.get();
    }

    /**
     * The Antiproton Injector's full figures, ignition dose included (taken from
     * {@link AcceleratorConfig#ignitionDose}), unless an override is set.
     */
    public static InjectorModel.Params injector() {
        // An override wins over the config until setInjector(null) is called.
        if (injectorOverride != null) return injectorOverride;
        var d = InjectorModel.Params.DEFAULT;
        // The ignition dose is read from AcceleratorConfig on every call, so a change there shows
        // up without rebaking this class; confinement, density and ignition temperature stay at
        // their defaults.
        return new InjectorModel.Params(AcceleratorConfig.ignitionDose,
            injectorCooldownTicks, injectorShotFe, d.minConfinement(), d.minDensity(), d.ignitionTemp());
    }

    /** Overrides the injector figures; {@code null} goes back to the configured ones. */
    public static void setInjector(InjectorModel.Params params) {
        injectorOverride = params;
    }

    /**
     * Not null for any tier, because the static block seeds every tier and bake() and setTrap()
     * only replace entries.
     */
    public static PenningTrapModel.Params trap(TrapTier tier) {
        return TRAPS.get(tier);
    }

    public static VialBattery.Params vial() {
        return vial;
    }

    public static ConduitTransfer.Params conduit() {
        return conduit;
    }

    public static AnnihilationBlastModel.Params blast() {
        return blast;
    }

    /** Overrides a tier's figures, bypassing the config. */
    public static void setTrap(TrapTier tier, PenningTrapModel.Params params) {
        // Holds only until the next bake(), which rebuilds every tier from the config.
        TRAPS.put(tier, params);
    }

    /**
     * Like setTrap(), this holds only until the next bake().
     */
    public static void setVial(VialBattery.Params params) {
        vial = params;
    }

    /**
     * Like setTrap(), this holds only until the next bake().
     */
    public static void setConduit(ConduitTransfer.Params params) {
        conduit = params;
    }
}
