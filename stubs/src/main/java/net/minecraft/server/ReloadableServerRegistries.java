// Stand-in for the host: Minecraft's ReloadableServerRegistries (loot tables by key, kept in memory).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
	/** The loaded loot tables; the host puts in what it has (for instance what datagen kept). */
	public static class Holder {
		private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

		public synchronized LootTable getLootTable(ResourceKey<LootTable> key) {
			return lootTables.getOrDefault(key, LootTable.EMPTY);
		}

		/** The host puts in a table of the data pack it loads. */
		public synchronized void add(ResourceKey<LootTable> key, LootTable table) {
			lootTables.put(key, table);
		}
	}
}
