package org.solbenex.create_nuclearindustry.civildefense.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.siren.SoundingSiren;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Client-side siren sound for the civil-defense sirens, driven off the siren
 * block itself (see {@link SoundingSiren.ClientHooks}). One sound plays per siren
 * position while it sounds and the player is in earshot.
 */
public final class SirenSounds {

	/**
	 * Keyed by position, so at most one sound per siren; the key is stored immutable because a
	 * mutable position could change under the map.
	 */
	private static final Map<BlockPos, SirenSound> PLAYING = new HashMap<>();

	private SirenSounds() {}

	/** Called once per client tick per registered siren; starts its sound when needed. */
	public static void tick(SoundingSiren siren) {
		Minecraft mc = Minecraft.getInstance();
		Level level = siren.getLevel();
		if (level == null || level != mc.level)
			return;
		BlockPos pos = siren.getBlockPos();
		SirenSound existing = PLAYING.get(pos);

		// A siren that finished its wind-down fades out on its own — let go of it so
		// the next power-on spawns a fresh sound.
		if (existing != null && (existing.isStopped() || !mc.getSoundManager().isActive(existing))) {
			PLAYING.remove(pos);
			existing = null;
		}

		// Only start a sound for a sounding siren inside earshot. Stopping is left to
		// the instance's own tick, which winds the volume down to zero first.
		if (existing == null && siren.isSounding() && inEarshot(mc.player, pos)) {
			SirenSound sound = new SirenSound(siren);
			// The entry is put before play so a second tick in the same frame does not start a
			// duplicate.
			PLAYING.put(pos.immutable(), sound);
			mc.getSoundManager().play(sound);
		}
	}

	/** Within the configured audible distance of the camera, where the game hears from — beyond it the siren stays silent. */
	static boolean inEarshot(LocalPlayer player, BlockPos pos) {
		double range = CivilDefenseConfig.sirenAudibleRange;
		// Distance is measured to the position mapped through ShipSpace, so a siren on a ship is
		// heard at its world location.
		return player != null && Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
			.distanceToSqr(ShipSpace.toWorld(player.level(), pos)) < range * range;
	}

	/**
	 * The looping air-raid siren sound; its pitch follows the siren's
	 * {@link SoundingSiren#pitch} and its volume fades in and out.
	 */
	static final class SirenSound extends AbstractTickableSoundInstance {

		private final SoundingSiren siren;
		/**
		 * Starts at zero, so a new sound fades in from silence.
		 */
		private float fade; // volume ramp: 0 → full on power-up, full → 0 on power-down
		private boolean windingDown;

		SirenSound(SoundingSiren siren) {
			super(AllNuclearSounds.AIR_RAID_SIREN.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
			this.siren = siren;
			BlockPos pos = siren.getBlockPos();
			this.x = pos.getX() + 0.5D;
			this.y = pos.getY() + 0.5D;
			this.z = pos.getZ() + 0.5D;
			this.looping = true;
			// Loop without a gap between repeats.
			this.delay = 0;
			this.attenuation = SoundInstance.Attenuation.LINEAR;
			// This initial volume is replaced by the fade on the first tick.
			this.volume = fullVolume();
			this.pitch = tone(0f);
		}

		/**
		 * Pitch for the given partial tick — read straight off the siren's clock
		 * based on the level's game time.
		 */
		private float tone(float partialTick) {
			Level level = siren.getLevel();
			if (level == null)
				return 1f;
			return siren.pitch(level.getGameTime() + (double) partialTick);
		}

		/**
		 * Full volume scaled by the configured range: linear attenuation reaches
		 * 16 blocks per unit of volume, so a wider range needs a louder sound
		 * (never below 1).
		 */
		private static float fullVolume() {
			// E.g. a 64 block range gives volume 4; 16 or less stays at 1.
			return Math.max(1f, CivilDefenseConfig.sirenAudibleRange / 16f);
		}

		@Override
		public void tick() {
			Minecraft mc = Minecraft.getInstance();
			boolean gone = siren.isRemoved() || siren.getLevel() != mc.level
				|| !inEarshot(mc.player, siren.getBlockPos());
			if (gone) {
				stop();
				return;
			}
			// Ramp the volume toward full on power-up and back to zero on power-down, so
			// the tone fades in/out instead of cutting — the wind-down plays out before
			// the instance is stopped.
			windingDown = !siren.isSounding();
			// 0.05 per tick means a full fade in or out takes 20 ticks.
			fade = Math.max(0f, Math.min(1f, fade + (windingDown ? -0.05f : 0.05f)));
			if (windingDown && fade <= 0f) {
				stop();
				return;
			}
			// Full volume once fully faded in; otherwise the fade level itself.
			this.volume = fade >= 1f ? fullVolume() : Math.max(0.01f, fade);
			// Wind down the tone as it fades too, so it sinks away rather than just quiets.
			this.pitch = tone(0f) * (windingDown ? 0.7f + 0.3f * fade : 1f);
		}
	}
}
