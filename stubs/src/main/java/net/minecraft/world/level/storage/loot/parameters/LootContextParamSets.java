// Stand-in for the host: Minecraft's LootContextParamSets (the kinds of loot rolls the mod names).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
	public static final LootContextParamSet CHEST = new LootContextParamSet("chest", Set.of(LootContextParams.ORIGIN));
	public static final LootContextParamSet BLOCK = new LootContextParamSet("block", Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL));
}
