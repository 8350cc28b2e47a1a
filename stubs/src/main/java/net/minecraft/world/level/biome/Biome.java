// Stand-in for the host: Minecraft's Biome (kept as a name; nothing is generated here).
package net.minecraft.world.level.biome;

public class Biome {
	private final float temperature;
	private final boolean hasPrecipitation;

	public Biome(float temperature, boolean hasPrecipitation) {
		this.temperature = temperature;
		this.hasPrecipitation = hasPrecipitation;
	}

	public float getBaseTemperature() {
		return temperature;
	}

	public boolean hasPrecipitation() {
		return hasPrecipitation;
	}
}
