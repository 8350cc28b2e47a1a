// Stand-in for the host: Minecraft's LootTable (pools that make stacks for a loot roll).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
	public static final LootTable EMPTY = new LootTable(List.of());

	private final List<LootPool> pools;

	LootTable(List<LootPool> pools) {
		this.pools = pools;
	}

	public List<ItemStack> getRandomItems(LootParams params) {
		List<ItemStack> out = new ArrayList<>();
		// Stacks go out as they were made; Minecraft splits stacks that are above their max stack
		// size.
		for (LootPool pool : pools) pool.addRandomItems(out::add, params);
		return out;
	}

	public static Builder lootTable() {
		return new Builder();
	}

	public static class Builder {
		private final List<LootPool> pools = new ArrayList<>();

		public Builder withPool(LootPool.Builder pool) {
			pools.add(pool.build());
			return this;
		}

		public LootTable build() {
			return new LootTable(List.copyOf(pools));
		}
	}
}
