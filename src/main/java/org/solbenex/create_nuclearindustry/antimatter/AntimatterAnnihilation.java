package org.solbenex.create_nuclearindustry.antimatter;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationBlastModel;
import org.solbenex.create_nuclearindustry.explosive.DetonationPayload;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;
import org.slf4j.Logger;

/**
 * Antimatter meeting matter: the explosion that happens when whatever holds a charge lets go of it.
 *
 * <p>Radius, gamma dose and pulse reach come from {@link AnnihilationBlastModel}. This class is the
 * world side of it: the detonation event and payload, the sound, the gamma pulse, the particles and
 * a vanilla explosion of the model's radius that breaks blocks when the config allows it.
 */
public final class AntimatterAnnihilation {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Dust particle for the annihilation sparks. */
    private static final DustParticleOptions SPARK = new DustParticleOptions(new Vector3f(0.41960785f, 1.0f, 0.5411765f), 1.6f);

    /**
     * Annihilations parked by {@link #schedule}, run on the level's next {@link LevelTickEvent.Post}.
     * Weakly keyed by level, and dropped when the level unloads.
     */
    private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();

    /** One scheduled annihilation: where, how much, and which blocks to clear first. */
    private record Pending(Vec3 centre, double nanograms, List<BlockPos> clear) {}

    private AntimatterAnnihilation() {}

    /** Wires the pending-explosion drain. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(AntimatterAnnihilation::onLevelTick);
        NeoForge.EVENT_BUS.addListener(AntimatterAnnihilation::onLevelUnload);
    }

    /**
     * Parks an annihilation until the end of the level's next tick.
     */
    public static void schedule(ServerLevel level, Vec3 centre, double nanograms) {
        schedule(level, centre, nanograms, List.of());
    }

    /**
     * Like {@link #schedule(ServerLevel, Vec3, double)}, plus {@code clear}: blocks to be set to
     * air, without drops, before the explosion runs.
     */
    public static void schedule(ServerLevel level, Vec3 centre, double nanograms, List<BlockPos> clear) {
        // The clear list is copied, so later changes to the caller's list have no effect on the
        // parked explosion.
        PENDING.computeIfAbsent(level, l -> new ArrayList<>()).add(new Pending(centre, nanograms, List.copyOf(clear)));
    }

    /** How many explosions a level has scheduled and not yet run. */
    public static int pending(ServerLevel level) {
        var list = PENDING.get(level);
        return list == null ? 0 : list.size();
    }

    private static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Removing the list before running it means an annihilation scheduled during this drain
        // goes into a fresh list and runs on the following tick, not inside this loop.
        var due = PENDING.remove(level);
        if (due == null) return;
        for (Pending pending : due) {
            for (BlockPos pos : pending.clear()) {
                // Unloaded positions are skipped so clearing never forces a chunk to load, and air
                // is skipped to avoid pointless block updates.
                if (level.isLoaded(pos) && !level.getBlockState(pos).isAir()) {
                    // Drops are suppressed so the cleared blocks, for example the container that
                    // held the antimatter, leave no items behind before the blast.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
            explode(level, pending.centre(), pending.nanograms());
        }
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        // Dropping a level's queue on unload means any annihilations still parked for it never
        // run.
        if (event.getLevel() instanceof ServerLevel level) PENDING.remove(level);
    }

    /** {@link #explode(ServerLevel, Vec3, double)} for callers standing on a block, at its centre. */
    public static void explode(ServerLevel level, BlockPos pos, double nanograms) {
        explode(level, Vec3.atCenterOf(pos), nanograms);
    }

    /**
     * Annihilates {@code nanograms} of antimatter at {@code centre}; too little of it only fizzles.
     */
    public static void explode(ServerLevel level, Vec3 centre, double nanograms) {
        // Ship-local positions are moved to world space first.
        centre = ShipSpace.toWorld(level, centre);
        // Below the model's threshold there is no explosion, only a fizzle.
        var blastParams = AntimatterConfig.blast();
        if (!AnnihilationBlastModel.explodes(blastParams, nanograms)) {
            fizzle(level, centre);
            return;
        }

        float radius = (float) AnnihilationBlastModel.radius(blastParams, nanograms);
        // The pulse reach is rounded up so an integer radius never falls short of the model's
        // reach; for example, 9.2 becomes 10.
        int pulse = (int) Math.ceil(AnnihilationBlastModel.pulseRadius(blastParams, nanograms));
        LOGGER.info("Antimatter annihilation at {} of {} ng: radius {}, gamma pulse {}",
                BlockPos.containing(centre), String.format(Locale.ROOT, "%.3f", nanograms),
                radius, pulse);
        // The detonation event is posted before any effects, so listeners see the blast first.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(
                level, centre, radius, pulse, DetonationStyle.ANTIMATTER));

