// Stand-in for the host: Minecraft's LootItem (an entry that makes a stack of one item).
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolSingletonContainer {
	private final Item item;

	LootItem(Item item, int weight, List<LootItemFunction> functions, List<LootItemCondition> conditions) {
		super(weight, functions, conditions);
		this.item = item;
	}

	@Override
	protected ItemStack createBaseStack(LootParams params) {
		return new ItemStack(item);
	}

	public static Builder lootTableItem(ItemLike item) {
		return new Builder(item.asItem());
	}

	public static class Builder extends LootPoolSingletonContainer.Builder<Builder> {
		private final Item item;

		Builder(Item item) {
			this.item = item;
		}

		@Override
		protected Builder getThis() {
			return this;
		}

		@Override
		public LootItem build() {
			return new LootItem(item, weight, List.copyOf(functions), List.copyOf(conditions));
		}
	}
}
