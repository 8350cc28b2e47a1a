// Stand-in for the host: Minecraft's Recipe (matches an input and makes a result).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
	boolean matches(T input, Level level);

	ItemStack assemble(T input, HolderLookup.Provider registries);

	boolean canCraftInDimensions(int width, int height);

	ItemStack getResultItem(HolderLookup.Provider registries);

	RecipeSerializer<?> getSerializer();

	RecipeType<?> getType();

	default NonNullList<ItemStack> getRemainingItems(T input) {
		NonNullList<ItemStack> list = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		for (int i = 0; i < list.size(); i++) {
			var item = input.getItem(i).getItem();
			if (item.hasCraftingRemainingItem()) list.set(i, new ItemStack(item.getCraftingRemainingItem()));
		}
		return list;
	}

	default NonNullList<Ingredient> getIngredients() {
		return NonNullList.create();
	}

	default boolean isSpecial() {
		return false;
	}

	default String getGroup() {
		return "";
	}

	default boolean isIncomplete() {
		return false;
	}
}
