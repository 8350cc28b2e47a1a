// Stand-in for the host: JEI ingredient roles.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
	INPUT,
	OUTPUT,
	CATALYST,
	RENDER_ONLY
}
