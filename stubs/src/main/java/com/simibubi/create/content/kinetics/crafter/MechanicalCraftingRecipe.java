// Stand-in for the host: Create's mechanical crafting recipe: a pattern of any size with its key.
package com.simibubi.create.content.kinetics.crafter;

import java.util.List;
import java.util.Map;

import com.simibubi.create.AllRecipeTypes;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class MechanicalCraftingRecipe implements Recipe<CraftingInput> {

	private final List<String> pattern;
	private final Map<Character, Ingredient> key;
	private final ItemStack result;

	public MechanicalCraftingRecipe(List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
		this.pattern = List.copyOf(pattern);
		this.key = Map.copyOf(key);
		this.result = result;
	}

	public int getWidth() {
		return pattern.isEmpty() ? 0 : pattern.get(0).length();
	}

	public int getHeight() {
		return pattern.size();
	}

	/** The ingredients of the filled cells, row by row. */
	@Override
	public NonNullList<Ingredient> getIngredients() {
		NonNullList<Ingredient> list = NonNullList.create();
		for (String line : pattern)
			for (char c : line.toCharArray())
				if (c != ' ')
					list.add(key.get(c));
		return list;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		if (input.width() != getWidth() || input.height() != getHeight())
			return false;
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++) {
				char c = pattern.get(y).charAt(x);
				// Cells are compared only as laid out in this stub; Create's recipe, unless told
				// otherwise, also accepts the pattern mirrored left to right.
				if (c == ' ' ? !input.getItem(x, y).isEmpty() : !key.get(c).test(input.getItem(x, y)))
					return false;
			}
		return true;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return width == getWidth() && height == getHeight();
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return AllRecipeTypes.MECHANICAL_CRAFTING.getSerializer();
	}

	@Override
	public RecipeType<?> getType() {
		return AllRecipeTypes.MECHANICAL_CRAFTING.getType();
	}

	/** Recipes are built in memory, so no codec of Minecraft is stood in. */
	public static class Serializer implements RecipeSerializer<MechanicalCraftingRecipe> {
	}
}