        DetonationPayload.antimatter(centre, radius, level.getRandom().nextLong()).send(level);
        level.playSound(null, centre.x, centre.y, centre.z, AllNuclearSounds.ANNIHILATION_BLAST.get(),
                SoundSource.BLOCKS, Math.min(8.0f, 2.0f + radius), 1.0f);

        gammaPulse(level, centre, nanograms, blastParams);
        sparks(level, centre, radius);
        // A null source and null damage context make this an explosion with no owner; fire is off,
        // and block breaking follows the config.
        level.explode(null, null, null, centre.x, centre.y, centre.z, radius,
                false, AntimatterConfig.blastBreaksBlocks
                    ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE,
                ParticleTypes.FLASH, ParticleTypes.FLASH, SoundEvents.GENERIC_EXPLODE);
    }

    /**
     * Too little antimatter to explode: a hiss and a few sparks, no blast and no dose.
     */
    private static void fizzle(ServerLevel level, Vec3 centre) {
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.BLOCKS, 0.6f, 1.8f);
        level.sendParticles(SPARK, centre.x, centre.y, centre.z,
                12, 0.2, 0.2, 0.2, 0.05);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, centre.x, centre.y, centre.z,
                8, 0.2, 0.2, 0.2, 0.1);
    }

    /**
     * A flash plus spark, end-rod and electric-spark particles, counts and spread scaled by the
     * blast radius.
     */
    private static void sparks(ServerLevel level, Vec3 centre, float radius) {
        level.sendParticles(ParticleTypes.FLASH, centre.x, centre.y, centre.z, 1, 0, 0, 0, 0);
        // The particle count scales linearly with radius, so a radius of 10 sends 400 spark
        // particles.
        int n = (int) (40 * radius);
        level.sendParticles(SPARK, centre.x, centre.y, centre.z,
                n, radius * 0.4, radius * 0.4, radius * 0.4, 0.2);
        level.sendParticles(ParticleTypes.END_ROD, centre.x, centre.y, centre.z,
                (int) (12 * radius), 0.3, 0.3, 0.3, 0.35);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, centre.x, centre.y, centre.z,
                (int) (10 * radius), radius * 0.3, radius * 0.3, radius * 0.3, 0.6);
    }

    /**
     * The gamma dose to every living thing within the pulse radius, weakened by whatever lies
     * between it and the centre. Players take it as a prompt dose; other mobs get radiation
     * sickness once the dose passes the sickness threshold.
     */
    private static void gammaPulse(ServerLevel level, Vec3 centre, double nanograms, AnnihilationBlastModel.Params p) {
        if (!Config.radiationEnabled) return;
        double reach = AnnihilationBlastModel.pulseRadius(p, nanograms);
        // The box is a cube of side 2 × reach around the centre; the dose model then returns
        // nothing beyond the real distance, which trims the corners.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(reach),
                e -> e.isAlive() && !e.isSpectator())) {
            Vec3 eyes = entity.getEyePosition();
            // The dose is taken at eye height, so a target's height above the centre counts toward
            // the distance.
            double open = AnnihilationBlastModel.dose(p, nanograms, eyes.distanceTo(centre));
            if (open <= 0) continue;

            // Transmission scales the unshielded dose by what lies along the ray from the centre
            // to the eyes.
            double dose = open * RadiationRay.transmission(level, centre, eyes);
            // Doses below 1 are dropped, so faint exposure never reaches a player or mob.
            if (dose < AnnihilationBlastModel.NEGLIGIBLE_DOSE) continue;

            if (entity instanceof Player player) {
                RadiationHandler.addPromptDose(player, (float) dose);
            } else if (dose >= Config.radiationSicknessThreshold) {
                // Twice the threshold gives the stronger level.
                entity.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_SICKNESS,
                        20 * 60, dose >= 2 * Config.radiationSicknessThreshold ? 1 : 0));
            }
        }
    }
}
