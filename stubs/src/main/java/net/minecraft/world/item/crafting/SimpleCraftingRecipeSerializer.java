// Stand-in for the host: Minecraft's SimpleCraftingRecipeSerializer (a crafting recipe that only has a category).
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
	/** Makes the recipe from its book category. */
	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		T create(CraftingBookCategory category);
	}

	/**
	 * The factory is dropped, while Minecraft keeps it to build the recipe when reading it.
	 */
	public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
	}
}
