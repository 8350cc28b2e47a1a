package org.solbenex.create_nuclearindustry.antimatter.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;

/**
 * Purely client-side per-trap effect state: the lagging gauge-needle simulation,
 * the trap's {@link TrapHumSound} handle, and the tick-side particles — quenching
 * traps throw sparks across their retention bands, low-power traps with charge
 * spark occasionally. State is keyed weakly on the block entity.
 */
public final class TrapClientEffects {
    private static final class State {
        /** Rendered (lagged) field strength, blended per partial tick by the BER. */
        float needle;
        float previousNeedle;
        @org.jetbrains.annotations.Nullable TrapHumSound hum;
    }

    /**
     * A state's hum holds its trap, so the weak keys alone never let go: traps removed or in a
     * level the client has left are dropped on each trap's tick.
     */
    private static final Map<PenningTrapBlockEntity, State> STATES = new WeakHashMap<>();
    private static final float PX = 1f / 16f;

    private TrapClientEffects() {
    }

    /** Per client tick: advance the lagging needle, keep the hum running and emit sparks. */
    public static void tick(PenningTrapBlockEntity be) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        STATES.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != level);
        State state = STATES.computeIfAbsent(be, e -> {
            State s = new State();
            // Seeds both samples at the live value so a new trap's needle starts settled instead
            // of sweeping up from zero.
            s.needle = s.previousNeedle = e.fieldStrength();
            return s;
        });

        // Exponential lag: the needle closes a quarter of the gap each tick.
        state.previousNeedle = state.needle;
        // Closes 25% of the gap per tick, e.g. 0 toward 1 reads 0.25, 0.44, 0.58.
        state.needle += (be.fieldStrength() - state.needle) * 0.25f;

        // (Re)start the hum for traps in the client's level while TrapHumSound wants
        // it and no instance is still playing.
        Minecraft minecraft = Minecraft.getInstance();
        // Only traps in the level the client is showing get a hum, and a new sound is started only
        // when no earlier one is still active.
        if (level == minecraft.level && TrapHumSound.wants(be) && !playing(state.hum)) {
            state.hum = new TrapHumSound(be);
            minecraft.getSoundManager().play(state.hum);
        }

        // Quench sparks: one to three per tick around the retention bands.
        TrapState trapState = be.state();
        RandomSource random = level.random;
        if (trapState == TrapState.QUENCHING) {
            int bursts = 1 + random.nextInt(3);
            for (int i = 0; i < bursts; i++) {
                spark(be, level, random, true);
            }
        } else if (trapState == TrapState.LOW_POWER && be.stored() > 0 && random.nextInt(12) == 0) {
            // Low power with charge left: a rare, gentle spark.
            spark(be, level, random, false);
        }
    }

    /** The displayed (lagged) field strength, partial-tick blended, falling back
     *  to the live value for never-ticked traps. */
    static float needle(PenningTrapBlockEntity be, float partialTicks) {
        State state = STATES.get(be);
        if (state == null) {
            return be.fieldStrength();
        }
        // Linear blend across the tick; a partialTicks of 0 gives the previous value.
        return state.previousNeedle + (state.needle - state.previousNeedle) * partialTicks;
    }

    private static boolean playing(@org.jetbrains.annotations.Nullable TrapHumSound sound) {
        return sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
    }

    private static void spark(PenningTrapBlockEntity be, Level level, RandomSource random, boolean full) {
        TrapShape shape = TrapShape.of(be.tier());
        float[] band = random.nextBoolean() ? shape.bandLow() : shape.bandHigh();
        // Start just outside the band edge, anywhere along one of its four sides.
        float reach = shape.bandHalf() + 0.5f;
        float along = (random.nextFloat() * 2 - 1) * reach;
        float x;
        float z;
        float vx;
        float vz;
        switch (random.nextInt(4)) {
            // The velocity points outward from the chosen side, so sparks fly away from the bands.
            case 0 -> { x = along; z = -reach; vx = 0; vz = -1; }
            case 1 -> { x = along; z = reach; vx = 0; vz = 1; }
            case 2 -> { x = -reach; z = along; vx = -1; vz = 0; }
            default -> { x = reach; z = along; vx = 1; vz = 0; }
        }
        Vec3 at = Vec3.atLowerCornerOf(be.getBlockPos())
                .add((shape.cx() + x) * PX,
                        (band[0] + band[1]) * 0.5 * PX,
                        (shape.cz() + z) * PX);
        // Quench sparks get a random speed of 0.06 to 0.14; gentle ones use a fixed 0.03.
        double speed = full ? 0.06 + random.nextDouble() * 0.08 : 0.03;
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                vx * speed + (random.nextDouble() - 0.5) * 0.04,
                (random.nextDouble() - 0.3) * 0.08,
                vz * speed + (random.nextDouble() - 0.5) * 0.04);
        // Roughly one quench spark in four also leaves a small flame.
        if (full && random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME, at.x, at.y, at.z, vx * 0.01, 0.01, vz * 0.01);
        }
    }
}
