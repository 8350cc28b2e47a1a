/*
 * A looping hum tied to one cryoplant controller. Every tick it either stops, once the controller
 * is removed or no longer running, or re-reads the controller's speed into volume and pitch.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;

/**
 * Looping hum for a running cryoplant; volume and pitch follow the
 * plant's speed.
 */
class CryoplantSoundInstance extends AbstractTickableSoundInstance {

    /**
     * The controller whose state drives this sound.
     */
    private final CryoplantControllerBlockEntity plant;

    /**
     * Looping with no delay, placed at the given coordinates. update() runs here so the first play
     * already uses the speed-based volume and pitch.
     */
    CryoplantSoundInstance(CryoplantControllerBlockEntity plant, double x, double y, double z) {
        super(AllNuclearSounds.CRYOPLANT_HUM.get(), SoundSource.BLOCKS, RandomSource.create());
        this.plant = plant;
        this.looping = true;
        this.delay = 0;
        this.x = x;
        this.y = y;
        this.z = z;
        update();
    }

    @Override
    public void tick() {
        // Once stopped, the sound is not restarted here; a new instance is needed.
        if (plant.isRemoved() || !plant.isRunning()) {
            stop();
            return;
        }
        update();
    }

    private void update() {
        // Speed is clamped to 0..1. For example 0.5 gives volume 0.475 and pitch 0.925, while any
        // speed of 1 or more gives 0.7 and 1.1.
        float s = (float) Math.max(0.0, Math.min(1.0, plant.getSpeed()));
        volume = 0.25f + 0.45f * s;
        pitch = 0.75f + 0.35f * s;
    }

    /** Stops the sound. */
    void end() {
        // Package-level entry to stop(), used by callers outside the class hierarchy.
        stop();
    }
}
