package org.solbenex.create_nuclearindustry.missile;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;

/**
 * Holds the missile settings twice: the spec handles filled in by define(), and plain static
 * copies that the rest of the code reads. The copies keep their initial values until bake() first
 * runs, so those initial values should match the spec defaults.
 */
public final class MissileConfig {

    // Machinery: the rotation speed required and the stress drawn.
    public static double minimumRpm = 32.0;
    public static double stressImpact = 8.0;

    // Launch pad ignition countdown, in seconds.
    public static int launchCountdownSeconds = 10;
    /**
     * Spec handles stay null until define() runs; bake() before define() fails on the first get().
     */
    private static ModConfigSpec.DoubleValue minimumRpmValue;
    private static ModConfigSpec.DoubleValue stressImpactValue;
    private static ModConfigSpec.IntValue launchCountdownSecondsValue;

    // --- Flight ---
    public static double gravity = BallisticModel.Params.DEFAULT.gravity();
    public static double riseHeight = BallisticModel.Params.DEFAULT.riseHeight();
    public static double minRange = BallisticModel.Params.DEFAULT.minRange();
    public static double atmosphereTop = BallisticModel.Params.DEFAULT.atmosphereTop();
    public static int terminalTicks = BallisticModel.Params.DEFAULT.terminalTicks();
    /**
     * Horizontal block radius; the spec limits it to 16..4096.
     */
    public static int showDistance = 256;
    /**
     * Horizontal block radius for sending positions; the spec limits it to 256..8192, so it never
     * falls below the fixed 256-block near distance that fxFarUpdateTicks refers to.
     */
    public static int fxRange = 2048;
    /**
     * Ticks between far updates, 1..20; at 4, a far missile is updated five times a second.
     */
    public static int fxFarUpdateTicks = 4;

    // Multiplies every rocket's rated CEP; a rocket's real CEP also depends on the guidance module fitted to it.
    public static double cepScale = 1.0;

    // Dry mass (rocket units) every block glued or attached to a silo rocket beyond its column adds where it falls.
    public static double extraBlockMass = 0.05;

    // Detection range of a missile radar when its antenna sweeps at the minimum speed; faster sweeps see further.
    public static double radarBaseRange = 3000.0;

    // A missile is only detected while its line to the radar clears this sphere, so a low shot over the
    // curve cannot be tracked far away. 0 disables the horizon.
    public static double radarEarthRadius = 16000.0;

    // Radars with the same link code share contacts within this many blocks. 0 shares regardless of distance.
    public static double radarNetworkRange = 4096.0;

    // Longest range a missile may be aimed for from its launch pad; 0 lets only the missile's own reach apply.
    public static double maxRange = 0.0;
    // Circle around world spawn no missile may be aimed into, in overworld blocks; 0 protects no area.
    public static int protectedSpawnRadius = 0;
    /**
     * Both limits are off at 0, and the spec lets 0 through, so callers must treat 0 as "no limit"
     * rather than as a zero-sized range.
     */
    private static ModConfigSpec.DoubleValue maxRangeValue;
    private static ModConfigSpec.IntValue protectedSpawnRadiusValue;

    // Dimensions a launch pad may be used in; empty allows every dimension.
    public static List<String> allowedDimensions = List.of();
    /**
     * The spec holds a wildcard list; bake() turns it into an immutable List<String>.
     */
    private static ModConfigSpec.ConfigValue<List<? extends String>> allowedDimensionsValue;

    // Permission level the player answerable for a launch pad must hold for it to launch: the one who
    // last loaded it, or whoever placed it.
    public static int launchPermissionLevel = 0;
    // Minimum seconds a player must wait after one of their launch pads fires before another of theirs will.
    public static int launchCooldownSeconds = 0;
    // Deprecated: still defined in the config file, but bake() always sets it to NONE.
    public static LaunchBroadcast launchBroadcast = LaunchBroadcast.NONE;
    /**
     * The permission spec ranges over 0..4, and the cooldown spec over 0 seconds up to one week
     * (604800).
     */
    private static ModConfigSpec.IntValue launchPermissionLevelValue;
    private static ModConfigSpec.IntValue launchCooldownSecondsValue;
    /**
     * Kept only so the key stays in the config file; bake() never reads it.
     */
    private static ModConfigSpec.EnumValue<LaunchBroadcast> launchBroadcastValue;

