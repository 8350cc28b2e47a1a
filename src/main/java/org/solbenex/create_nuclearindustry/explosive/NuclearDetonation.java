package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.explosive.blast.Wind;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.slf4j.Logger;

/**
 * The single entry point for every nuclear detonation.
 *
 * <p>The terrain crater is delegated to {@link NuclearBlastManager}. The instantaneous damage is
 * limited to a capped vanilla fireball.</p>
 */
public final class NuclearDetonation {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Fallout spreads a little further than the blast radius.
     */
    public static final float FALLOUT_RADIUS_FACTOR = 1.5f;

    /**
     * How strongly blast power drives ground contamination (capped at {@link Config#contaminationMax}).
     */
    public static final float FALLOUT_PER_POWER = 0.2f;

    /**
     * Ceiling for the vanilla fireball explosion power.
     */
    public static final float FIREBALL_MAX_POWER = 12.0f;

    /**
     * Radius within which players witnessing a shell detonation receive the shell advancement.
     */
    private static final double SHELL_WITNESS_RADIUS = 512.0;

    private NuclearDetonation() {
    }

    /**
     * The constants that differ between the fission detonation and the thermonuclear one. The
     * thermonuclear path supplies its own crater cap, blast-wave ceiling, thermal reach, fallout
     * radius and hot spot; the fission path uses the defaults.
     */
    private record Tuning(double craterCap, int waveCap, double thermalReach, int falloutRadius,
                          float hotSpot) {
        /** The ordinary fission detonation. */
        static Tuning fission() {
            // An infinite crater cap means the fission profile puts no extra limit on crater size;
            // falloutRadius 0 and hotSpot 0 mean "use the defaults" in explode.
            return new Tuning(Double.POSITIVE_INFINITY, CivilDefenseConfig.blastWaveMaxRadius,
                    ExplosiveConfig.thermalReach, 0, 0f);
        }
    }

    /**
     * Detonates a fired shell's warhead with the same power/radius model as a nuclear warhead,
     * and awards the shell advancement to nearby players.
     *
     * @param uraniumUnits      the fissile material units in the shell
     * @param averageEnrichment the weighted-average enrichment across that material
     */
    public static void detonateShell(ServerLevel level, Position position, int uraniumUnits, float averageEnrichment) {
        detonate(level, position, uraniumUnits, averageEnrichment);
        NuclearAdvancements.awardNearby(level, BlockPos.containing(position.x(), position.y(), position.z()),
                SHELL_WITNESS_RADIUS, NuclearEvent.NUCLEAR_SHELL_FIRED);
    }

    /**
     * Detonates a fired thermonuclear shell and awards the shell advancement to nearby players.
     */
    public static void detonateShellThermonuclear(ServerLevel level, Position position,
                                                  ThermonuclearStats.Result stats) {
        // Results that are not live are dropped before any effect or advancement is awarded.
        if (!stats.live()) return;
        detonateThermonuclear(level, new Vec3(position.x(), position.y(), position.z()), stats);
        NuclearAdvancements.awardNearby(level, BlockPos.containing(position.x(), position.y(), position.z()),
                SHELL_WITNESS_RADIUS, NuclearEvent.NUCLEAR_SHELL_FIRED);
    }

    /**
     * Detonates a thermonuclear warhead at <em>impact</em>, using the figures a
     * {@link ThermonuclearStats} result describes. A fizzle, or a disabled fusion path, devolves to
     * a plain fission burst.
     */
    public static void detonateThermonuclear(ServerLevel level, Vec3 impact, ThermonuclearStats.Result stats) {
        if (!stats.live()) return;
        // A fizzle detonates as if it were one warhead core (8 units) at 90%, whatever the stats
        // would have given.
        if (stats.fizzle() || !ExplosiveConfig.thermonuclearEnabled) {
            // A fizzled core (or the fusion path is disabled) -> plain fission.
            detonate(level, impact, WarheadStats.power(8, 90f),
                    WarheadStats.horizontalRadius(8, 90f), WarheadStats.intensity(90f), 0f);
            return;
        }
        explode(level, impact, stats.power(), stats.radius(), stats.intensity(), 0f,
                DetonationStyle.THERMONUCLEAR,
                new Tuning(stats.maxCrater(), ExplosiveConfig.thermonuclearBlastWaveMaxRadius,
                        ExplosiveConfig.thermonuclearThermalReach, stats.falloutRadius(), stats.hotSpot()));
    }
    /**
     * Detonates a clean nuclear warhead, deriving power, radius and intensity from the material.
     *
     * @param uraniumUnits      fissile material units
     * @param averageEnrichment weighted-average enrichment of that material
     */
    public static void detonate(ServerLevel level, Position position, int uraniumUnits, float averageEnrichment) {
        detonate(level, new Vec3(position.x(), position.y(), position.z()),
                WarheadStats.power(uraniumUnits, averageEnrichment),
                WarheadStats.horizontalRadius(uraniumUnits, averageEnrichment),
                WarheadStats.intensity(averageEnrichment),
                0f);
    }

