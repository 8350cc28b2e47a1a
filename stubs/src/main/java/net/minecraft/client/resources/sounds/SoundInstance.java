// Stand-in for the host: sound instances.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {

	default boolean canStartSilent() {
		return false;
	}

	static RandomSource createUnseededRandom() {
		return RandomSource.create();
	}

	enum Attenuation {
		NONE,
		LINEAR
	}
}
