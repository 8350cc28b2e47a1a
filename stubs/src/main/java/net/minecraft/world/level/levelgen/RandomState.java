// Stand-in for the host: Minecraft's RandomState (the noise state of a generator; nothing is sampled here).
package net.minecraft.world.level.levelgen;

public class RandomState {
	private final Climate.Sampler sampler = new Climate.Sampler();

	public Climate.Sampler sampler() {
		return sampler;
	}
}
