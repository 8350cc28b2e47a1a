// Stand-in for the host: Minecraft's FeatureConfiguration (the settings of a feature).
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
