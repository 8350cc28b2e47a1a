// Stand-in for the host: Minecraft's FeatureFlagRegistry (all known feature flags).
package net.minecraft.world.flag;

public class FeatureFlagRegistry {
	private final FeatureFlagSet allFlags;

	public FeatureFlagRegistry(FeatureFlagSet allFlags) {
		this.allFlags = allFlags;
	}

	public FeatureFlagSet allFlags() {
		return allFlags;
	}
}
