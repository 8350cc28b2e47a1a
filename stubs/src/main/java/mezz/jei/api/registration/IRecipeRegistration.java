// Stand-in for the host: JEI recipe registration.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
	IJeiHelpers getJeiHelpers();

	<T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

	<T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents);

	void addIngredientInfo(ItemStack ingredient, Component... descriptionComponents);

	void addItemStackInfo(ItemStack ingredient, Component... descriptionComponents);

	void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents);
}
