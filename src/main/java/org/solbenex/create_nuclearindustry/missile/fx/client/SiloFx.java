package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * Client-side tracker for silo controllers near the viewer; drives the pre-ignition vent sound and
 * smoke and locates launch mouths.
 */
final class SiloFx {

    /** Ticks before ignition during which the silo vents. */
    static final int VENT_TICKS = 60;

    /**
     * Where the rocket leaves the silo: the shaft top when the rocket fits the shaft, otherwise
     * the block above the floor. {@link #floorY} is always the block above the floor.
     */
    record Mouth(double x, double y, double z, double floorY) {
        Vec3 centre() {
            return new Vec3(x, y, z);
        }
    }

    private static final class Silo {
        final BlockPos controller;

        BlockPos floor;
        int height;
        int shaft;

        /** Server value the local ignition estimate was last rebased onto. */
        int lastSynced = Integer.MIN_VALUE;
        /** Local estimate of ticks to ignition, decremented every tick between syncs; -1 when idle. */
        double estimate = -1.0;
        /** True once this ignition's pre-ignition vent sound has fired. */
        boolean vented;

        Silo(BlockPos controller) {
            this.controller = controller;
        }

        Mouth mouth() {
            return new Mouth(
                floor.getX() + 0.5,
                floor.getY() + 1 + (shaft >= height ? height : 0),
                floor.getZ() + 0.5,
                floor.getY() + 1);
        }
    }

    private final Map<BlockPos, Silo> silos = new HashMap<>();

    void clear() {
        silos.clear();
    }

    /**
     * Scans for new controllers once a second (every 20 game ticks) but updates known silos every
     * tick.
     */
    void tick(ClientLevel level, Vec3 eye, long gameTime, RandomSource random) {
        if (gameTime % 20 == 0) {
            scan(level, eye);
        }

        Iterator<Silo> it = silos.values().iterator();
        while (it.hasNext()) {
            Silo silo = it.next();
            // A silo whose controller is gone or unloaded is dropped here; the next scan re-adds
            // it if it returns.
            if (!(level.getBlockEntity(silo.controller) instanceof SiloControllerEntity controller)) {
                it.remove();
                continue;
            }

            silo.floor = controller.floor();
            silo.shaft = controller.shaftHeight();
            // A zero rocket height keeps the last known height, so a silo still vents and resolves
            // its mouth after the reading drops to zero.
            if (controller.rocketHeight() > 0) {
                silo.height = controller.rocketHeight();
            }

            // Leaving the countdown resets the sync and vent state, so the next countdown rebases
            // and vents again.
            if (controller.state() != SiloControllerEntity.State.COUNTDOWN) {
                silo.estimate = -1.0;
                silo.vented = false;
                silo.lastSynced = Integer.MIN_VALUE;
                continue;
            }

            // Any change in the server value rebases the estimate, including a jump upward on a
            // restarted countdown.
            if (controller.countdown() != silo.lastSynced) {
                silo.lastSynced = controller.countdown();
                silo.estimate = controller.countdown();
            } else {
                // No fresh value: keep counting down locally between syncs.
                silo.estimate = Math.max(0.0, silo.estimate - 1.0);
            }

            // Nothing vents without a known rocket, or outside the last VENT_TICKS ticks before
            // ignition.
            if (silo.height <= 0 || silo.estimate > VENT_TICKS || silo.estimate < 0) {
                continue;
            }

            Mouth mouth = silo.mouth();
            double distance = eye.distanceTo(mouth.centre());

            if (!silo.vented) {
                // The vent sound plays once per countdown.
                silo.vented = true;
                RocketSounds.oneShot(
                    RocketFxRegistry.SILO_VENT.get(),
                    mouth.centre(),
                    distance,
                    200.0,
                    1.0f,
                    1.0f,
                    false);
            }

            // Particles only near the viewer; their amount grows as ignition approaches.
            if (distance < 256.0) {
                // Urgency runs from 0 at VENT_TICKS left to 1 at ignition; e.g. 15 ticks left
                // gives 0.75.
                vent(level, mouth, 1.0 - silo.estimate / VENT_TICKS, random);
            }
        }
    }

    /**
     * Emits rising smoke puffs on a ring around the mouth; more, faster and larger as urgency grows.
     */
    private static void vent(ClientLevel level, Mouth mouth, double urgency, RandomSource random) {
        // Rounded and scaled by the detail setting; at detail 1 this is 2 puffs at urgency 0 and 8
        // at urgency 1, and detail 0 emits none.
        int count = (int) Math.round((2 + 6 * urgency) * ClientConfig.rocketDetail);
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Puffs start 0.9 to 1.5 blocks from the centre and drift outward along the same
            // angle.
            double r = 0.9 + random.nextDouble() * 0.6;
            double x = mouth.x() + Math.cos(a) * r;
            double z = mouth.z() + Math.sin(a) * r;

            // Upward speed 0.25 to 0.55, scaled by 0.6 at urgency 0 up to 1.2 at urgency 1.
            double up = (0.25 + 0.3 * random.nextDouble()) * (0.6 + 0.6 * urgency);
            RocketParticles.smoke(
                level,
                false,
                x,
                mouth.y() - 0.3,
                z,
                Math.cos(a) * 0.05,
                up,
                Math.sin(a) * 0.05,
                new RocketParticles.Puff(
                    0.96f,
                    0.97f,
                    0.98f,
                    0.5f,
                    0.6f,
                    2.8f + 1.5f * (float) urgency,
                    22 + random.nextInt(22),
                    0,
                    0.3f));
        }
    }

    /**
     * The mouth of a known silo whose rocket fits its shaft and whose floor lies close to
     * {@code pos}, or null.
     */
    @Nullable
    Mouth launchedFrom(Vec3 pos) {
        // Silos whose rocket does not fit the shaft are never matched; the last match in map order
        // wins, not the closest.
        Silo best = null;
        for (Silo silo : silos.values()) {
            if (silo.floor == null || silo.height <= 0 || silo.shaft < silo.height) {
                continue;
            }
            double dx = silo.floor.getX() + 0.5 - pos.x;
            double dz = silo.floor.getZ() + 0.5 - pos.z;
            double dy = silo.floor.getY() + 1 - pos.y;
            // Within 2 blocks horizontally and 3 vertically of the block above the floor.
            if (dx * dx + dz * dz <= 4.0 && Math.abs(dy) <= 3.0) {
                best = silo;
            }
        }
        return best == null ? null : best.mouth();
    }

    /** Finds silo controllers in loaded chunks around the eye; no chunk is forced. */
    private void scan(ClientLevel level, Vec3 eye) {
        // Shift by 4 turns block coordinates into chunk coordinates; it floors negatives
        // correctly.
        int cx = BlockPos.containing(eye).getX() >> 4;
        int cz = BlockPos.containing(eye).getZ() >> 4;
        for (int x = cx - SEARCH_CHUNKS; x <= cx + SEARCH_CHUNKS; x++) {
            for (int z = cz - SEARCH_CHUNKS; z <= cz + SEARCH_CHUNKS; z++) {
                // Passing false returns null for an unloaded chunk instead of loading it.
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, false);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof SiloControllerEntity) {
                        // The key is made immutable so a mutable position cannot later change
                        // under the map.
                        silos.computeIfAbsent(be.getBlockPos().immutable(), Silo::new);
                    }
                }
            }
        }
    }

    /**
     * Search radius in chunks, giving a 17x17 chunk square around the eye.
     */
    private static final int SEARCH_CHUNKS = 8;
}
