package org.solbenex.create_nuclearindustry.wastetransport.breach;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * The side effects of a container breaking, kept separate from {@link BreachModel} (which purely
 * computes <em>how much</em> is lost). Here we spread the radioactive dust, the noise and the
 * particles; ground contamination goes through {@link Contamination}.
 */
public final class BreachEffects {

    private BreachEffects() {
    }

    /** An instant spill: the activity is dumped as ground contamination plus particles and noise. */
    public static void spill(ServerLevel level, BlockPos where, double activity) {
        // Sound and particles play even with zero activity or contamination off, so every break is
        // always audible and visible.
        Vec3 at = ShipSpace.toWorld(level, where);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SHIELD_BREAK, SoundSource.BLOCKS, 1f, 0.6f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.7f, 0.8f);
        level.sendParticles(AllNuclearParticles.RADIOACTIVE_DUST.get(), at.x, at.y, at.z,
                40, 1.2, 0.6, 1.2, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 12, 0.6, 0.4, 0.6, 0.02);

        // Only the ground contamination depends on the config and on there being something to
        // spill.
        if (!Config.contaminationEnabled || activity <= 0) {
            return;
        }

        // Radius and intensity both come from the whole activity lost, not from what was
        // momentarily exposed.
        int radius = BreachModel.spillRadius(activity, WasteTransportConfig.spillRadiusMax);
        float intensity = (float) BreachModel.spillIntensity(activity, WasteTransportConfig.spillIntensityPerActivity);
        Contamination.fallout(level, where, radius, intensity);
    }

    /**
     * One beat of a leak: occasional particles plus a share of the activity added to the chunk the
     * leak is passing over. Repeated along a route this leaves a trail.
     */
    public static void leak(ServerLevel level, BlockPos where, double activity) {
        // The particles do not depend on contamination: if it is switched off, the leak remains
        // visible but does not pollute.
        if (level.random.nextInt(3) == 0) {
            // Converted to world coordinates only when particles are actually sent, which happens
            // on roughly one call in three.
            Vec3 at = ShipSpace.toWorld(level, where);
            level.sendParticles(AllNuclearParticles.RADIOACTIVE_DUST.get(), at.x, at.y - 0.4, at.z,
                    3, 0.4, 0.2, 0.4, 0.0);
        }

        if (!Config.contaminationEnabled || activity <= 0) {
            return;
        }
        // Contamination is added once per call, so this rate assumes the caller runs about once a
        // second.
        double perSecond = BreachModel.leakPerSecond(activity, WasteTransportConfig.spillIntensityPerActivity,
                WasteTransportConfig.breachLeakFactor);
        if (perSecond <= 0) {
            return;
        }
        // Contamination goes to the chunk under the leak, if it is loaded.
        BlockPos ground = ShipSpace.worldBlock(level, where);
        // Shifting by 4 turns block coordinates into chunk coordinates, including negative ones
        // (-1 gives chunk -1).
        LevelChunk chunk = Contamination.loaded(level, ground.getX() >> 4, ground.getZ() >> 4);
        // An unloaded chunk under the leak gets nothing; that beat's share is simply lost, not
        // queued.
        if (chunk != null) {
            Contamination.add(chunk, (float) perSecond);
        }
    }

    /** Occasional single drip under a container that is already leaking (client-side visual). */
    public static void drip(Level level, Vec3 at, RandomSource random) {
        // Only about one call in four draws a drip, which keeps a per-tick client caller from
        // flooding particles.
        if (random.nextInt(4) != 0) {
            return;
        }
        level.addParticle(AllNuclearParticles.RADIOACTIVE_DUST.get(),
                at.x + (random.nextDouble() - 0.5) * 0.8, at.y - 0.5, at.z + (random.nextDouble() - 0.5) * 0.8,
                0, -0.03, 0);
    }
}
