// Stand-in for the host: JEI catalyst registration.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
	void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);

	void addRecipeCatalyst(ItemLike ingredient, RecipeType<?>... recipeTypes);

	void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... ingredients);
}
