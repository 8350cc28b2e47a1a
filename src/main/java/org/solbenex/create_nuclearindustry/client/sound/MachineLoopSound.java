package org.solbenex.create_nuclearindustry.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Base for a looping machine sound: fades in while the hosting block entity {@linkplain #wanted() wants}
 * it, fades out otherwise, and stops once fully faded out or when the entity is removed or no longer in
 * the client's level. Volume and pitch are refreshed every tick, and the sound follows {@link #position()}.
 */
public abstract class MachineLoopSound<T extends BlockEntity> extends AbstractTickableSoundInstance {

    /** Fade change per client tick. */
    private static final float FADE_STEP = 0.05f;

    /**
     * The entity whose state drives the loop; checked every tick so the sound stops once it is
     * removed.
     */
    protected final T machine;
    /**
     * Ranges 0 to 1, starts at 0 so a new loop fades in from silence over 20 ticks at 0.05 per
     * tick.
     */
    private float fade;

    protected MachineLoopSound(SoundEvent sound, T machine) {
        super(sound, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.machine = machine;
        this.looping = true;
        this.delay = 0;
        this.attenuation = Attenuation.LINEAR;
        // Starts just above zero, matching the floor applied in tick, so the sound is never
        // created at zero volume.
        this.volume = 0.01f;
        this.pitch = 1.0f;
        // Positions the sound before it first plays, so it does not start at the origin.
        place();
    }

    /** Whether the loop should currently be audible (the live state of the hosting entity). */
    protected abstract boolean wanted();

    /** Full volume, applied scaled by the fade. */
    protected abstract float targetVolume();

    /** Pitch, applied every tick. */
    protected abstract float targetPitch();

    /** Where the loop sits in the world; defaults to the centre of the machine's block. */
    protected Vec3 position() {
        return machine.getBlockPos().getCenter();
    }

    @Override
    public void tick() {
        // A level change means the client left the world or dimension, so the loop is stopped
        // rather than left playing from a stale entity.
        if (machine.isRemoved() || machine.getLevel() != Minecraft.getInstance().level) {
            stop();
            return;
        }
        boolean wanted = wanted();
        // Clamped to 0..1; e.g. 0.95 + 0.05 stays at 1, and 0.03 - 0.05 becomes 0.
        fade = Math.max(0f, Math.min(1f, fade + (wanted ? FADE_STEP : -FADE_STEP)));
        // Stays alive while fading out.
        if (!wanted && fade <= 0f) {
            stop();
            return;
        }
        // Floored at 0.01 so the volume never reaches zero while the sound is alive.
        this.volume = Math.max(0.01f, fade * targetVolume());
        this.pitch = targetPitch();
        place();
    }

    private void place() {
        Vec3 at = position();
        this.x = at.x;
        this.y = at.y;
        this.z = at.z;
    }
}
