// Stand-in for the host: JEI slot views.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
	<T> Stream<T> getIngredients(IIngredientType<T> ingredientType);

	<T> Optional<T> getDisplayedIngredient(IIngredientType<T> ingredientType);

	RecipeIngredientRole getRole();

	boolean isEmpty();
}
