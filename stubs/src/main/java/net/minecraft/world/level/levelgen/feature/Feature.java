// Stand-in for the host: Minecraft's Feature (a kind of worldgen feature; nothing is generated here).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public abstract class Feature<FC> {
	public static final Feature<OreConfiguration> ORE = new Feature<>() {
	};
}