    /**
     * Detonates a fission burst with an explicit blast power, radius and intensity.
     *
     * <p>{@code salting} greater than 0 widens and strengthens the fallout ({@link DirtyWarheadStats}).</p>
     */
    public static void detonate(ServerLevel level, Vec3 impact, float power, int horizontalRadius, float intensity, float salting) {
        explode(level, impact, power, horizontalRadius, intensity, salting, DetonationStyle.FISSION, Tuning.fission());
    }

    /**
     * The single detonation pipeline, parameterised by the figures that differ between a fission and
     * a thermonuclear burst ({@link Tuning}).
     */
    private static void explode(ServerLevel level, Vec3 impact, float power, int horizontalRadius, float intensity, float salting, DetonationStyle style, Tuning tuning) {
        // Remember the ship hit, if any, then map the impact to world coordinates. A ground impact
        // is returned unchanged.
        ShipSpace.Ship carrier = ShipSpace.shipAt(level, impact);
        // The ship is looked up before the impact is remapped, because the lookup needs the
        // original coordinates.
        impact = ShipSpace.toWorld(level, impact);
        final Vec3 centre = impact;
        final BlockPos centerPos = BlockPos.containing(centre);
        final DetonationProfile profile = DetonationProfile.of(
                power,
                horizontalRadius,
                intensity,
                burstHeight(level, centre),
                ExplosiveConfig.settings(tuning.thermalReach()),
                tuning.craterCap()
        );
        LOGGER.info("{} detonation at {} with power={}, horizontalRadius={}, burstHeight={}, airburst={}, salting={}",
                style == DetonationStyle.THERMONUCLEAR ? "Thermonuclear" : "Nuclear",
                centerPos, power, horizontalRadius,
                Math.round(profile.burstHeight()), profile.airburst(), salting);

        // Published first so observers see the burst the instant it goes off.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, centre, power, horizontalRadius, style));

        // The delayed report of the burst.
        NuclearExplosionSoundManager.playDelayedForWorld(level, centre, style);

        // An airburst stretches the wave by 25%, then it is clamped back to the cap again. For
        // example, with a model radius of 200 and a cap of 220, 200 × 1.25 = 250 is clamped to
        // 220.
        double waveRadius = Math.min(tuning.waveCap(), BlastWaveModel.maxRadius(horizontalRadius, tuning.waveCap()) * (profile.airburst() ? 1.25 : 1.0));
        // The radius sent here must be the same waveRadius given to BlastWaveManager below, so the
        // visuals and the damage match.
        DetonationPayload.of(centre, profile, waveRadius, level.random.nextLong(), style).send(level);
        NuclearFlash.strike(level, centre, profile);
        // A capped vanilla fireball that does not break blocks.
        level.explode(null, centre.x, centre.y, centre.z, fireballPower(power), Level.ExplosionInteraction.NONE);
        // Turning craters off skips only terrain removal; the fireball, blast wave and fallout
        // still happen.
        if (ExplosiveConfig.crater) {
            NuclearBlastManager.start(level, centerPos, profile.withinReach(ExplosiveConfig.craterMaxReach));
        }
        // Blast damage to ships, including the one the warhead hit.
        ShipBlastManager.start(level, centre, profile, carrier);
        // The blast-wave overpressure, scaled off the detonation power.
        BlastWaveManager.start(level, centre, BlastWaveModel.yieldKgFor(power, CivilDefenseConfig.blastWaveYieldPerPower), waveRadius);
        // A positive fallout radius from the tuning overrides the default 1.5× blast-radius
        // fallout.
        int contaminationRadius = tuning.falloutRadius() > 0 ? tuning.falloutRadius() : falloutRadius(horizontalRadius);
        float contamination = (float) profile.falloutIntensity();
        if (salting > 0f) {
            // Salting can only widen or strengthen the fallout, never shrink it, and the intensity
            // stays capped at contaminationMax.
            contaminationRadius = Math.max(contaminationRadius, DirtyWarheadStats.falloutRadius(salting));
            contamination = (float) Math.min(Config.contaminationMax, contamination + DirtyWarheadStats.falloutIntensity(salting));
        }
        Contamination.fallout(level, centerPos, contaminationRadius, contamination, wind(level),
                ExplosiveConfig.windStretch);
        // Only the thermonuclear tuning can supply a positive hot spot; the fission tuning always
        // has 0.
        if (tuning.hotSpot() > 0f) {
            // A hot spot at the aimpoint.
            FalloutData.contaminate(level, centerPos, tuning.hotSpot(), 72000);
        }

        // Nearby players earn the detonation advancement.
        NuclearAdvancements.awardNearby(level, centerPos, Math.max(64, contaminationRadius * 2),
                NuclearEvent.NUCLEAR_DETONATION);
        // A thermonuclear burst earns both advancements, so the general detonation award above
        // must run for every style.
        if (style == DetonationStyle.THERMONUCLEAR) {
            NuclearAdvancements.awardNearby(level, centerPos, Math.max(64, contaminationRadius * 2),
                    NuclearEvent.THERMONUCLEAR_DETONATION);
        }
    }

