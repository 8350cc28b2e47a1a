// Stand-in for the host: JEI ingredient types.
package mezz.jei.api.ingredients;

/**
 * JEI's IIngredientType also declares getIngredientClass, which is absent here.
 */
public interface IIngredientType<T> {
}
