/*
 * Holds the isotope physics settings in static fields that the rest of the mod reads. define must
 * run first: it registers each config entry on the builder and keeps its handle in a static field.
 * bake then reads those handles and rebuilds the plain fields and parameter records, copying the
 * settings that are not exposed in the config from each Params.DEFAULT. Until bake runs, readers
 * see the hard-coded defaults and each isotope's built-in half-life. The handles are assigned only
 * in define, so calling bake before define throws a NullPointerException.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.isotope.physics.AmericiumIngrowth;
import org.solbenex.create_nuclearindustry.isotope.physics.GammaIrradiation;
import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.isotope.physics.MedicalKitModel;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.isotope.physics.RadiographyModel;
import org.solbenex.create_nuclearindustry.isotope.physics.SmokeDetectorModel;
import org.solbenex.create_nuclearindustry.isotope.physics.TechnetiumCow;

/**
 * The isotope physics' dials: half-lives and process strengths, defined in the
 * config and baked into plain fields.
 */
public final class IsotopeConfig {

    /** Every isotope clock is multiplied by this. */
    public static double timeScale = 1.0;

    /** Fraction of plutonium that must be americium-241 before it can be processed. */
    public static double americiumMinYield = 0.15;

    /**
     * Filled at class load with every isotope's built-in half-life, so lookups never miss; bake
     * then overwrites the entries with the configured values.
     */
    private static final Map<Isotope, Double> HALF_LIVES = new EnumMap<>(Isotope.class);

    // Parameter records, rebuilt from the config values by bake().

    private static NeutronActivation.Params channel = NeutronActivation.Params.DEFAULT;
    /**
     * Like channel, these hold the DEFAULT records until bake replaces them, and the getters below
     * return whichever record was assigned last.
     */
    private static GammaIrradiation.Params irradiator = GammaIrradiation.Params.DEFAULT;
    private static SmokeDetectorModel.Params smoke = SmokeDetectorModel.Params.DEFAULT;
    private static AmericiumIngrowth.Params americium = AmericiumIngrowth.Params.DEFAULT;
    private static MedicalKitModel.Params kit = MedicalKitModel.Params.DEFAULT;
    private static RadiographyModel.Params radiography = RadiographyModel.Params.DEFAULT;
    private static TechnetiumCow.Params cow = TechnetiumCow.Params.DEFAULT;

    // Lowest beam energy at which a Target Station irradiates its target, GeV.
    public static double targetMinEnergyGev = 1.0;

    /** Technetium-99m activity one dose takes from an elution. */
    public static double cowKitActivity = 0.15;

    /** Most technetium-99m doses one elution gives. */
    public static int cowMaxKits = 4;

    static {
        // Adds an entry for each enum constant, which halfLifeDays relies on when it unboxes the
        // map value.
        for (Isotope isotope : Isotope.values()) {
            HALF_LIVES.put(isotope, isotope.halfLifeDays());
        }
    }

    /**
     * Static holder only, never instantiated.
     */
    private IsotopeConfig() {
    }

