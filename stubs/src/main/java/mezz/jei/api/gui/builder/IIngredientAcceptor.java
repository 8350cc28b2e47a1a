// Stand-in for the host: JEI ingredient acceptors.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
	<I> THIS addIngredients(IIngredientType<I> ingredientType, List<I> ingredients);

	<I> THIS addIngredient(IIngredientType<I> ingredientType, I ingredient);

	THIS addIngredients(Ingredient ingredient);

	THIS addItemStacks(List<ItemStack> itemStacks);

	THIS addItemStack(ItemStack itemStack);
}
