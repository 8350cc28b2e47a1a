package org.solbenex.create_nuclearindustry.reactor.pwr.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * Scatters {@link AllNuclearParticles#HYDROGEN_GAS} wisps through a containment
 * building while it holds hydrogen.
 *
 * <p>The spawn rate grows with the hydrogen fraction and with the building's volume
 * relative to a 10 × 10 × 10 reference room.
 */
public final class HydrogenHaze {
    /** Distance from the building beyond which nothing is spawned. */
    private static final double RANGE = 48.0;
    /** Wisps per tick at an 8 % fraction in the reference volume. */
    private static final float FULL_RATE = 6f;
    /** Volume of the reference 10 × 10 × 10 room. */
    private static final float REFERENCE_VOLUME = 1000f;
    /** Cap on wisps spawned per tick. */
    private static final int MAX_PER_TICK = 12;
    /** Positions tried per wisp before it is skipped. */
    private static final int ATTEMPTS_PER_WISP = 3;
    /** Inset from the box's sides and top where wisps start. */
    private static final double MARGIN = 1.6;

    private HydrogenHaze() {}

    public static void reactorTick(ReactorBlockEntity reactor) {
        spawn(reactor.getLevel(), reactor.getAccidents().building().bounds(), reactor.getBuildingHydrogen());
    }

    public static void containmentTick(ContainmentMonitorBlockEntity monitor) {
        spawn(monitor.getLevel(), monitor.clientBounds(), monitor.getHydrogen());
    }

    /** Expected wisps per tick for a hydrogen fraction in a building of the given volume. */
    public static float rate(double fraction, int volume) {
        // Written as a negated comparison so NaN also returns zero.
        if (!(fraction > 0.0)) return 0f;
        // Example: a fraction of 0.04 gives pressure 0.5, about 0.41 after the exponent, or about
        // 2.4 wisps in a 1000-block room. Pressure is capped at 1.25, reached at a fraction of
        // 0.10.
        double pressure = Math.min(1.25, fraction / 0.08);
        // Volume is scaled sublinearly and clamped between 0.25 and 2. For example, 8000 blocks
        // gives 8^0.75 ≈ 4.76, which is clamped to 2.
        double room = Math.max(0.25, Math.min(2.0, Math.pow(volume / REFERENCE_VOLUME, 0.75)));
        return (float) (FULL_RATE * Math.pow(pressure, 1.3) * room);
    }

    private static void spawn(@Nullable Level level, @Nullable BoundingBox box, double fraction) {
        // Runs only on the client, and only with a box and a positive fraction.
        if (level == null || !level.isClientSide || box == null || !(fraction > 0)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.isPaused()) return;
        ParticleStatus setting = mc.options.particles().get();
        if (setting == ParticleStatus.MINIMAL) return;

        // Distance from the camera, where the haze is seen from, to the nearest point of the box.
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        // Box max coordinates are inclusive block positions, so +1 gives the far face. Each axis
        // distance is zero while the eye lies inside the box on that axis.
        double dx = Math.max(0, Math.max(box.minX() - eye.x, eye.x - (box.maxX() + 1)));
        double dy = Math.max(0, Math.max(box.minY() - eye.y, eye.y - (box.maxY() + 1)));
        double dz = Math.max(0, Math.max(box.minZ() - eye.z, eye.z - (box.maxZ() + 1)));
        if (dx * dx + dy * dy + dz * dz > RANGE * RANGE) return;

        int volume = box.getXSpan() * box.getYSpan() * box.getZSpan();
        float exact = rate(fraction, volume)
                * (setting == ParticleStatus.DECREASED ? 0.4f : 1f);
        RandomSource random = level.random;
        // The fractional part becomes the chance of one extra wisp.
        int count = Math.min(MAX_PER_TICK, (int) exact + (random.nextFloat() < exact % 1f ? 1 : 0));
        double strength = Math.min(1.0, fraction / 0.08);

        // Heights are measured down from the top of the box and biased towards it,
        // where the gas gathers; only air positions are used.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            for (int attempt = 0; attempt < ATTEMPTS_PER_WISP; attempt++) {
                double x = box.minX() + MARGIN + random.nextDouble()
                        * Math.max(0, box.getXSpan() - 2 * MARGIN);
                double z = box.minZ() + MARGIN + random.nextDouble()
                        * Math.max(0, box.getZSpan() - 2 * MARGIN);
                // Raising to the power 3.5 keeps most depths near zero, close to the top. The
                // maximum depth is three quarters of the box height.
                double depth = Math.pow(random.nextDouble(), 3.5) * 0.75 * box.getYSpan();
                // Never placed lower than half a block above the box floor.
                double y = Math.max(box.minY() + 0.5, box.maxY() + 1 - MARGIN - depth);
                cursor.set(x, y, z);
                if (level.getBlockState(cursor).isAir()) {
                    // The strength is passed in the x-speed slot, which the particle Provider
                    // reads as strength.
                    level.addParticle(AllNuclearParticles.HYDROGEN_GAS.get(), x, y, z, strength, 0, 0);
                    break;
                }
            }
        }
    }
}