    /**
     * The config defaults are taken from the same Params.DEFAULT records the fields start with, so
     * an untouched config bakes to the same values as before loading; out-of-range entries are
     * held within each defineInRange range.
     */
    public static void define(ModConfigSpec.Builder builder) {
        TIME_SCALE = builder
                .comment("Speeds every isotope clock up (2 = twice as fast) or slows it down (0.5).")
                .defineInRange("isotopes.timeScale", 1.0, 0.001, 1000);

        for (Isotope isotope : Isotope.values()) {
            // One entry per isotope, keyed by its id, with the enum's half-life as the default;
            // the handle goes into HALF_LIFE_SPEC for bake.
            halfLifeSpec(isotope, builder
                    .comment("Half-life of " + isotope.id() + ", in game days (24000 ticks) at time scale 1.")
                    .defineInRange("isotopes." + isotope.id() + ".halfLifeDays",
                            isotope.halfLifeDays(), 0.001, 1.0e7));
        }

        // Used only to seed the defaults below; bake builds a new record from the loaded values.
        var chan = NeutronActivation.Params.DEFAULT;
        CHANNEL_FLUENCE = builder
                .comment("Fluence (neutron level x ticks) that activates 63% of a target in the reactor irradiation channel.")
                .defineInRange("isotopes.channel.fluenceScale", chan.fluenceScale(), 1.0, 1.0e12);
        CHANNEL_ACTIVITY = builder
                .comment("Share of a target the channel activates before it hands the target out as cobalt-60.")
                .defineInRange("isotopes.channel.targetActivity", chan.targetActivity(), 0.01, 0.99);

        var irr = GammaIrradiation.Params.DEFAULT;
        STERILISING_KGY = builder
                .comment("Dose that sterilises food under the Gamma Irradiator, kGy.")
                .defineInRange("isotopes.irradiator.sterilisingKGy", irr.sterilisingKGy(), 0.01, 1000.0);
        KGY_PER_TICK = builder
                .comment("Dose rate of one fresh cobalt-60 source in the Gamma Irradiator, kGy per tick.")
                .defineInRange("isotopes.irradiator.kGyPerTick", irr.kGyPerTickAtFull(), 0.0001, 100.0);

        var sm = SmokeDetectorModel.Params.DEFAULT;
        SMOKE_RADIUS = builder
                .comment("Blocks a Smoke Detector looks for fire, campfires and lava.")
                .defineInRange("isotopes.smokeDetector.radius", sm.radius(), 1, 16);

        var am = AmericiumIngrowth.Params.DEFAULT;
        AMERICIUM_HALF_LIFE = builder
                .comment("Days for plutonium to grow half its final share of americium-241 (Pu-241 decay).")
                .defineInRange("isotopes.americium.ingrowthHalfLifeDays", am.ingrowthHalfLifeDays(), 0.01, 1.0e6);
        AMERICIUM_MAX = builder
                .comment("Share of americium-241 very old plutonium ends up with.")
                .defineInRange("isotopes.americium.maxYield", am.maxYield(), 0.0, 1.0);
        // The literal 0.15 matches the initial value of americiumMinYield, so the baked and
        // unbaked thresholds agree.
        AMERICIUM_MIN = builder
                .comment("Share of americium-241 plutonium needs before the americium separation takes it.")
                .defineInRange("isotopes.americium.minYield", 0.15, 0.0, 1.0);

        var kt = MedicalKitModel.Params.DEFAULT;
        KIT_BOOST = builder
                .comment("Extra strength a fresh technetium-99m dose gives potassium iodide and Prussian blue (0.5 = 50%).")
                .defineInRange("isotopes.medicalKit.maxBoost", kt.maxBoost(), 0.0, 10.0);
        KIT_TICKS = builder
                .comment("Ticks the medical kit's tracer lasts at full activity.")
                .defineInRange("isotopes.medicalKit.boostTicks", kt.boostTicks(), 1, 72000);

        var ra = RadiographyModel.Params.DEFAULT;
        RADIOGRAPHY_DOSE = builder
                .comment("Dose the operator of a Radiography Camera takes per shot with a fresh source.")
                .defineInRange("isotopes.radiography.operatorDose", ra.operatorDosePerShot(), 0.0, 1.0e3);

        // Its default of 1.0 matches the initial value of targetMinEnergyGev.
        TARGET_MIN_ENERGY = builder
                .comment("Lowest beam energy, GeV, at which a Target Station irradiates its target (it makes antiprotons above accelerator.antimatter.thresholdGev).")
                .defineInRange("isotopes.target.minEnergyGev", 1.0, 0.0, 1000.0);

        // The technetium cow, see TechnetiumCow.
        COW_KIT_ACTIVITY = builder
                .comment("Technetium-99m activity one dose takes from an elution.")
                .defineInRange("isotopes.technetiumGenerator.doseActivity", 0.15, 0.001, 1.0);

        // Range 1 to 64, so after bake an elution always allows at least one dose.
        COW_MAX_KITS = builder
                .comment("Most technetium-99m doses one elution gives.")
                .defineInRange("isotopes.technetiumGenerator.maxDoses", 4, 1, 64);
    }

    // The raw config values, read by bake().
    private static ModConfigSpec.DoubleValue TIME_SCALE;
    /**
     * Populated by halfLifeSpec during define and walked by bake, in enum order.
     */
    private static java.util.EnumMap<Isotope, ModConfigSpec.DoubleValue> HALF_LIFE_SPEC =
            new java.util.EnumMap<>(Isotope.class);

