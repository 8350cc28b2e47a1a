package org.solbenex.create_nuclearindustry.explosive;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;

/**
 * The nuclear explosives' tunables, under the {@code explosive} prefix.
 *
 * <p>These are the physical model: how far craters, zones, flashes and fires reach, and the
 * ceilings of thermonuclear warheads.
 */
public final class ExplosiveConfig {

    // ── Damage profile ────────────────────────────────────────────────────────────────────────

    /** Whether a detonation carves a crater and raises fires. */
    public static boolean crater = true;

    /** Whether the crater loads the chunks it reaches, generating any not yet part of the world. */
    public static boolean craterLoadsChunks = true;

    /** Whether claimed chunks (Open Parties and Claims, FTB Chunks) leave a crater alone. */
    public static boolean respectClaims = true;

    /** Most chunks one detonation waits on at once - let go as each is done with. */
    public static int chunksAtOnce = 8;

    /** Blocks tougher than this survive a nuclear detonation altogether. */
    public static double blastProofResistance = 1200.0;

    /** Blast overpressure inside which everything standing is wrecked, in kPa. */
    public static double severeOverpressure = 35.0;

    /** Blast overpressure inside which part of what stands is wrecked, in kPa. */
    public static double moderateOverpressure = 12.0;

    /** The thermal flash's reach, as a multiple of the destruction radius. */
    public static double thermalReach = 1.6;

    /** Whether the flash sets fires. */
    public static boolean thermalFires = true;

    /** Most fires per tick. */
    public static int thermalFiresPerTick = 24;

    /**
     * The prompt radiation dose at the fireball's edge, in the dose players carry (sickness from
     * {@code radiation.sicknessThreshold}).
     *
     * <p>It falls with the square of the distance and with the air in between, and walls cut it
     * like other radiation. {@code 0} turns prompt radiation off.
     */
    public static double promptEdgeDose = 3000.0;

    /**
     * How much the wind stretches a detonation's fallout into a plume.
     *
     * <p>0 keeps a circle; 1 reaches twice as far downwind and half as far upwind.
     */
    public static double windStretch = 1.0;

    /** Most unsupported blocks per tick that fall as falling blocks after a detonation. */
    public static int fallingDebrisPerTick = 40;

    /** Most falling blocks one detonation makes - past it, unsupported blocks just stay. */
    public static int maxFallingDebris = 1500;

    /**
     * How high a missile set to airburst detonates above its target, as a multiple of its
     * fireball's radius.
     */
    public static double airburstHeight = 2.0;

    /** How far from a detonation, in blocks, a player still sees its flash and cloud. */
    public static int visualRange = 4096;

    /**
     * Furthest from ground zero, in blocks, that a detonation changes the ground: wrecking,
     * scorching and fires shrink to fit inside it.
     */
    public static int craterMaxReach = 768;

    // ── Thermonuclear warheads ─────────────────────────────────────────────────────────────────

    /** Whether an assembled warhead can light its secondary. Off, it is only ever its fission primary. */
    public static boolean thermonuclearEnabled = true;

    /** Largest destruction radius a warhead's fuel can reach, in blocks. */
    public static int thermonuclearMaxRadius = 750;

    /**
     * Largest blast power a warhead's fuel can reach, on the atomic bomb's scale. The blast
     * wave's strength and the shaking follow it.
     */
    public static double thermonuclearMaxPower = 4320.0;

    /** Widest crater bowl a warhead's fuel can dig, in blocks. */
    public static double thermonuclearMaxCraterRadius = 110.0;

    /** Furthest a warhead's blast wave travels, in blocks. Atomic warheads keep {@code civilDefense.blastWave.maxRadius}. */
    public static int thermonuclearBlastWaveMaxRadius = 768;

    /** How far a warhead's thermal flash reaches, a multiple of its destruction radius. */
    public static double thermonuclearThermalReach = 1.4;

