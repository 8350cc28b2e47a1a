// Stand-in for the host: Minecraft's LootItemFunction (changes a stack a loot roll made).
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemFunction extends BiFunction<ItemStack, LootParams, ItemStack> {
	@FunctionalInterface
	interface Builder {
		LootItemFunction build();
	}
}
