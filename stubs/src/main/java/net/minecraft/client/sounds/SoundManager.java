// Stand-in for the host: the sound manager; it keeps the sounds it is asked to play, nothing is heard.
package net.minecraft.client.sounds;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
	private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

	public void play(SoundInstance sound) {
		playing.put(sound, 0);
	}

	public void playDelayed(SoundInstance sound, int delay) {
		playing.put(sound, delay);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	/**
	 * Non-tickable sounds stay active until stop is called; Minecraft's end when playback
	 * finishes.
	 */
	public boolean isActive(SoundInstance sound) {
		if (sound instanceof TickableSoundInstance tickable && tickable.isStopped())
			playing.remove(sound);
		return playing.containsKey(sound);
	}
}
