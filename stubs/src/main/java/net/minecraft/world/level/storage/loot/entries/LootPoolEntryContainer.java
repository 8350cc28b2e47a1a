// Stand-in for the host: Minecraft's LootPoolEntryContainer (one entry of a loot pool).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class LootPoolEntryContainer {
	public abstract int getWeight();

	public abstract void createItemStack(Consumer<ItemStack> output, LootParams params);

	public abstract static class Builder<T extends Builder<T>> {
		public abstract LootPoolEntryContainer build();
	}
}
