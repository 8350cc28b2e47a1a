// Stand-in for the host: Minecraft's LootItemCondition (a test on a loot roll).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemCondition extends Predicate<LootParams> {
	@FunctionalInterface
	interface Builder {
		LootItemCondition build();
	}
}