    /** Seconds a thermonuclear bomb counts down once powered. */
    public static int thermonuclearCountdownSeconds = 15;

    /**
     * How much wider a full depleted uranium tamper makes the fallout, as multiples of the
     * destruction radius on top of the usual 1.5.
     */
    public static double thermonuclearTamperFalloutReach = 0.5;

    /** Strength of the hot spot a full tamper leaves at ground zero, fading over days. */
    public static double thermonuclearTamperHotSpot = 150.0;

    /**
     * Spec handles filled in by define(); they stay null until it runs, so bake() before define()
     * throws a NullPointerException.
     */
    private static ModConfigSpec.BooleanValue craterValue;
    private static ModConfigSpec.BooleanValue craterLoadsChunksValue;
    private static ModConfigSpec.BooleanValue respectClaimsValue;
    private static ModConfigSpec.IntValue chunksAtOnceValue;
    private static ModConfigSpec.DoubleValue severeOverpressureValue;
    private static ModConfigSpec.DoubleValue moderateOverpressureValue;
    private static ModConfigSpec.DoubleValue blastProofResistanceValue;
    private static ModConfigSpec.DoubleValue thermalReachValue;
    private static ModConfigSpec.BooleanValue thermalFiresValue;
    private static ModConfigSpec.IntValue thermalFiresPerTickValue;
    private static ModConfigSpec.DoubleValue promptEdgeDoseValue;
    private static ModConfigSpec.DoubleValue windStretchValue;
    private static ModConfigSpec.IntValue fallingDebrisPerTickValue;
    private static ModConfigSpec.IntValue maxFallingDebrisValue;
    private static ModConfigSpec.DoubleValue airburstHeightValue;
    private static ModConfigSpec.IntValue visualRangeValue;
    private static ModConfigSpec.IntValue craterMaxReachValue;
    private static ModConfigSpec.BooleanValue thermonuclearEnabledValue;
    private static ModConfigSpec.IntValue thermonuclearMaxRadiusValue;
    private static ModConfigSpec.DoubleValue thermonuclearMaxPowerValue;
    private static ModConfigSpec.DoubleValue thermonuclearMaxCraterRadiusValue;
    private static ModConfigSpec.IntValue thermonuclearBlastWaveMaxRadiusValue;
    private static ModConfigSpec.DoubleValue thermonuclearThermalReachValue;
    private static ModConfigSpec.IntValue thermonuclearCountdownSecondsValue;
    private static ModConfigSpec.DoubleValue thermonuclearTamperFalloutReachValue;
    private static ModConfigSpec.DoubleValue thermonuclearTamperHotSpotValue;

    /**
     * Only static state and static helpers, so no instance is ever made.
     */
    private ExplosiveConfig() {}

