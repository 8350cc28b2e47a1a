package org.solbenex.create_nuclearindustry.antimatter.client;

import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;

/**
 * The Penning trap's hum: a tonal loop whose volume grows with stored fill and field
 * strength, scaled by the trap tier. The pitch climbs with fill; in low power the volume
 * wavers, and in a quench the hum gets louder and its pitch wobbles.
 */
final class TrapHumSound extends MachineLoopSound<PenningTrapBlockEntity> {

    TrapHumSound(PenningTrapBlockEntity trap) {
        super(AllNuclearSounds.TRAP_HUM.get(), trap);
    }

    /** Whether a trap is present, online and generating a noticeable field. */
    static boolean wants(PenningTrapBlockEntity trap) {
        return !trap.isRemoved()
                && trap.state() != TrapState.OFFLINE
                && trap.fieldStrength() > 0.05f;
    }

    @Override
    protected boolean wanted() {
        return wants(machine);
    }

    /**
     * Cube root of the clamped stored/capacity ratio, so low fills are already audible: half full
     * gives about 0.79. A zero or negative capacity yields 0 instead of dividing by it.
     */
    private double fill() {
        double cap = machine.capacity();
        return cap > 0 ? Math.cbrt(Math.max(0, Math.min(1, machine.stored() / cap))) : 0;
    }

    @Override
    protected float targetVolume() {
        float base = switch (machine.tier()) {
            case SMALL -> 0.35f;
            case MEDIUM -> 0.50f;
            case LARGE -> 0.70f;
        };
        // At full field a medium trap runs from 0.5 × 0.45 = 0.225 when empty up to 0.5 when full.
        float level = base * (0.45f + 0.55f * (float) fill()) * machine.fieldStrength();
        // The getLevel null check keeps the game-time waver from running before the trap is in a
        // level; the tremor then swings the volume between 0.5 and 1.0 of its value.
        if (machine.state() == TrapState.LOW_POWER && machine.getLevel() != null) {
            level *= 0.75f + 0.25f * (float) Math.sin(machine.getLevel().getGameTime() * 0.9);
        }
        if (machine.state() == TrapState.QUENCHING) {
            level *= 1.3f;
        }
        // The quench boost can push a large trap past 1 (0.7 × 1.3 = 0.91 at full fill, more with
        // field above 1), so the result is capped.
        return Math.min(1f, level);
    }

    @Override
    protected float targetPitch() {
        float base = switch (machine.tier()) {
            case SMALL -> 1.15f;
            case MEDIUM -> 1.00f;
            case LARGE -> 0.80f;
        };
        float pitch = base * (0.9f + 0.2f * (float) fill());
        if (machine.state() == TrapState.QUENCHING && machine.getLevel() != null) {
            pitch *= 1f + 0.12f * (float) Math.sin(machine.getLevel().getGameTime() * 0.6);
        }
        // The quench wobble of ±12% on a small full trap reaches 1.15 × 1.1 × 1.12 ≈ 1.42; the
        // final clamp keeps any value within 0.5 to 2.
        return Math.max(0.5f, Math.min(2f, pitch));
    }

    @Override
    protected Vec3 position() {
        return machine == null ? Vec3.ZERO : machine.centre();
    }
}
