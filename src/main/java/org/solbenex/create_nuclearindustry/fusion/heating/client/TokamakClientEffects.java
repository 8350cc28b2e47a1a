package org.solbenex.create_nuclearindustry.fusion.heating.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRoles;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Samples a formed tokamak's readings every client tick, emits the atmospheric and loop-sound
 * presentation, and keeps a per-controller interpolation window for the model renderer.
 *
 * <p>Bounded work, on purpose: the steam-port scan is throttled to one pass per {@link #VENT_RESCAN}
 * ticks per plant and cached, and every presentation piece is skipped outside {@link #EFFECT_RANGE} blocks.
 */
public final class TokamakClientEffects {

    /** Beyond this distance (local-space blocks) a plant emits neither particles nor sounds. */
    private static final double EFFECT_RANGE = 64;
    /** Magnet temperature below which frost forms on the magnet ring. */
    static final double FROST_TEMPERATURE = 30;
    /** How often a plant's steam ports are re-scanned (ticks). */
    private static final int VENT_RESCAN = 100;

    /**
     * Lookups go by the block entity's own equality. A state's loops hold their controller, so the
     * weak keys alone never let go: controllers removed or in a level the client has left are
     * dropped on each controller's tick.
     */
    private static final Map<FusionReactorBlockEntity, State> STATES = new WeakHashMap<>();

    private TokamakClientEffects() {}

    /** Per-plant client bookkeeping: loop sounds, the cached vent list, and interpolation readings. */
    static final class State {
        boolean seen;
        TokamakPhase lastPhase = TokamakPhase.OFFLINE;

        @Nullable
        TokamakLoopSound hum;
        @Nullable
        TokamakLoopSound rumble;

        double temperature;
        double density;
        double instability;
        double previousTemperature;
        double previousDensity;
        double previousInstability;

        List<Vent> vents = List.of();
        long ventsScannedAt = Long.MIN_VALUE;
        BlockPos ventsCenter = BlockPos.ZERO;
        int ventsRadius;

        /** Interpolated temperature between the last two samples ({@code partial} in [0,1]). */
        double temperature(float partial) {
            return previousTemperature + (temperature - previousTemperature) * partial;
        }

        double density(float partial) {
            return previousDensity + (density - previousDensity) * partial;
        }

        double instability(float partial) {
            return previousInstability + (instability - previousInstability) * partial;
        }
    }

    /** A steam port venting steam: world position just past the face, and the firing face. */
    record Vent(Vec3 pos, Direction side) {}

    /** The renderer's read of a controller's state, or null if it has never been sampled. */
    @Nullable
    static State state(FusionReactorBlockEntity controller) {
        return STATES.get(controller);
    }

    /**
     * Presentation for one formed (or formerly formed) controller. Safe to call every client tick
     * for every known controller; cheap-exits when the plant is out of range or the world is paused
     * except for the state sampling itself.
     */
    public static void tick(FusionReactorBlockEntity controller) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = controller.getLevel();
        if (level == null || level != minecraft.level || minecraft.player == null) return;
        STATES.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != level);

        // State is created lazily on first tick, so state() returns null only for a controller
        // that never passed the level and player checks above.
        State state = STATES.computeIfAbsent(controller, unused -> new State());
        TokamakReadings readings = controller.readings();
        // Smoothing runs before the range check, so the renderer's interpolation window stays
        // current even when no sound or particle is produced.
        smooth(state, readings);

        int radius = readings.majorRadius();
        BlockPos center = controller.getCenter();
        // Rings below radius 4 are treated as unformed: presentation falls back to the controller
        // block and frost and steam are skipped.
        boolean formed = readings.formed() && radius >= TokamakGeometry.MIN_RADIUS;
        // The camera position, where the game hears from, is mapped into the plant's local space
        // first, so the distance test and ring point are computed in the same frame as center.
        Vec3 player = ShipSpace.localView(level, center, minecraft.gameRenderer.getMainCamera().getPosition());
        Vec3 nearest = formed
                ? nearestRingPoint(center, radius, player)
                : controller.getBlockPos().getCenter();
        boolean near = nearest.distanceToSqr(player) < EFFECT_RANGE * EFFECT_RANGE;

        if (near) {
            sounds(controller, state, readings, nearest);
        }

        // Sounds keep running while paused, but particles stop; the sound manager handles paused
        // audio itself.
        if (formed && near && !minecraft.isPaused()) {
            RandomSource random = level.random;
            frost(level, center, radius, readings, random);
            steam(level, controller, state, center, radius, readings, random);
        }

        // lastPhase and seen are updated after sounds(), which compares against the previous
        // tick's phase to detect the BREAKDOWN edge.
        state.lastPhase = readings.phase();
        state.seen = true;
    }

    // ---------------------------------------------------------------------------------- state

    /** One-pole smoothing so the rendered values ease between samples. */
    private static void smooth(State state, TokamakReadings readings) {
        state.previousTemperature = state.temperature;
        state.previousDensity = state.density;
        state.previousInstability = state.instability;
        // First sample snaps both current and previous values to the reading, so the first frame
        // does not ease up from zero.
        if (!state.seen) {
            state.temperature = readings.temperature();
            state.density = readings.density();
            state.instability = readings.instability();
            state.previousTemperature = state.temperature;
            state.previousDensity = state.density;
            state.previousInstability = state.instability;
            return;
        }
        // Move a quarter of the way toward the latest sample each client tick.
        state.temperature += (readings.temperature() - state.temperature) * 0.25;
        state.density += (readings.density() - state.density) * 0.25;
        state.instability += (readings.instability() - state.instability) * 0.25;
    }

    // ----------------------------------------------------------------------------------- sounds

    private static void sounds(FusionReactorBlockEntity controller, State state, TokamakReadings readings,
                               Vec3 nearest) {
        Minecraft minecraft = Minecraft.getInstance();

        // A loop is restarted only when it is absent, stopped or dropped by the sound manager, so
        // at most one hum and one rumble exist per plant.
        if (TokamakLoopSound.Kind.HUM.wants(readings)
                && !playing(state.hum)) {
            state.hum = new TokamakLoopSound(TokamakLoopSound.Kind.HUM, controller);
            minecraft.getSoundManager().play(state.hum);
        }
        if (TokamakLoopSound.Kind.RUMBLE.wants(readings)
                && !playing(state.rumble)) {
            state.rumble = new TokamakLoopSound(TokamakLoopSound.Kind.RUMBLE, controller);
            minecraft.getSoundManager().play(state.rumble);
        }

        // One breakdown sound at the moment the phase enters BREAKDOWN.
        if (state.seen
                && readings.phase() == TokamakPhase.BREAKDOWN
                && state.lastPhase != TokamakPhase.BREAKDOWN) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(AllNuclearSounds.PLASMA_BREAKDOWN.get(),
                    SoundSource.BLOCKS, 2.0f, 0.9f + 0.2f * controller.getLevel().random.nextFloat(),
                    SoundInstance.createUnseededRandom(), nearest.x, nearest.y, nearest.z));
        }
    }

    private static boolean playing(@Nullable TokamakLoopSound sound) {
        return sound != null && !sound.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(sound);
    }

    // ----------------------------------------------------------------------------------- frost

    /**
     * The point on the {@code majorRadius} ring at the controller's height, nearest to {@code from}.
     * A degenerate ring (player on the axis) resolves to +x by convention.
     */
    static Vec3 nearestRingPoint(BlockPos center, int majorRadius, Vec3 from) {
        double cx = center.getX() + 0.5;
        double cy = center.getY() + 0.5;
        double cz = center.getZ() + 0.5;
        double dx = from.x - cx;
        double dz = from.z - cz;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Within 0.001 blocks of the axis the direction is undefined, so dividing by horizontal
        // would blow up; +x is used instead.
        if (horizontal < 1.0e-3) return new Vec3(cx + majorRadius, cy, cz);
        return new Vec3(cx + dx / horizontal * majorRadius, cy, cz + dz / horizontal * majorRadius);
    }

    /**
     * Snowflakes on exposed magnet faces while the magnets run below {@link #FROST_TEMPERATURE}:
     * more the colder the magnets (saturating 25 degrees below the frost line) and the larger the ring.
     */
    private static void frost(Level level, BlockPos center, int radius, TokamakReadings readings,
                              RandomSource random) {
        double temperature = readings.magnetTemperature();
        // Written as a negated comparison so a NaN temperature also returns early.
        if (!(temperature < FROST_TEMPERATURE)) return;
        // Coldness is linear from 0 at the frost line to 1 at 25 degrees below, e.g. temperature
        // 17.5 gives 0.5.
        double coldness = Math.min(1.0, (FROST_TEMPERATURE - temperature) / 25.0);
        double expected = coldness * 0.5 * radius / 4.0;
        // Fractional part becomes a probability, e.g. expected 1.3 yields 1 flake plus a second
        // with chance 0.3, averaging 1.3 per tick.
        int count = (int) expected + (random.nextDouble() < expected - (int) expected ? 1 : 0);
        TokamakGeometry geometry = TokamakGeometry.of(radius);
        for (int n = 0; n < count; n++) {
            // Rejection-sample a magnet face touching the exterior (bounded; a sparse shell may miss).
            for (int attempt = 0; attempt < 4; attempt++) {
                int i = random.nextInt(geometry.shellCount());
                Direction side = Direction.values()[random.nextInt(6)];
                int dx = geometry.shellX(i);
                int dy = geometry.shellY(i);
                int dz = geometry.shellZ(i);
                if (!opensOutside(level, geometry, center, dx, dy, dz, side)) continue;

                Vec3 face = faceSpot(center.offset(dx, dy, dz), side, random);
                level.addParticle(ParticleTypes.SNOWFLAKE, face.x, face.y, face.z,
                        side.getStepX() * 0.01, -0.02 + side.getStepY() * 0.01, side.getStepZ() * 0.01);
                break;
            }
        }
    }

    // ------------------------------------------------------------------------------------ steam

    private static void steam(Level level, FusionReactorBlockEntity controller, State state, BlockPos center,
                              int radius, TokamakReadings readings, RandomSource random) {
        // Only a plant producing fusion power vents steam.
        if (!(readings.fusionPower() > 1.0)) return;

        long now = level.getGameTime();
        // Rescan when the cache is 100 ticks old or the ring moved or resized; the initial
        // Long.MIN_VALUE forces the first scan, as now minus it overflows to a large positive
        // value for any non-negative now.
        if (now - state.ventsScannedAt >= VENT_RESCAN
                || !state.ventsCenter.equals(center) || state.ventsRadius != radius) {
            state.vents = findVents(level, center, radius);
            state.ventsScannedAt = now;
            state.ventsCenter = center;
            state.ventsRadius = radius;
        }

        // Per-vent chance each tick grows with fusion power, capped at 0.6.
        double chance = Math.min(0.6, 0.08 + readings.fusionPower() / 500.0);
        for (Vent vent : state.vents) {
            if (random.nextDouble() >= chance) continue;
            Direction side = vent.side();
            double speed = 0.05 + 0.05 * random.nextDouble();
            level.addParticle(ParticleTypes.CLOUD, vent.pos().x, vent.pos().y, vent.pos().z,
                    side.getStepX() * speed, 0.03 + side.getStepY() * speed, side.getStepZ() * speed);
        }
    }

    /**
     * Every steam port that actually exhausts: a {@link TokamakShellRole#STEAM_PORT} shell block
     * with an outside air face (a port buried behind the shell vents nowhere and is skipped).
     */
    static List<Vent> findVents(Level level, BlockPos center, int radius) {
        TokamakGeometry geometry = TokamakGeometry.of(radius);
        List<Vent> vents = new ArrayList<>();
        for (int i = 0; i < geometry.shellCount(); i++) {
            int dx = geometry.shellX(i);
            int dy = geometry.shellY(i);
            int dz = geometry.shellZ(i);
            BlockPos pos = center.offset(dx, dy, dz);
            if (TokamakShellRoles.roleOf(level.getBlockState(pos)) != TokamakShellRole.STEAM_PORT) continue;
            // A port open on several faces yields one Vent per open face.
            for (Direction side : Direction.values()) {
                if (opensOutside(level, geometry, center, dx, dy, dz, side)) {
                    // Offset 0.6 from block center puts the spawn point 0.1 outside the face.
                    vents.add(new Vent(Vec3.atCenterOf(pos).add(side.getStepX() * 0.6, side.getStepY() * 0.6,
                            side.getStepZ() * 0.6), side));
                }
            }
        }
        return vents;
    }

    // ---------------------------------------------------------------------------------- shared

    /** True when the face neighbor of shell-local {@code (dx, dy, dz)} lies outside AND the world there is air. */
    private static boolean opensOutside(Level level, TokamakGeometry geometry, BlockPos center,
                                        int dx, int dy, int dz, Direction side) {
        int nx = dx + side.getStepX();
        int ny = dy + side.getStepY();
        int nz = dz + side.getStepZ();
        // Both tests are needed: the neighbor must lie outside the torus geometry and actually be
        // air, or a port facing the chamber or a wall is rejected.
        if (geometry.classify(nx, ny, nz) != TokamakGeometry.Cell.OUTSIDE) return false;
        BlockPos exterior = center.offset(nx, ny, nz);
        return level.getBlockState(exterior).isAir();
    }

    /** A random point on the given face of the block at {@code pos}, just proud of the surface. */
    private static Vec3 faceSpot(BlockPos pos, Direction side, RandomSource random) {
        // u and v are in [-0.5, 0.5); scaled by 0.9 they keep the spot within the face, away from
        // its edges.
        double u = random.nextDouble() - 0.5;
        double v = random.nextDouble() - 0.5;
        // Offset 0.56 along the face normal lifts particles 0.06 above the surface so they do not
        // spawn inside the block.
        double x = pos.getX() + 0.5 + side.getStepX() * 0.56
                + (side.getAxis() == Direction.Axis.X ? 0 : u * 0.9);
        double y = pos.getY() + 0.5 + side.getStepY() * 0.56
                + (side.getAxis() == Direction.Axis.Y ? 0 : v * 0.9);
        double z = pos.getZ() + 0.5 + side.getStepZ() * 0.56
                + (side.getAxis() == Direction.Axis.Z ? 0 : (side.getAxis() == Direction.Axis.X ? u : v) * 0.9);
        return new Vec3(x, y, z);
    }
}
