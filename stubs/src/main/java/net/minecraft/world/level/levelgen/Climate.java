// Stand-in for the host: Minecraft's Climate (only the sampler type the mod names).
package net.minecraft.world.level.levelgen;

public class Climate {
	public static class Sampler {
	}
}
