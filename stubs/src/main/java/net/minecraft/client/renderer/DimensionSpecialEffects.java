// Stand-in for the host: dimension sky effects.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
	private final SkyType skyType;

	public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
			boolean constantAmbientLight) {
		// Keeps only the sky type; the game also keeps the other arguments.
		this.skyType = skyType;
	}

	public SkyType skyType() {
		return skyType;
	}

	public enum SkyType {
		NORMAL
	}
}