    /**
     * Registers every explosive key on the shared builder. It must run before the spec is built
     * and before bake(), since bake() reads the handles assigned here. Each default here matches
     * the starting value of its public field, so code reading the fields before the first bake()
     * sees the same numbers.
     */
    public static void define(ModConfigSpec.Builder builder) {
        craterValue = builder.comment("Whether nuclear detonations change the ground: the crater, the blast zones, scorching and fires.",
                "Off, they still hurt, irradiate and contaminate.")
                .define("explosive.crater.enabled", true);

        craterLoadsChunksValue = builder.comment("Whether the crater loads the chunks it reaches that are not loaded, generating them if they never were,",
                        "so a detonation far from every player still leaves its mark. Off, those chunks wait until something",
                        "else loads them.")
                .define("explosive.crater.loadChunks", true);

        respectClaimsValue = builder.comment("Whether nuclear detonations leave the ground of claimed chunks alone (Open Parties and Claims, FTB Chunks)",
                        "where the claim keeps explosions out. They still hurt, irradiate and contaminate there.")
                .define("explosive.respectClaims", true);

        // The range keeps at least one chunk in flight, so a detonation that needs chunks can
        // always make progress. 256 bounds how many one detonation holds at once.
        chunksAtOnceValue = builder.comment("Most chunks one detonation waits on to load or generate at once; each is let go once the crater is",
                        "done with it. Lower spares the world generator, higher finishes far-reaching craters sooner.")
                .defineInRange("explosive.crater.chunksAtOnce", 8, 1, 256);

        // Cost grows with the square of the reach, so the step from 768 to 4096 is about 28 times
        // the columns (4096² / 768² ≈ 28.4). The floor of 64 keeps some ground change even at the
        // smallest setting.
        craterMaxReachValue = builder.comment("Furthest, in blocks from ground zero, a detonation changes the ground: wrecking, scorching and fires",
                        "shrink to fit inside it. The main cost of a big detonation is the columns and chunks it works through,",
                        "which grow with the square of this. A full atomic bomb reaches about 400, so only thermonuclear",
                        "warheads are cut.")
                .defineInRange("explosive.crater.maxReach", 768, 64, 4096);

        // The upper bound of 1e7 leaves room to make almost nothing blast-proof. A value of 0
        // makes every block with any resistance survive.
        blastProofResistanceValue = builder.comment("Blocks with an explosion resistance above this survive a nuclear detonation (bedrock, blast doors).")
                .defineInRange("explosive.crater.blastProofResistance", 1200.0, 0.0, 1e7);

        // Both overpressure floors are 1 kPa, not 0, so a zone threshold is never zero.
        severeOverpressureValue = builder.comment("Blast overpressure, kPa, inside which everything standing above the ground is blown away.")
                .defineInRange("explosive.zones.severeOverpressure", 35.0, 1.0, 1e4);

        // The range alone allows this to sit above the severe threshold; bake() clamps it down so
        // the zones stay nested.
        moderateOverpressureValue = builder.comment("Blast overpressure, kPa, inside which part of what stands above the ground is wrecked and roofs cave in.")
                .defineInRange("explosive.zones.moderateOverpressure", 12.0, 1.0, 1e4);

        thermalReachValue = builder.comment("How far the thermal flash reaches, as a multiple of the warhead's destruction radius: whatever sees",
                        "the fireball inside it burns, and the ground scorches, trees char and fires start closer in.")
                .defineInRange("explosive.thermal.reach", 1.6, 0.0, 10.0);

        thermalFiresValue = builder.comment("Whether the thermal flash sets fires on flammable blocks in the open.")
                .define("explosive.thermal.fires", true);

        thermalFiresPerTickValue = builder.comment("Most fires the flash starts per tick while a detonation is worked through.")
                .defineInRange("explosive.thermal.firesPerTick", 24, 0, 10000);

        promptEdgeDoseValue = builder.comment("Prompt radiation dose at the edge of the fireball, in the dose players carry (sickness from",
                        "radiation.sicknessThreshold). It falls with the square of the distance and with the air in between,",
                        "and walls cut it like other radiation. 0 turns prompt radiation off.")
                .defineInRange("explosive.prompt.edgeDose", 3000.0, 0.0, 1e7);

        // The range stops at 1, the stretch whose effect the comment spells out. Values above it
        // are rejected by the spec, not clamped here.
        windStretchValue = builder.comment("How much the wind stretches a detonation's fallout into a plume: 0 keeps a circle, 1 reaches twice as",
                        "far downwind and half as far upwind.")
                .defineInRange("explosive.fallout.windStretch", 1.0, 0.0, 1.0);

        fallingDebrisPerTickValue = builder.comment("Unsupported blocks at the crater's rim and in the wrecked zone that fall as falling blocks, per tick.")
                .defineInRange("explosive.debris.fallingPerTick", 40, 0, 10000);

        // 0 means a detonation makes no falling blocks at all, whatever fallingPerTick says.
        maxFallingDebrisValue = builder.comment("Most falling blocks one detonation makes; past it, unsupported blocks just stay.")
                .defineInRange("explosive.debris.maxFalling", 1500, 0, 1_000_000);

        // The floor of 1.1 keeps the detonation point above the fireball's own radius over the
        // target, so an airburst is never set at or below one radius.
        airburstHeightValue = builder.comment("How high a missile set to airburst goes off above its target, as a multiple of its fireball's radius.")
                .defineInRange("explosive.airburstHeight", 2.0, 1.1, 20.0);

        visualRangeValue = builder.comment("Players within this many blocks of a detonation see its flash, fireball, cloud and shock wave. With",
                        "Distant Horizons the cloud shows over its distant terrain too, as far as this reaches.")
                .defineInRange("explosive.visualRange", 4096, 0, 100_000);

        // ── Thermonuclear warheads ───────────────────────────────────────────────────────────

        thermonuclearEnabledValue = builder.comment("Whether thermonuclear warheads can light their secondary. Off, every one fizzles as its fission primary.")
                .define("explosive.thermonuclear.enabled", true);

        // The floor of 250 keeps a thermonuclear destruction radius from being set below a full
        // atomic bomb's, as the comment gives it (750 is three times 250).
        thermonuclearMaxRadiusValue = builder.comment("Largest destruction radius of a thermonuclear warhead, blocks. A full one reaches 750, three times a",
                        "full atomic bomb.")
                .defineInRange("explosive.thermonuclear.maxRadius", 750, /*minimum*/ 250, /*maximum*/ 2000);

        // The floor of 160 is a full atomic bomb's power, so a thermonuclear warhead's ceiling is
        // never set below it.
        thermonuclearMaxPowerValue = builder.comment("Largest blast power of a thermonuclear warhead, on the atomic bomb's scale (a full one is 160). The",
                        "blast wave's strength and the shaking follow it.")
                .defineInRange("explosive.thermonuclear.maxPower", 4320.0, /*minimum*/ 160.0D, /*maximum*/ 1e6);

        // Kept separate from maxRadius: with the defaults the bowl is 110 blocks wide while the
        // destruction radius reaches 750.
        thermonuclearMaxCraterRadiusValue = builder.comment("Widest crater bowl a thermonuclear warhead digs, blocks: the blast reaches far past it, but a bowl",
                        "growing with it would cost too much (a full atomic bomb digs 75).")
                .defineInRange("explosive.thermonuclear.maxCraterRadius", 110.0, /*minimum*/ 0.0D, /*maximum*/ 400.0D);

        // 0 is allowed, and 2048 caps it independently of explosive.crater.maxReach.
        thermonuclearBlastWaveMaxRadiusValue = builder.comment("Furthest a thermonuclear warhead's blast wave travels, blocks. Atomic warheads keep",
                "civilDefense.blastWave.maxRadius.")
                .defineInRange("explosive.thermonuclear.blastWaveMaxRadius", 768, /*minimum*/ 0, /*maximum*/ 2048);

        thermonuclearThermalReachValue = builder.comment("How far a thermonuclear warhead's thermal flash reaches, a multiple of its destruction radius.")
                .defineInRange("explosive.thermonuclear.thermalReach", 1.4, /*minimum*/ 0.0D, /*maximum*/ 10.0D);

        // The floor of 1 second means a powered bomb always counts down for at least one second.
        thermonuclearCountdownSecondsValue = builder.comment("Seconds a thermonuclear bomb counts down once powered.")
                .defineInRange("explosive.thermonuclear.countdownSeconds", 15, /*minimum*/ 1, /*maximum*/ 600);

        thermonuclearTamperFalloutReachValue = builder.comment("How much wider a full depleted uranium tamper makes the fallout, a multiple of the destruction radius",
                        "on top of the usual 1.5.")
                .defineInRange("explosive.thermonuclear.tamperFalloutReach", 0.5, /*minimum*/ 0.0D, /*maximum*/ 4.0D);

        thermonuclearTamperHotSpotValue = builder.comment("Strength of the hot spot a full tamper leaves at ground zero, fading over days like a dirty bomb's.")
                .defineInRange("explosive.thermonuclear.tamperHotSpot", 150.0, /*minimum*/ 0.0D, /*maximum*/ 1000.0D);
    }

