package org.solbenex.create_nuclearindustry.fusion.heating.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Continuous tokamak audio:
 *
 * <ul>
 *   <li>{@linkplain Kind#HUM magnet hum} — present in a formed plant once the magnetic field is up,
 *       louder and a touch higher in pitch with the magnetic field;</li>
 *   <li>{@linkplain Kind#RUMBLE plasma rumble} — the confinement roar once there is plasma to
 *       confine, swelling with chamber heat, with a gentle instability wobble.</li>
 * </ul>
 *
 * One instance per kind and controller (see {@link TokamakClientEffects}). A suspended plant wants
 * neither loop.
 */
final class TokamakLoopSound extends MachineLoopSound<FusionReactorBlockEntity> {

    enum Kind {
        HUM, RUMBLE;

        /** Whether this kind should be playing for the given readings. */
        boolean wants(TokamakReadings readings) {
            // Unformed or suspended plants want neither loop, whatever the phase or field.
            if (!readings.formed() || readings.suspended()) return false;
            return switch (this) {
                case HUM -> readings.field() > 0.02;   // inert ring: silence
                case RUMBLE -> readings.phase().hasPlasma();
            };
        }
    }

    private final Kind kind;

    /**
     * The kind fixes the sound event at construction; wanted() and the targets re-read live
     * readings each call.
     */
    TokamakLoopSound(Kind kind, FusionReactorBlockEntity machine) {
        super(kind == Kind.HUM ? AllNuclearSounds.MAGNET_HUM.get() : AllNuclearSounds.PLASMA_RUMBLE.get(),
                machine);
        this.kind = kind;
    }

    @Override
    protected boolean wanted() {
        return kind.wants(machine.readings());
    }

    @Override
    protected float targetVolume() {
        TokamakReadings readings = machine.readings();
        // Field clamped to [0,1] maps volume to 0.25..0.85 and pitch below to 0.6..1.2.
        if (kind == Kind.HUM) return (float) (0.25 + 0.6 * field(readings));
        // Heat saturates at temperature 4000, so rumble volume spans 0.35..1.0.
        return (float) (0.35 + 0.65 * heat(readings));
    }

    @Override
    protected float targetPitch() {
        TokamakReadings readings = machine.readings();
        if (kind == Kind.HUM) return (float) (0.6 + 0.6 * field(readings));
        // Instability clamped to [0,100] scales a sine wobble of at most ±0.12 pitch, oscillating
        // with game time.
        double wobble = Math.max(0, Math.min(100, readings.instability())) / 100.0 * 0.12
                * Math.sin(machine.getLevel().getGameTime() * 0.9);
        // Pitch is floored at 0.5 so a strong wobble cannot push it lower.
        return (float) Math.max(0.5, 0.75 + 0.35 * heat(readings) + wobble);
    }

    @Override
    protected Vec3 position() {
        Minecraft minecraft = Minecraft.getInstance();
        // Uses the live major radius rather than the readings, so the emitter falls back to the
        // controller until a radius exists.
        int radius = machine.getMajorRadius();
        // Sound rides the ring point nearest the listener; the controller's own position is the
        // fallback when there is no player or no ring radius yet.
        return (minecraft.player == null || radius <= 0)
                ? machine.getBlockPos().getCenter()
                : TokamakClientEffects.nearestRingPoint(machine.getCenter(), radius,
                ShipSpace.localView(
                        machine.getLevel(), machine.getCenter(), minecraft.gameRenderer.getMainCamera().getPosition()));
    }

    private static double field(TokamakReadings readings) {
        return Math.max(0, Math.min(1, readings.field()));
    }

    private static double heat(TokamakReadings readings) {
        return Math.max(0, Math.min(1, readings.temperature() / 4000.0));
    }
}
