// Stand-in for the host: Minecraft's BiomeSource (which biomes a generator can place).
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public class BiomeSource {
	private final Set<Holder<Biome>> possibleBiomes;

	public BiomeSource(Set<Holder<Biome>> possibleBiomes) {
		this.possibleBiomes = possibleBiomes;
	}

	/** The biome at quarter-block coordinates; the stand-in has no noise, so any possible biome answers. */
	public Holder<Biome> getNoiseBiome(int x, int y, int z, net.minecraft.world.level.levelgen.Climate.Sampler sampler) {
		// An empty set gets the fixed plains holder from Biomes.
		return possibleBiomes.isEmpty() ? Biomes.plains(null) : possibleBiomes.iterator().next();
	}
}
