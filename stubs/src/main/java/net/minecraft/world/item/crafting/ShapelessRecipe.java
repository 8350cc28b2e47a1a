// Stand-in for the host: Minecraft's ShapelessRecipe (a crafting recipe of ingredients in any slots).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
	final ItemStack result;
	final NonNullList<Ingredient> ingredients;

	public ShapelessRecipe(ItemStack result, NonNullList<Ingredient> ingredients) {
		this.result = result;
		this.ingredients = ingredients;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		return ingredients;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}

	@Override
	public boolean canCraftInDimensions(int w, int h) {
		return w * h >= ingredients.size();
	}

	/** True when the grid's stacks can be paired one to one with the ingredients. */
	@Override
	public boolean matches(CraftingInput input, Level level) {
		List<ItemStack> stacks = new ArrayList<>();
		for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
		return stacks.size() == ingredients.size() && pair(stacks, 0, new boolean[ingredients.size()]);
	}

	private boolean pair(List<ItemStack> stacks, int next, boolean[] used) {
		if (next == stacks.size()) return true;
		for (int i = 0; i < ingredients.size(); i++) {
			if (used[i] || !ingredients.get(i).test(stacks.get(next))) continue;
			used[i] = true;
			if (pair(stacks, next + 1, used)) return true;
			used[i] = false;
		}
		return false;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		// Gives null, while Minecraft returns its shapeless recipe serializer.
		return null;
	}
}