    /**
     * Detonates a dirty bomb: a block-breaking explosion of modest power plus a fallout plume
     * and a hot spot at the aimpoint.
     */
    public static void detonateDirty(ServerLevel level, Vec3 impact, float load) {
        // Map a ship impact to world coordinates (see explode).
        impact = ShipSpace.toWorld(level, impact);
        final Vec3 centre = impact;
        final BlockPos centerPos = BlockPos.containing(centre);
        LOGGER.info("Dirty bomb detonation at {} with load={}", centerPos, load);

        float power = DirtyWarheadStats.blastPower(load);
        // Published first so observers see the burst the instant it goes off.
        int radius = DirtyWarheadStats.falloutRadius(load);
        // The event's radius is the fallout radius here, not a blast radius.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, centre, power, radius, DetonationStyle.DIRTY));
        DetonationPayload.dirty(centre, power, level.random.nextLong()).send(level);
        // Unlike the nuclear paths, this explosion breaks blocks at full power, with no fireball
        // cap.
        level.explode(null, centre.x, centre.y, centre.z, power, Level.ExplosionInteraction.BLOCK);

        Contamination.fallout(level, centerPos, DirtyWarheadStats.falloutRadius(load),
                DirtyWarheadStats.falloutIntensity(load), wind(level), ExplosiveConfig.windStretch);

        // The blown-out core leaves a lingering spike at the aimpoint.
        FalloutData.contaminate(level, centerPos, DirtyWarheadStats.hotSpot(load), DirtyWarheadStats.HOT_SPOT_TICKS);

        // The award radius is at least 64 blocks, whatever the fallout radius.
        NuclearAdvancements.awardNearby(level, centerPos, Math.max(64, radius), NuclearEvent.DIRTY_DETONATION);
    }

    /**
     * The wind direction shaping ground fallout, derived from the world seed and the game time.
     */
    public static double wind(ServerLevel level) {
        // The same seed and game time always give the same wind angle.
        return Wind.angle(level.getSeed(), level.getGameTime());
    }

    /**
     * Blocks the burst stands above the ground at the impact column.
     */
    public static double burstHeight(ServerLevel level, Vec3 impact) {
        int x = (int) Math.floor(impact.x);
        int z = (int) Math.floor(impact.z);
        // Shifting by 4 gives the chunk index (16 blocks per chunk). The +1 puts the ground at the
        // first free block above the surface.
        int ground = level.getChunk(x >> 4, z >> 4)
                          .getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        // The result is negative when the impact is below that surface, for example underground or
        // underwater.
        return impact.y - ground;
    }

    /**
     * Power of the vanilla fireball explosion, capped at {@link #FIREBALL_MAX_POWER}.
     */
    public static float fireballPower(float power) {
        // A 35% share of power, capped at 12, so any power of about 34.3 or more gives the maximum
        // fireball.
        return Math.min(FIREBALL_MAX_POWER, power * 0.35f);
    }

    /** The fallout radius for a fission burst of the given blast radius. */
    public static int falloutRadius(int horizontalRadius) {
        // Rounds to the nearest block; for example, a radius of 25 gives 38.
        return Math.round(horizontalRadius * FALLOUT_RADIUS_FACTOR);
    }

    /** The contamination deposited on the ground beneath a detonation of the given power. */
    public static float falloutIntensity(float power) {
        // For example, power 50 gives 10, unless contaminationMax is lower.
        return (float) Math.min(Config.contaminationMax, power * FALLOUT_PER_POWER);
    }
}
