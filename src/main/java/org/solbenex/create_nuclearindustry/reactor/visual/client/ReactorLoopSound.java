package org.solbenex.create_nuclearindustry.reactor.visual.client;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorSoundModel;

/**
 * One reactor loop: the hum, the klaxon, the over-temperature alarm or
 * one of the port loops, with volume and pitch read from the reactor's
 * display snapshot.
 */
final class ReactorLoopSound extends MachineLoopSound<ReactorBlockEntity> {
    /** The loops a reactor can play. */
    enum Kind { HUM, KLAXON, ALARM, HISS, BUBBLING, RELIEF }

    private final Kind kind;
    /** The port this loop is anchored to, or {@code null} for the core-wide loops. */
    private final @Nullable BlockPos at;

    ReactorLoopSound(Kind kind, ReactorBlockEntity reactor, @Nullable BlockPos at) {
        super(eventOf(kind), reactor);
        this.kind = kind;
        // Stored immutable so a mutable position passed in cannot move the loop later.
        this.at = at == null ? null : at.immutable();
        // The game fixes a loop's reach from the volume it starts at, 16 blocks a unit, so it starts
        // loud enough to reach the range the core is heard from; the fade replaces it on the first tick.
        volume = (float) (ReactorClientEffects.EFFECT_RANGE / 16.0);
        // Coordinates are fixed once at construction from position(), after kind and at are set,
        // since position() reads both.
        Vec3 position = position();
        x = position.x;
        y = position.y;
        z = position.z;
    }

    private static SoundEvent eventOf(Kind kind) {
        return switch (kind) {
            case HUM -> AllNuclearSounds.REACTOR_HUM.get();
            case KLAXON -> AllNuclearSounds.REACTOR_KLAXON.get();
            case ALARM -> AllNuclearSounds.REACTOR_OVERTEMP_ALARM.get();
            // Hissing ports and the relief valve share one event, told apart only by volume and
            // pitch.
            case HISS, RELIEF -> AllNuclearSounds.STEAM_HISS.get();
            case BUBBLING -> AllNuclearSounds.COOLANT_BUBBLING.get();
        };
    }

    Kind kind() {
        return kind;
    }

    @Override
    protected boolean wanted() {
        return ReactorClientEffects.wants(machine, kind, at);
    }

    @Override
    protected float targetVolume() {
        ReactorBlockEntity.ReactorDisplaySnapshot snapshot = machine.getDisplaySnapshot();
        return switch (kind) {
            case HUM -> ReactorSoundModel.humVolume(snapshot.powerFraction());
            case KLAXON -> 1.0f;
            case ALARM -> ReactorSoundModel.alarmVolume(snapshot.coreTemperature(),
                    FissionConfig.warningTemperature(), FissionConfig.meltdownTemperature());
            case HISS -> ReactorSoundModel.hissVolume(
                    ReactorClientEffects.steamFlowPerPort(machine));
            case BUBBLING -> ReactorSoundModel.bubblingVolume(
                    ReactorClientEffects.primaryFlowPerPort(machine));
            case RELIEF -> 1.0f;
        };
    }

    @Override
    protected float targetPitch() {
        ReactorBlockEntity.ReactorDisplaySnapshot snapshot = machine.getDisplaySnapshot();
        return switch (kind) {
            case HUM -> ReactorSoundModel.humPitch(snapshot.powerFraction());
            case KLAXON -> 1.0f;
            case ALARM -> ReactorSoundModel.alarmPitch(snapshot.coreTemperature(),
                    FissionConfig.warningTemperature(), FissionConfig.meltdownTemperature());
            case HISS -> ReactorSoundModel.hissPitch(
                    ReactorClientEffects.steamFlowPerPort(machine));
            case BUBBLING -> ReactorSoundModel.bubblingPitch(
                    ReactorClientEffects.primaryFlowPerPort(machine));
            // A touch above normal so a venting valve is distinguishable from port hiss.
            case RELIEF -> 1.05f;
        };
    }

    @Override
    protected Vec3 position() {
        // Port loops sound from their port, the hum from the radiation origin, the rest from the controller.
        if (at != null) return at.getCenter();
        // The null checks keep position() usable if the reactor is gone, falling back to the
        // origin.
        if (kind == Kind.HUM && machine != null) return machine.radiationOrigin();
        return machine == null ? Vec3.ZERO : machine.getBlockPos().getCenter();
    }
}
