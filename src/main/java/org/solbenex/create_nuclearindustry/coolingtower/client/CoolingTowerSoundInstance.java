/*
 * Loops the rain sound at a fixed point and, on each of its ticks, sets volume and pitch from the
 * tower's load. It stops itself once the tower is removed or no longer running.
 */
package org.solbenex.create_nuclearindustry.coolingtower.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;

/**
 * Looping sound of a running cooling tower; volume and pitch follow the tower's load.
 */
class CoolingTowerSoundInstance extends AbstractTickableSoundInstance {
    private final CoolingTowerControllerBlockEntity tower;

    CoolingTowerSoundInstance(CoolingTowerControllerBlockEntity tower, double x, double y, double z) {
        super(SoundEvents.WEATHER_RAIN, SoundSource.BLOCKS, RandomSource.create());
        this.tower = tower;
        // With looping on and no delay, the sound repeats without a gap.
        this.looping = true;
        this.delay = 0;
        this.x = x;
        this.y = y;
        this.z = z;
        // Volume and pitch are set before playback, so the first frames already follow the load.
        update();
    }

    @Override
    public void tick() {
        if (tower.isRemoved() || !CoolingTowerClientEffects.isRunning(tower)) {
            stop();
            return;
        }
        update();
    }

    /** Louder and higher-pitched as the load rises. */
    private void update() {
        float load = tower.getDisplay().load();
        // For example, load 0 gives volume 0.2 and pitch 0.6, load 0.5 gives 0.5 and 0.7, and load
        // 1 gives 0.8 and 0.8.
        this.volume = 0.2f + 0.6f * load;
        this.pitch = 0.6f + 0.2f * load;
    }

    /** Stops the looping sound. */
    void end() {
        // Lets CoolingTowerClientEffects stop the sound, since stop() itself is protected.
        stop();
    }
}
