package org.solbenex.create_nuclearindustry.turbine.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * The looping machinery hum for one {@link AbstractTurbineControllerBlockEntity}; one
 * instance per running controller. Stops itself once the controller is removed or stops running.
 */
public class TurbineSoundInstance extends AbstractTickableSoundInstance {

    private final AbstractTurbineControllerBlockEntity turbine;

    TurbineSoundInstance(AbstractTurbineControllerBlockEntity turbine, double x, double y, double z) {
        // A fresh random source is given to each instance instead of being shared across sounds.
        super(SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, RandomSource.create());
        this.turbine = turbine;
        // Looping with zero delay keeps the hum continuous while the instance stays active.
        this.looping = true;
        this.delay = 0;
        this.x = x;
        this.y = y;
        this.z = z;
        // Volume and pitch are set before the first play so the hum does not start at default
        // values.
        update();
    }

    @Override
    public void tick() {
        // Stopping here ends the loop even when the effects tick no longer reaches this
        // controller.
        if (turbine.isRemoved() || !TurbineClientEffects.isRunning(turbine)) {
            stop();
            return;
        }
        update();
    }

    /** Swell volume and rev pitch with the turbine's load; the plasma tier sits a touch deeper. */
    private void update() {
        float load = turbine.getDisplay().load();
        float base = turbine.tier() == TurbineTier.PLASMA ? -0.1f : 0.0f;
        this.volume = 0.15f + 0.55f * load;
        // Pitch is floored at 0.3; at load 1 it is 0.75 for steam and 0.65 for plasma.
        this.pitch = Math.max(0.3f, 0.5f + 0.25f * load + base);
    }

    /** Stops the hum once the controller is no longer running. */
    void end() {
        stop();
    }
}