    /**
     * Each handle below feeds the static field of the same stem in bake().
     */
    private static ModConfigSpec.DoubleValue gravityValue;
    private static ModConfigSpec.DoubleValue riseHeightValue;
    private static ModConfigSpec.DoubleValue minRangeValue;
    private static ModConfigSpec.DoubleValue atmosphereTopValue;
    private static ModConfigSpec.IntValue terminalTicksValue;
    private static ModConfigSpec.IntValue showDistanceValue;
    private static ModConfigSpec.IntValue fxRangeValue;
    private static ModConfigSpec.IntValue fxFarUpdateTicksValue;
    private static ModConfigSpec.DoubleValue cepScaleValue;
    private static ModConfigSpec.DoubleValue extraBlockMassValue;

    private static ModConfigSpec.DoubleValue radarBaseRangeValue;
    private static ModConfigSpec.DoubleValue radarEarthRadiusValue;
    private static ModConfigSpec.DoubleValue radarNetworkRangeValue;

    // --- Command link ---
    // How far a Tactical Linker carries the link between a missile command table or radar scope and the
    // radar or launch controller it serves.
    public static double tacticalLinkRange = 512.0;
    // Longest, in seconds, a command table's salvo may hold one launch controller's countdown back so
    // impacts line up.
    public static int maxLaunchDelaySeconds = 120;
    // Longest, in seconds, between one impact and the next the command table's sequenced salvo may ask for.
    public static int salvoMaxSpacingSeconds = 30;
    // Strongest explosion a conventional (TNT) warhead makes; TNT is strength 4.
    public static double conventionalMaxPower = 16.0;
    // Explosion power of a missile its command table aborts in flight: where it is, if that is loaded. 0 for none.
    public static double selfDestructPower = 2.0;

    /**
     * Command-link handles; bake() copies them into the fields above.
     */
    private static ModConfigSpec.DoubleValue tacticalLinkRangeValue;
    private static ModConfigSpec.IntValue maxLaunchDelaySecondsValue;
    private static ModConfigSpec.IntValue salvoMaxSpacingSecondsValue;
    private static ModConfigSpec.DoubleValue conventionalMaxPowerValue;
    private static ModConfigSpec.DoubleValue selfDestructPowerValue;

    /**
     * Static holder only; never instantiated.
     */
    private MissileConfig() {
    }

