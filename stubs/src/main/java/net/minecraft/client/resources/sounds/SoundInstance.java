// Stand-in for the host: sound instances.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {

	ResourceLocation getLocation();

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
