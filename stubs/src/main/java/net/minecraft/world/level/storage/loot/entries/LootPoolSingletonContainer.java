// Stand-in for the host: Minecraft's LootPoolSingletonContainer (an entry that makes one stack, with weight, functions and conditions).
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
	protected final int weight;
	protected final List<LootItemFunction> functions;
	protected final List<LootItemCondition> conditions;

	protected LootPoolSingletonContainer(int weight, List<LootItemFunction> functions, List<LootItemCondition> conditions) {
		this.weight = weight;
		this.functions = functions;
		this.conditions = conditions;
	}

	/**
	 * Returns the weight unchanged; the game adds quality times luck, floors the sum and clamps it
	 * at zero, so a weight of -2 stays -2 here.
	 */
	@Override
	public int getWeight() {
		return weight;
	}

	protected abstract ItemStack createBaseStack(LootParams params);

	@Override
	public void createItemStack(Consumer<ItemStack> output, LootParams params) {
		for (LootItemCondition c : conditions) if (!c.test(params)) return;
		ItemStack stack = createBaseStack(params);
		for (LootItemFunction f : functions) stack = f.apply(stack, params);
		if (!stack.isEmpty()) output.accept(stack);
	}

	public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
		protected int weight = 1;
		protected final List<LootItemFunction> functions = new ArrayList<>();
		protected final List<LootItemCondition> conditions = new ArrayList<>();

		protected abstract T getThis();

		public T setWeight(int weight) {
			this.weight = weight;
			return getThis();
		}

		public T apply(LootItemFunction.Builder function) {
			functions.add(function.build());
			return getThis();
		}
	}
}
