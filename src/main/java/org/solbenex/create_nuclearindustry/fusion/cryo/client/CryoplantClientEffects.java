package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;

/**
 * Ambient client-side feedback for the cryoplant: the hum loop plus the
 * frost and smoke particles around the casing walls. It is only reached
 * through {@code CryoplantClientHooks.clientTick}, which is set in
 * {@code CryoClient.init}.
 */
public final class CryoplantClientEffects {

    /**
     * Static utility; not instantiated.
     */
    private CryoplantClientEffects() {}

    /**
     * One hum per controller position. Entries are removed when their plant stops running.
     */
    private static final Map<BlockPos, CryoplantSoundInstance> SOUNDS = new HashMap<>();

    /**
     * The four walls plus the top. The smoke code uses only the first four entries, so the walls
     * must stay first.
     */
    private static final Direction[] SIDES = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP
    };

    /** Called on the client tick for a cryoplant controller. */
    public static void tick(CryoplantControllerBlockEntity plant) {
        Minecraft mc = Minecraft.getInstance();
        // The hum is only played for plants in the level the client is in.
        boolean inWorld = plant.getLevel() == mc.level;

        BlockPos pos = plant.getBlockPos();
        // A null sound means no hum has been started for this plant.
        CryoplantSoundInstance sound = SOUNDS.get(pos);

        // A stopped plant ends its hum and drops the map entry, so a later restart begins a fresh
        // sound.
        if (!plant.isRunning()) {
            if (sound != null) {
                sound.end();
                SOUNDS.remove(pos);
            }
            return;
        }

        // Frost is spawned even when the plant is not in the client's current level; sound is not.
        spawnFrost(plant);

        if (!inWorld) {
            return;
        }

        // Start a new hum if there is none or the previous one is no longer playing.
        if (sound == null || sound.isStopped() || !mc.getSoundManager().isActive(sound)) {
            // The hum sits at the horizontal centre, halfway up. For example, with height 4 it
            // plays 2 blocks above the bottom block.
            BlockPos bottom = plant.getBottomCenter();
            sound = new CryoplantSoundInstance(plant,
                    bottom.getX() + 0.5,
                    bottom.getY() + plant.getHeight() / 2.0,
                    bottom.getZ() + 0.5);
            // The key is made immutable so that a mutable position changing later cannot corrupt
            // the map.
            SOUNDS.put(pos.immutable(), sound);
            mc.getSoundManager().play(sound);
        }
    }

    private static void spawnFrost(CryoplantControllerBlockEntity plant) {
        Level level = plant.getLevel();
        if (level == null) {
            return;
        }
        RandomSource random = level.random;
        // Height is at least 1 so the spawn area and activity never collapse to zero.
        int height = Math.max(1, plant.getHeight());
        // Speed is clamped to 0.2–1.0, then scaled by height/3. For example, speed 0.5 and height
        // 6 give activity 1.0, so snowflakes appear with chance 0.6 per tick.
        double activity = Math.max(0.2, Math.min(1.0, plant.getSpeed())) * height / 3.0;
        BlockPos bottom = plant.getBottomCenter();
        // The structure is 3 wide and centred on the bottom block, so it spans from centre −1 to
        // centre +2.
        double minX = bottom.getX() - 1;
        double minZ = bottom.getZ() - 1;
        double minY = bottom.getY();

        // snowflakes off one of the four walls or the top of the 3-wide structure
        if (random.nextDouble() < 0.6 * activity) {
            Direction side = SIDES[random.nextInt(SIDES.length)];
            // u runs along the wall's 3-block width and v runs up its height.
            double u = random.nextDouble() * 3;
            double v = random.nextDouble() * height;
            double x, y, z;
            switch (side) {
                case NORTH -> { x = minX + u; y = minY + v; z = minZ - 0.05; }
                case SOUTH -> { x = minX + u; y = minY + v; z = minZ + 3.05; }
                case EAST -> { x = minX + 3.05; y = minY + v; z = minZ + u; }
                case WEST -> { x = minX - 0.05; y = minY + v; z = minZ + u; }
                // UP is the only remaining case. It uses a random point on the 3×3 top face.
                default -> { x = minX + u; y = minY + height + 0.05; z = minZ + random.nextDouble() * 3; }
            }
            level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z,
                    side.getStepX() * 0.01, -0.01, side.getStepZ() * 0.01);
        }

        // white smoke sinking from near the top of the four walls
        if (random.nextDouble() < 0.15 * activity) {
            // nextInt(4) picks only from the four walls, never UP.
            Direction side = SIDES[random.nextInt(4)];
            double u = random.nextDouble() * 3;
            double x = side.getAxis() == Direction.Axis.X ? (side == Direction.EAST ? minX + 3.1 : minX - 0.1) : minX + u;
            double z = side.getAxis() == Direction.Axis.Z ? (side == Direction.SOUTH ? minZ + 3.1 : minZ - 0.1) : minZ + u;
            double y = minY + height - 0.3 - random.nextDouble() * 0.6;
            level.addParticle(ParticleTypes.WHITE_SMOKE, x, y, z,
                    side.getStepX() * 0.015, -0.03, side.getStepZ() * 0.015);
        }
    }
}
