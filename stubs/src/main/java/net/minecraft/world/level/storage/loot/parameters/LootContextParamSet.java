// Stand-in for the host: Minecraft's LootContextParamSet (which values a kind of loot roll needs).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public record LootContextParamSet(String name, Set<LootContextParam<?>> required) {
}