    /**
     * Copies the spec values into the public fields so hot paths read plain statics instead of
     * going through the spec. It must run after the config loads and again on every reload, or the
     * fields keep their old values.
     */
    public static void bake() {
        crater = craterValue.get();
        craterLoadsChunks = craterLoadsChunksValue.get();
        respectClaims = respectClaimsValue.get();
        chunksAtOnce = chunksAtOnceValue.get();
        blastProofResistance = blastProofResistanceValue.get();
        // The severe threshold is read before the moderate one because the clamp below depends on
        // it; swapping these two lines would clamp against the previous bake's value. For example,
        // severe 10 and moderate 12 give moderate 10.
        severeOverpressure = severeOverpressureValue.get();

        // The moderate threshold never exceeds the severe one.
        moderateOverpressure = Math.min(moderateOverpressureValue.get(), severeOverpressure);

        // The remaining fields are copied as they are, relying on the spec's ranges. Only the
        // overpressure pair needs a cross-field rule.
        thermalReach = thermalReachValue.get();
        thermalFires = thermalFiresValue.get();
        thermalFiresPerTick = thermalFiresPerTickValue.get();
        promptEdgeDose = promptEdgeDoseValue.get();
        windStretch = windStretchValue.get();
        fallingDebrisPerTick = fallingDebrisPerTickValue.get();
        maxFallingDebris = maxFallingDebrisValue.get();
        airburstHeight = airburstHeightValue.get();
        visualRange = visualRangeValue.get();
        craterMaxReach = craterMaxReachValue.get();
        thermonuclearEnabled = thermonuclearEnabledValue.get();
        thermonuclearMaxRadius = thermonuclearMaxRadiusValue.get();
        thermonuclearMaxPower = thermonuclearMaxPowerValue.get();
        thermonuclearMaxCraterRadius = thermonuclearMaxCraterRadiusValue.get();
        thermonuclearBlastWaveMaxRadius = thermonuclearBlastWaveMaxRadiusValue.get();
        thermonuclearThermalReach = thermonuclearThermalReachValue.get();
        thermonuclearCountdownSeconds = thermonuclearCountdownSecondsValue.get();
        thermonuclearTamperFalloutReach = thermonuclearTamperFalloutReachValue.get();
        thermonuclearTamperHotSpot = thermonuclearTamperHotSpotValue.get();
    }

