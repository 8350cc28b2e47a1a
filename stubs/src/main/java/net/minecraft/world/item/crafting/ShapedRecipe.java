// Stand-in for the host: Minecraft's ShapedRecipe (a crafting recipe with a pattern of ingredients).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
	final int width;
	final int height;
	final NonNullList<Ingredient> ingredients;
	final ItemStack result;

	public ShapedRecipe(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
		this.width = width;
		this.height = height;
		this.ingredients = ingredients;
		this.result = result;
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
		return w >= width && h >= height;
	}

	/** True when the pattern fits the grid at some offset, mirrored or not. */
	@Override
	public boolean matches(CraftingInput input, Level level) {
		// Tries every offset because the input here keeps its empty rows and columns, while
		// Minecraft compares its trimmed input at the pattern's own size only.
		for (int dx = 0; dx <= input.width() - width; dx++) {
			for (int dy = 0; dy <= input.height() - height; dy++) {
				if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) return true;
			}
		}
		return false;
	}

	private boolean matchesAt(CraftingInput input, int ox, int oy, boolean mirrored) {
		for (int x = 0; x < input.width(); x++) {
			for (int y = 0; y < input.height(); y++) {
				int px = x - ox, py = y - oy;
				Ingredient ing = Ingredient.EMPTY;
				if (px >= 0 && py >= 0 && px < width && py < height) {
					ing = ingredients.get((mirrored ? width - px - 1 : px) + py * width);
				}
				if (!ing.test(input.getItem(x, y))) return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		// Gives null, while Minecraft returns its shaped recipe serializer.
		return null;
	}
}