    private static void halfLifeSpec(Isotope isotope, ModConfigSpec.DoubleValue value) {
        HALF_LIFE_SPEC.put(isotope, value);
    }

    /**
     * These stay null until define assigns them.
     */
    private static ModConfigSpec.DoubleValue CHANNEL_FLUENCE, CHANNEL_ACTIVITY,
            STERILISING_KGY, KGY_PER_TICK,
            AMERICIUM_HALF_LIFE, AMERICIUM_MAX, AMERICIUM_MIN,
            KIT_BOOST, RADIOGRAPHY_DOSE;
    private static ModConfigSpec.IntValue SMOKE_RADIUS, KIT_TICKS;

    private static ModConfigSpec.DoubleValue TARGET_MIN_ENERGY;

    private static ModConfigSpec.DoubleValue COW_KIT_ACTIVITY;
    private static ModConfigSpec.IntValue COW_MAX_KITS;

    /** Copies the loaded config values into the fields read at runtime. */
    public static void bake() {
        // Every later use of the isotope clocks scales by this, e.g. 2.0 makes ages advance twice
        // as fast.
        timeScale = TIME_SCALE.get();
        // Overwrites only the isotopes that define registered, which is all of them.
        HALF_LIFE_SPEC.forEach((isotope, value) -> HALF_LIVES.put(isotope, value.get()));
        channel = new NeutronActivation.Params(CHANNEL_FLUENCE.get(), CHANNEL_ACTIVITY.get());
        // The irradiator's maxTicks and emissionAtFull have no config entry, so they keep their
        // default values.
        var irr = GammaIrradiation.Params.DEFAULT;
        irradiator = new GammaIrradiation.Params(STERILISING_KGY.get(), KGY_PER_TICK.get(),
                irr.maxTicks(), irr.emissionAtFull());
        var sm = SmokeDetectorModel.Params.DEFAULT;
        smoke = new SmokeDetectorModel.Params(SMOKE_RADIUS.get(), sm.halfDropSmoke(), sm.alarmDrop(),
                sm.minActivity());
        // Together with americiumMinYield, this drives AgedPlutoniumIngredient's age threshold and
        // its display stacks.
        americium = new AmericiumIngrowth.Params(AMERICIUM_HALF_LIFE.get(), AMERICIUM_MAX.get());
        americiumMinYield = AMERICIUM_MIN.get();
        var kt = MedicalKitModel.Params.DEFAULT;
        kit = new MedicalKitModel.Params(kt.minActivity(), KIT_BOOST.get(), KIT_TICKS.get());
        var ra = RadiographyModel.Params.DEFAULT;
        radiography = new RadiographyModel.Params(ra.minActivity(), ra.exposureTicksAtFull(),
                ra.maxExposureTicks(), ra.fullPenetration(), ra.halfValueBlocks(), RADIOGRAPHY_DOSE.get());
        targetMinEnergyGev = TARGET_MIN_ENERGY.get();
        cowKitActivity = COW_KIT_ACTIVITY.get();
        cowMaxKits = COW_MAX_KITS.get();
        var cw = TechnetiumCow.Params.DEFAULT;
        // Must follow the HALF_LIVES refresh above, so the cow takes the configured molybdenum-99
        // and technetium-99m half-lives rather than the built-in ones.
        cow = new TechnetiumCow.Params(
                HALF_LIVES.get(Isotope.MOLYBDENUM_99), HALF_LIVES.get(Isotope.TECHNETIUM_99M),
                cw.branching(), cw.elutionEfficiency(), cw.exhaustedBelow());
    }

    /** Configured half-life in game days. */
    public static double halfLifeDays(Isotope isotope) {
        // Unboxing never sees null, because the static block seeds every isotope.
        return HALF_LIVES.get(isotope);
    }

    /**
     * These getters return whatever record the last bake assigned, or DEFAULT before the first
     * bake.
     */
    public static NeutronActivation.Params channel() { return channel; }

    public static GammaIrradiation.Params irradiator() { return irradiator; }

    public static SmokeDetectorModel.Params smoke() { return smoke; }

    public static AmericiumIngrowth.Params americium() { return americium; }

    public static MedicalKitModel.Params kit() { return kit; }

    public static RadiographyModel.Params radiography() { return radiography; }

    public static TechnetiumCow.Params cow() { return cow; }
}