    /**
     * Registers every key, with its default and range, on the shared builder, then lets the
     * defense and orbit configs add theirs to the same builder. Each key string is the name saved
     * in the config file, so renaming one drops values players have already set.
     */
    public static void define(ModConfigSpec.Builder builder) {
        minimumRpmValue = builder.defineInRange("missile.machinery.minimumRpm", 32.0, 1.0, 256.0);
        stressImpactValue = builder.defineInRange("missile.machinery.stressImpact", 8.0, 0.0, 1024.0);
        // The countdown spec allows 1..600 seconds, so launchCountdownTicks() returns 20..12000.
        launchCountdownSecondsValue = builder
                .comment(
                        "Seconds a launch pad counts down once it is powered and loaded before the missile lifts off.",
                        "Missile alerts require an operating radar; countdowns are private.")
                .defineInRange("missile.launch.countdownSeconds", 10, 1, 600);

        // Gravity is bounded to 0.0005..0.08 so that flights have a finite, non-zero length.
        gravityValue = builder
                .comment("Gravity on a missile in flight, blocks per tick squared. It sets how long flights take and how much",
                        "speed a missile needs to reach a target: lower gives longer, higher flights and longer reach.")
                .defineInRange("missile.flight.gravity", BallisticModel.Params.DEFAULT.gravity(), 0.0005, 0.08);
        riseHeightValue = builder
                .comment("Blocks a missile climbs straight up before it turns towards its target, clear of its silo.")
                .defineInRange("missile.flight.riseHeight", BallisticModel.Params.DEFAULT.riseHeight(), 2.0, 256.0);
        // The spec minimum of 16 blocks keeps very short shots lobbed instead of flown flat.
        minRangeValue = builder
                .comment("Shortest distance, blocks, a shot is flown as: a nearer target is lobbed high instead of skimmed.")
                .defineInRange("missile.flight.minRange", BallisticModel.Params.DEFAULT.minRange(), 16.0, 4096.0);
        atmosphereTopValue = builder
                .comment("Height where the air ends: above it a missile coasts in midcourse, below it it re-enters.")
                .defineInRange("missile.flight.atmosphereTop", BallisticModel.Params.DEFAULT.atmosphereTop(), 64.0, 100000.0);
        terminalTicksValue = builder
                .comment("Ticks before impact counted as a flight's terminal phase.")
                .defineInRange("missile.flight.terminalTicks", BallisticModel.Params.DEFAULT.terminalTicks(), 1, 2400);
        showDistanceValue = builder
                .comment("Players within this many blocks (horizontally) of a missile see it fly. Further away it flies on",
                        "without an entity or loaded chunks.")
                .defineInRange("missile.flight.showDistance", 256, 16, 4096);
        // The lower bound of 256 matches the fixed near distance named in the farUpdateTicks
        // comment.
        fxRangeValue = builder
                .comment("Players within this many blocks (horizontally) of a missile are sent where it is, to draw its plume, trail",
                        "and sounds from afar. Positions only, never its target.")
                .defineInRange("missile.fx.range", 2048, 256, 8192);
        fxFarUpdateTicksValue = builder
                .comment("Ticks between updates for missiles further than 256 blocks from a player; nearer ones update every tick.")
                .defineInRange("missile.fx.farUpdateTicks", 4, 1, 20);
        // At 0, every rocket's CEP becomes 0 and it lands on its target; at 10, its spread is ten
        // times its rating.
        cepScaleValue = builder
                .comment("Multiplier on every rocket's circular error probable (the radius half its shots land within), which depends on its",
                        "guidance module: empty, a precision mechanism or a star tracker. 0 makes every rocket land exactly on its target.")
                .defineInRange("missile.guidance.cepScale", 1.0, 0.0, 10.0);
        extraBlockMassValue = builder
                .comment("Dry mass (rocket units; a tank weighs 0.1, a full one 2.1) each block glued or attached to a silo rocket beyond its",
                        "column adds to the stage it falls with, or to the payload.")
                .defineInRange("missile.rocket.extraBlockMass", 0.05, 0.0, 10.0);

        // From the fourth-root rule: sweeping 16 times faster doubles the range, e.g. 3000 becomes
        // 6000.
        radarBaseRangeValue = builder
                .comment("Blocks a missile radar turning at the minimum speed sees a bare rocket body at. It grows with the fourth root of the",
                        "speed and of the target's signature: a rocket burning shows much further, a lone reentry vehicle less far.",
                        "0 sees every flight in the dimension.")
                .defineInRange("missile.radar.baseRange", 3000.0, 0.0, 1_000_000.0);
        radarEarthRadiusValue = builder
                .comment("Radius, blocks, of the round world radars see over: nothing below their horizon shows, so a launch far off appears",
                        "only once it climbs. 0 for no horizon.")
                .defineInRange("missile.radar.earthRadius", 16000.0, 0.0, 100_000_000.0);
        radarNetworkRangeValue = builder
                .comment("Radars with the same link code share what they see if they stand within this many blocks of each other. 0 for any",
                        "distance.")
                .defineInRange("missile.radar.networkRange", 4096.0, 0.0, 1_000_000.0);
        // Range limits here and below are measured horizontally only.
        maxRangeValue = builder
                .comment("Furthest target, blocks (horizontally) from the launch pad, a missile may be launched at; 0 leaves only",
                        "the missile's own reach.")
                .defineInRange("missile.maxRange", 0.0, 0.0, 1_000_000.0);
        protectedSpawnRadiusValue = builder
                .comment("No missile may be aimed within this many blocks (horizontally) of the world spawn, in the overworld.",
                        "0 protects nothing.")
                .defineInRange("missile.protectedSpawnRadius", 0, 0, 100_000);
        // Only entries that parse as a ResourceLocation are accepted; a new list entry suggests
        // "minecraft:overworld".
        allowedDimensionsValue = builder
                .comment("Dimensions launch pads work in, such as \"minecraft:overworld\". Empty allows every dimension.")
                .defineListAllowEmpty("missile.allowedDimensions", List.of(), () -> "minecraft:overworld",
                        o -> o instanceof String name && ResourceLocation.tryParse(name) != null);
        launchPermissionLevelValue = builder
                .comment("Permission level (0 to 4, as for commands; 2 is an operator) the player answerable for a launch pad must",
                        "have for it to launch: the last one to load it, or whoever placed it.")
                .defineInRange("missile.launchPermissionLevel", 0, 0, 4);
        // The upper bound is 7*24*60*60 = 604800 seconds, one week.
        launchCooldownSecondsValue = builder
                .comment("Seconds a player must wait after one of their launch pads fires before another of theirs will. 0 for none.")
                .defineInRange("missile.launchCooldownSeconds", 0, 0, 7 * 24 * 60 * 60);
        // Still defined so existing files keep a valid key; its value is overwritten in bake().
        launchBroadcastValue = builder
                .comment("Deprecated and ignored. Missile alerts now require an operational radar.")
                .defineEnum("missile.launchBroadcast", LaunchBroadcast.IMPACT_AREA);

        tacticalLinkRangeValue = builder
                .comment("Furthest, blocks, a Tactical Linker links a command table or radar scope to a radar or launch controller.")
                .defineInRange("missile.link.tacticalRange", 512.0, 8.0, 100000.0);
        maxLaunchDelaySecondsValue = builder
                .comment("Longest a command table's salvo may hold one launch controller's countdown back, seconds, so impacts line up.")
                .defineInRange("missile.salvo.maxDelaySeconds", 120, 0, 3600);
        salvoMaxSpacingSecondsValue = builder
                .comment("Longest gap between impacts a command table's sequenced salvo may ask for, seconds.")
                .defineInRange("missile.salvo.maxSpacingSeconds", 30, 0, 600);
        // The spec caps power at 1..64; TNT's own strength is 4, and the default of 16 is four
        // times that.
        conventionalMaxPowerValue = builder
                .comment("Strongest explosion a conventional (TNT) warhead makes; TNT is 4. Its power grows with the cube root of the TNT loaded.")
                .defineInRange("missile.warhead.conventionalMaxPower", 16.0, 1.0, 64.0);
        selfDestructPowerValue = builder
                .comment("Explosion power of a missile its command table aborts in flight, where it is if that is loaded; its warhead never",
                        "goes off. 0 for none.")
                .defineInRange("missile.salvo.selfDestructPower", 2.0, 0.0, 8.0);

        // The defense and orbit configs register after the missile keys, in the same spec.
        DefenseConfig.define(builder);
        OrbitConfig.define(builder);
    }

