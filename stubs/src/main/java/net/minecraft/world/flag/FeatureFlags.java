// Stand-in for the host: Minecraft's FeatureFlags (the flag sets the mod names).
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
	public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("vanilla"));
	public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
	public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry(VANILLA_SET);
}
