// Stand-in for the host: Minecraft's Biome (kept as a name; nothing is generated here).
package net.minecraft.world.level.biome;

public class Biome {
	public Biome(float temperature, boolean hasPrecipitation) {
	}
}
