// Stand-in for the host: Minecraft's LootPool (rolls a number of times and draws entries by weight).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
	private final List<LootPoolEntryContainer> entries;
	private final List<LootItemCondition> conditions;
	private final NumberProvider rolls;

	LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
		this.entries = entries;
		this.conditions = conditions;
		this.rolls = rolls;
	}

	public void addRandomItems(Consumer<ItemStack> output, LootParams params) {
		for (LootItemCondition c : conditions) if (!c.test(params)) return;
		RandomSource random = params.getLevel().getRandom();
		int n = rolls.getInt(random);
		for (int i = 0; i < n; i++) {
			int total = 0;
			// Weighs every entry, even one whose own conditions will fail and so yield nothing.
			// Minecraft weighs only the entries whose conditions pass, and adds a quality bonus
			// scaled by luck.
			for (LootPoolEntryContainer e : entries) total += Math.max(0, e.getWeight());
			if (total <= 0) return;
			int pick = random.nextInt(total);
			for (LootPoolEntryContainer e : entries) {
				pick -= Math.max(0, e.getWeight());
				if (pick < 0) {
					e.createItemStack(output, params);
					break;
				}
			}
		}
	}

	public static Builder lootPool() {
		return new Builder();
	}

	public static class Builder {
		private final List<LootPoolEntryContainer> entries = new ArrayList<>();
		private final List<LootItemCondition> conditions = new ArrayList<>();
		private NumberProvider rolls = ConstantValue.exactly(1.0F);

		public Builder setRolls(NumberProvider rolls) {
			this.rolls = rolls;
			return this;
		}

		public Builder add(LootPoolEntryContainer.Builder<?> entry) {
			entries.add(entry.build());
			return this;
		}

		public Builder when(LootItemCondition.Builder condition) {
			conditions.add(condition.build());
			return this;
		}

		public LootPool build() {
			return new LootPool(List.copyOf(entries), List.copyOf(conditions), rolls);
		}
	}
}
