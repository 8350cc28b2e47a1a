package org.solbenex.create_nuclearindustry.antimatter.client;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;

/**
 * Client-side per-generator state for the Annihilation Generator:
 *
 *   • a smoothed heat value (0..1) that follows whether the generator burns;
 *   • a smoothed output fraction (0..1);
 *   • a {@link GeneratorDroneSound} held while it burns;
 *   • the micro-effects: an occasional porthole spark at the back, and side sparking
 *     while its containment field is failing.
 */
public final class GeneratorClientEffects {

    /**
     * A state's drone holds its generator, so the weak keys alone never let go: generators removed
     * or in a level the client has left are dropped on each generator's tick.
     */
    private static final Map<AnnihilationGeneratorBlockEntity, State> STATES = new WeakHashMap<>();

    /** Follower chase state, kept with the previous tick's values for interpolation. */
    private static final class State {
        float heat;   // 0..1 smoothed
        float previousHeat;
        float output; // 0..1 smoothed
        float previousOutput;
        @Nullable GeneratorDroneSound drone;
    }

    /** The three continuous look values a renderer needs this frame, partial-ticked. */
    record Look(float heat, float output, float flicker) {}

    private GeneratorClientEffects() {}

    public static void tick(AnnihilationGeneratorBlockEntity generator) {
        var level = generator.getLevel();
        if (level == null) return;
        STATES.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != level);
        // First sighting seeds both current and previous values from the live state, so a
        // generator that is already burning shows full heat at once instead of fading in from
        // zero.
        State state = STATES.computeIfAbsent(generator, g -> {
            State s = new State();
            s.heat = s.previousHeat = g.burning() ? 1f : 0f;
            s.output = s.previousOutput = (float) g.outputFraction();
            return s;
        });

        // Shift the current values into previous before stepping, so look() can interpolate
        // between the last two ticks.
        state.previousHeat = state.heat;
        state.previousOutput = state.output;
        // Heat climbs while it burns and settles back when it doesn't.
        float heatTarget = generator.burning() ? 1f : 0f;
        // Exponential approach: from 0 to a target of 1, heat reaches 0.15 after one tick and 0.28
        // after two, and about 0.8 after ten.
        state.heat += (heatTarget - state.heat) * 0.15f;
        // Output chases the same way but a little slower, taking 12% of the remaining gap per
        // tick.
        state.output += ((float) generator.outputFraction() - state.output) * 0.12f;

        var mc = Minecraft.getInstance();
        // Drone: bound to this specific generator, restarted if it is no longer playing.
        if (level == mc.level && GeneratorDroneSound.wants(generator) && !playing(state.drone)) {
            state.drone = new GeneratorDroneSound(generator);
            mc.getSoundManager().play(state.drone);
        }

        var random = level.random;
        // Occasional porthole spark at the back while burning above half output.
        if (generator.burning() && generator.outputFraction() > 0.5 && random.nextInt(14) == 0) {
            porthole(generator, level, random);
        }
        // Failing containment: sparks off the sides.
        if (generator.fieldFailing() && random.nextInt(3) == 0) {
            terminalSpark(generator, level, random);
        }
    }

    /** Continuous look values for the renderer, partial-ticked and clamped 0..1. */
    static Look look(AnnihilationGeneratorBlockEntity generator, float partialTicks, float time) {
        State state = STATES.get(generator);
        float heat, output;
        // With no state yet (before the first tick), fall back to the raw values, so the renderer
        // still gets a sensible look.
        if (state == null) {
            heat = generator.burning() ? 1f : 0f;
            output = (float) generator.outputFraction();
        } else {
            heat = state.previousHeat + (state.heat - state.previousHeat) * partialTicks;
            output = state.previousOutput + (state.output - state.previousOutput) * partialTicks;
        }
        // A gentle shimmer while burning; an erratic stutter on short supply; steady otherwise.
        float flicker = 1f;
        if (generator.shortSupply()) {
            // Starved: the flow stutters and stalls.
            flicker = TrapLook.noise((long) Math.floor(time * 2f)) < 0.35f ? 0.45f : 0.85f + 0.15f * (float) Math.sin(time * 2.1);
        } else if (generator.burning()) {
            // The shimmer stays between 0.93 and 1.0, and its speed rises with output from 0.3 to
            // 0.8.
            flicker = 0.93f + 0.07f * (float) Math.sin(time * (0.3 + 0.5 * output));
        }
        // Heat and output are clamped in case the raw output fraction lies outside 0..1.
        return new Look(Math.max(0f, Math.min(1f, heat)), Math.max(0f, Math.min(1f, output)), flicker);
    }

    private static boolean playing(@Nullable GeneratorDroneSound sound) {
        // A drone counts as playing only when it exists, has not stopped itself, and the sound
        // manager still has it active.
        return sound != null && !sound.isStopped() && Minecraft.getInstance().getSoundManager().isActive(sound);
    }

    /** The horizontal opposite this generator's block facing (south if it has none). */
    private static Direction back(AnnihilationGeneratorBlockEntity generator) {
        BlockState state = generator.getBlockState();
        return state.hasProperty(HorizontalKineticBlock.HORIZONTAL_FACING)
                ? state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING).getOpposite()
                : Direction.SOUTH;
    }

    private static void porthole(AnnihilationGeneratorBlockEntity generator, net.minecraft.world.level.Level level,
                                 RandomSource random) {
        Direction back = back(generator);
        Direction across = back.getClockWise();
        // The spark lands across the back face, up to ±0.2 of a block sideways from centre.
        double sideways = (random.nextDouble() - 0.5) * 0.4;
        // At 0.52 blocks out the spark sits just past the block face (0.5), so it is not hidden
        // inside the model.
        Vec3 at = Vec3.atCenterOf(generator.getBlockPos())
                .add(back.getStepX() * 0.52 + across.getStepX() * sideways,
                     (random.nextDouble() - 0.4) * 0.35,
                     back.getStepZ() * 0.52 + across.getStepZ() * sideways);
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                back.getStepX() * 0.05 + (random.nextDouble() - 0.5) * 0.04,
                (random.nextDouble() - 0.3) * 0.06,
                back.getStepZ() * 0.05 + (random.nextDouble() - 0.5) * 0.04);
    }

    private static void terminalSpark(AnnihilationGeneratorBlockEntity generator, net.minecraft.world.level.Level level,
                                      RandomSource random) {
        Direction back = back(generator);
        // Either side of the casing, picked at random.
        Direction side = back.getClockWise();
        if (random.nextBoolean()) side = side.getOpposite();
        Vec3 at = Vec3.atCenterOf(generator.getBlockPos())
                .add(side.getStepX() * 0.52, (random.nextDouble() - 0.5) * 0.3, side.getStepZ() * 0.52);
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                side.getStepX() * 0.08, (random.nextDouble() - 0.3) * 0.08, side.getStepZ() * 0.08);
    }
}