    /**
     * Copies the current spec values into the static fields; it must run after the spec has
     * loaded, and again after any reload, or readers keep the older values.
     */
    public static void bake() {
        minimumRpm = minimumRpmValue.get();
        stressImpact = stressImpactValue.get();
        launchCountdownSeconds = launchCountdownSecondsValue.get();
        gravity = gravityValue.get();
        riseHeight = riseHeightValue.get();
        minRange = minRangeValue.get();
        atmosphereTop = atmosphereTopValue.get();
        terminalTicks = terminalTicksValue.get();
        showDistance = showDistanceValue.get();
        fxRange = fxRangeValue.get();
        fxFarUpdateTicks = fxFarUpdateTicksValue.get();
        cepScale = cepScaleValue.get();
        extraBlockMass = extraBlockMassValue.get();
        radarBaseRange = radarBaseRangeValue.get();
        radarEarthRadius = radarEarthRadiusValue.get();
        radarNetworkRange = radarNetworkRangeValue.get();
        maxRange = maxRangeValue.get();
        protectedSpawnRadius = protectedSpawnRadiusValue.get();
        // This is an immutable copy, so later changes to the spec list do not leak into the field,
        // and callers cannot change it.
        allowedDimensions = List.copyOf(allowedDimensionsValue.get());
        launchPermissionLevel = launchPermissionLevelValue.get();
        launchCooldownSeconds = launchCooldownSecondsValue.get();
        tacticalLinkRange = tacticalLinkRangeValue.get();
        maxLaunchDelaySeconds = maxLaunchDelaySecondsValue.get();
        salvoMaxSpacingSeconds = salvoMaxSpacingSecondsValue.get();
        conventionalMaxPower = conventionalMaxPowerValue.get();
        selfDestructPower = selfDestructPowerValue.get();
        // The configured broadcast value is ignored; missile alerts depend on radars instead.
        launchBroadcast = LaunchBroadcast.NONE;
        // The sub-configs bake after the missile fields, matching the order of define().
        DefenseConfig.bake();
        OrbitConfig.bake();
    }

    /** The ignition countdown, in ticks. */
    public static int launchCountdownTicks() {
        // At 20 ticks per second, the 10-second default gives 200 ticks.
        return launchCountdownSeconds * 20;
    }

    /** The flight parameters gathered into the value the sim is driven with. */
    public static BallisticModel.Params flightParams() {
        // Built from the baked fields, so changes show up only after bake(); the argument order
        // must match Params.
        return new BallisticModel.Params(gravity, riseHeight, minRange, atmosphereTop, terminalTicks);
    }
}
