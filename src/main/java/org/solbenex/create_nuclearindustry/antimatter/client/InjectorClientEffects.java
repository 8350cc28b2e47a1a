package org.solbenex.create_nuclearindustry.antimatter.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;

/**
 * Client-side per-injector state for the Antiproton Injector: detects a fresh shot
 * from the shot time the server sends and starts the firing flash + a small
 * cyan burst; a QUENCHING injector keeps sparking at its front.
 */
public final class InjectorClientEffects {

    /** Firing-flash length in ticks. */
    static final int FLASH_TICKS = 14;

    /** Cyan dust for the firing burst. */
    private static final DustParticleOptions CYAN =
            new DustParticleOptions(new Vector3f(0.24705882f, 0.84705883f, 0.9098039f), 0.9f);

    /**
     * Keyed weakly, so an injector's state goes away once the injector is no longer referenced.
     */
    private static final Map<AntiprotonInjectorBlockEntity, State> STATES = new WeakHashMap<>();

    /**
     * Age starts at MAX_VALUE, meaning no shot has been seen yet, so no flash shows until a shot
     * is detected.
     */
    private static final class State {
        long shot;            // last-seen lastShot
        int age = Integer.MAX_VALUE; // ticks since the last shot (flash decays off this)
    }

    private InjectorClientEffects() {}

    public static void tick(AntiprotonInjectorBlockEntity injector) {
        var level = injector.getLevel();
        if (level == null) return;
        long shot = injector.lastShot();
        State state = STATES.computeIfAbsent(injector, i -> {
            State s = new State();
            // Seeded with the current shot time, so an injector first seen mid-cycle does not
            // trigger a false burst.
            s.shot = shot;
            return s;
        });

        // A fresh shot shows as a new shot time; the game time a server's time update sets back
        // moves no shot.
        if (shot != state.shot) {
            state.age = 0;
            burst(injector, level, level.random);
        } else if (state.age < Integer.MAX_VALUE) {
            state.age++;
        }
        state.shot = shot;

        // Quench: occasional sparks around the front.
        if (injector.state() == TrapState.QUENCHING && level.random.nextInt(2) == 0) {
            spark(injector, level, level.random);
        }
    }

    /** The firing-flash intensity 1→0 over {@link #FLASH_TICKS}, partial-ticked. */
    static float flash(AntiprotonInjectorBlockEntity injector, float partialTicks) {
        var state = STATES.get(injector);
        if (state == null || state.age >= FLASH_TICKS) return 0f;
        // Quadratic falloff.
        float t = (state.age + partialTicks) / FLASH_TICKS;
        return Math.max(0, 1f - t) * Math.max(0, 1f - t);
    }

    private static Vec3 front(AntiprotonInjectorBlockEntity injector) {
        Direction out = injector.facing();
        return Vec3.atCenterOf(injector.getBlockPos())
                .add(out.getStepX() * 0.53, out.getStepY() * 0.53 + (out.getAxis().isVertical() ? 0 : 0.08),
                        out.getStepZ() * 0.53);
    }

    private static void burst(AntiprotonInjectorBlockEntity injector, net.minecraft.world.level.Level level,
                              RandomSource random) {
        Direction out = injector.facing();
        Vec3 at = front(injector);
        // Ten cyan motes, each drifting 0.08 outward plus up to ±0.06 of jitter on every axis,
        // followed by one faster spark along the facing.
        for (int i = 0; i < 10; i++) {
            double vx = out.getStepX() * 0.08 + (random.nextDouble() - 0.5) * 0.12;
            double vy = out.getStepY() * 0.08 + (random.nextDouble() - 0.5) * 0.12;
            double vz = out.getStepZ() * 0.08 + (random.nextDouble() - 0.5) * 0.12;
            level.addParticle(CYAN, at.x, at.y, at.z, vx, vy, vz);
        }
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                out.getStepX() * 0.2, out.getStepY() * 0.2, out.getStepZ() * 0.2);
    }

    private static void spark(AntiprotonInjectorBlockEntity injector, net.minecraft.world.level.Level level,
                              RandomSource random) {
        Direction out = injector.facing();
        // Sparks scatter within ±0.25 of the front point on each axis.
        Vec3 at = front(injector).add((random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.5,
                (random.nextDouble() - 0.5) * 0.5);
        level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                out.getStepX() * 0.1 + (random.nextDouble() - 0.5) * 0.06,
                out.getStepY() * 0.1 + (random.nextDouble() - 0.3) * 0.06,
                out.getStepZ() * 0.1 + (random.nextDouble() - 0.5) * 0.06);
    }
}
