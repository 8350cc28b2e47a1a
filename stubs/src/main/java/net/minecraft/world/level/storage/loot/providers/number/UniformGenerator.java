// Stand-in for the host: Minecraft's UniformGenerator (a number between min and max).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record UniformGenerator(float min, float max) implements NumberProvider {
	public static UniformGenerator between(float min, float max) {
		return new UniformGenerator(min, max);
	}

	@Override
	public float getFloat(RandomSource random) {
		return min + random.nextFloat() * (max - min);
	}

	@Override
	public int getInt(RandomSource random) {
		// Floors each bound, where the game rounds it: a bound of 1.6 gives 1 here, 2 there.
		int lo = (int) Math.floor(min), hi = (int) Math.floor(max);
		return hi <= lo ? lo : lo + random.nextInt(hi - lo + 1);
	}
}
