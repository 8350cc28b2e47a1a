package org.solbenex.create_nuclearindustry.missile.fx.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.missile.fx.RocketAcoustics;

/**
 * Client-side rocket sound helpers: distance-gated one-shots and positional loops.
 */
final class RocketSounds {

    /**
     * Static helpers only.
     */
    private RocketSounds() {}

    /**
     * Plays a one-shot sound at {@code at}, its volume scaled by distance. When {@code delayed},
     * it is held back by {@link RocketAcoustics#delayTicks} for that distance; otherwise it plays
     * at once.
     */
    static void oneShot(SoundEvent sound, Vec3 at, double distance, double reach,
                        float volume, float pitch, boolean delayed) {
        // Gains under 1% are not worth a sound slot; the instance clamps the rest to 1.
        float gain = (float) (volume * RocketAcoustics.oneShotVolume(distance, reach));
        if (gain < 0.01F) {
            return;
        }
        // No attenuation: the distance falloff is already in the gain, so the sound engine must
        // not reduce it again.
        SimpleSoundInstance instance = new SimpleSoundInstance(sound.getLocation(),
                SoundSource.AMBIENT, Math.min(1.0F, gain), pitch, RandomSource.create(),
                false, 0, SoundInstance.Attenuation.NONE, at.x, at.y, at.z, false);
        // Delayed sounds model travel time, so distant events are heard after they are seen.
        int delay = delayed ? RocketAcoustics.delayTicks(distance) : 0;
        if (delay > 0) {
            Minecraft.getInstance().getSoundManager().playDelayed(instance, delay);
        } else {
            Minecraft.getInstance().getSoundManager().play(instance);
        }
    }

    /** What drives a positional loop: where it is, when it should sound, how loud and how high. */
    interface Source {
        /**
         * Read each tick; false starts the fade-out.
         */
        boolean wanted();

        float volume();

        float pitch();

        Vec3 position();
    }

    /**
     * A looping sound driven by a {@link Source}. The gain fades in while the source wants it and
     * out when it no longer does, and the instance stops itself once it has faded out.
     */
    static final class Loop extends AbstractTickableSoundInstance {
        private static final float FADE_IN = 0.08F;
        private static final float FADE_OUT = 0.05F;

        private final Source source;
        private float fade;

        /**
         * Begins nearly silent and fades in, so the loop never starts at full volume.
         */
        Loop(SoundEvent sound, Source source) {
            super(sound, SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
            this.source = source;
            this.looping = true;
            this.delay = 0;
            this.attenuation = SoundInstance.Attenuation.NONE;
            // A non-zero start volume together with canStartSilent() lets the instance begin
            // before it becomes audible.
            this.volume = 0.01F;
            this.pitch = source.pitch();
            place();
        }

        @Override
        public void tick() {
            boolean wanted = this.source.wanted();
            // The fade moves 0.08 per tick in and 0.05 out, so full fade-in takes about 13 ticks
            // and full fade-out 20.
            this.fade = Math.max(0.0F, Math.min(1.0F, this.fade + (wanted ? FADE_IN : -FADE_OUT)));
            // Stops only when unwanted and fully faded, so a source that flickers off briefly does
            // not cut the sound.
            if (!wanted && this.fade <= 0.0F) {
                this.stop();
                return;
            }
            // Kept at least 0.001 so the engine does not drop the instance while it is still
            // fading.
            this.volume = Math.max(0.001F, Math.min(1.0F, this.fade * this.source.volume()));
            this.pitch = this.source.pitch();
            place();
        }

        @Override
        public boolean canStartSilent() {
            // Lets the sound manager start the loop even while its volume is near zero.
            return true;
        }

        /**
         * Follows the source each tick; attenuation is off, so the position only sets direction
         * and panning.
         */
        private void place() {
            Vec3 at = this.source.position();
            this.x = at.x;
            this.y = at.y;
            this.z = at.z;
        }

        /** Whether the loop has stopped, or the sound manager no longer plays it (a resource reload or a new sound device). */
        boolean done() {
            return this.isStopped() || !Minecraft.getInstance().getSoundManager().isActive(this);
        }
    }
}