    /** The settings a detonation runs by, at the configured thermal reach. */
    public static DetonationProfile.Settings settings() {
        // Uses the baked atomic reach. Thermonuclear callers can pass thermonuclearThermalReach
        // through the overload instead.
        return settings(thermalReach);
    }

    /** The same, at the given thermal reach. */
    public static DetonationProfile.Settings settings(double reachMultiple) {
        // Builds a fresh Settings from the current baked statics on each call, so it reflects the
        // last bake() and the blast-wave and contamination values of the other configs at that
        // moment.
        return new DetonationProfile.Settings(
                CivilDefenseConfig.blastWaveYieldPerPower,
                severeOverpressure,
                moderateOverpressure,
                reachMultiple,
                NuclearDetonation.FALLOUT_PER_POWER,
                Config.contaminationMax);
    }

    /** The ceilings thermonuclear fuel scales against, from the config. */
    public static ThermonuclearStats.Caps thermonuclearCaps() {
        // The ceilings are taken from the baked fields, so changes show only after bake().
        // Argument order must match the Caps constructor: radius, power, crater radius, tamper
        // fallout reach, tamper hot spot.
        return new ThermonuclearStats.Caps(
                thermonuclearMaxRadius,
                thermonuclearMaxPower,
                thermonuclearMaxCraterRadius,
                thermonuclearTamperFalloutReach,
                thermonuclearTamperHotSpot);
    }
}
