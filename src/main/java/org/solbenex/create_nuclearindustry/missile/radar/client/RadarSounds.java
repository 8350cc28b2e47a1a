package org.solbenex.create_nuclearindustry.missile.radar.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;

/**
 * Client-side radar sounds from {@link RocketFxRegistry}. All playback is
 * gated by {@code radarSounds} so the radar can be silenced without muting
 * the rest of the mod.
 */
public final class RadarSounds {

    private RadarSounds() {}

    private static void ui(SoundEvent sound, float pitch, float volume) {
        // Checked on every call, so changing the setting takes effect immediately.
        if (!ClientConfig.radarSounds) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    public static void ping(float pitch) {
        ui(RocketFxRegistry.RADAR_PING.get(), pitch, 0.35f);
    }

    public static void newTrack() {
        ui(RocketFxRegistry.RADAR_NEW_TRACK.get(), 1f, 0.6f);
    }

    public static void holoBlip() {
        ui(RocketFxRegistry.HOLO_BLIP.get(), 1f, 0.5f);
    }

    public static void acknowledged() {
        ui(RocketFxRegistry.RADAR_ACK.get(), 1f, 0.7f);
    }

    /**
     * Start the looping operator alarm. Passing a {@code null} position makes
     * it a relative loop without attenuation.
     */
    public static Klaxon klaxon(BooleanSupplier sounding, BlockPos pos, float volume) {
        Klaxon klaxon = new Klaxon(sounding, pos, volume);
        // The instance is returned even when sounds are off, so callers can hold it and check
        // playing() without a null check.
        if (ClientConfig.radarSounds) {
            Minecraft.getInstance().getSoundManager().play(klaxon);
        }
        return klaxon;
    }

    /** Looping alarm that stops once its condition clears or radar sounds are turned off. */
    public static final class Klaxon extends AbstractTickableSoundInstance {
        private final BooleanSupplier sounding;

        Klaxon(BooleanSupplier sounding, BlockPos pos, float volume) {
            super(RocketFxRegistry.RADAR_KLAXON.get(), SoundSource.BLOCKS,
                    SoundInstance.createUnseededRandom());
            this.sounding = sounding;
            // Zero delay makes the loop restart immediately with no gap between repeats.
            this.looping = true;
            this.delay = 0;
            this.volume = volume;
            if (pos == null) {
                // Relative with no attenuation plays at the listener at a constant volume whatever
                // their position.
                this.relative = true;
                this.attenuation = Attenuation.NONE;
            } else {
                // Centred on the block so distance falloff is measured from its middle.
                this.x = pos.getX() + 0.5;
                this.y = pos.getY() + 0.5;
                this.z = pos.getZ() + 0.5;
            }
        }

        @Override
        public void tick() {
            // Checked every tick, so the alarm stops within a tick of the condition clearing or
            // the setting being turned off; a stopped instance is not restarted here.
            if (!ClientConfig.radarSounds || !sounding.getAsBoolean()) stop();
        }

        public boolean playing() {
            // Reports false once stopped or no longer played by the sound manager, so callers know
            // to create a new klaxon.
            return !isStopped() && Minecraft.getInstance().getSoundManager().isActive(this);
        }
    }
}
