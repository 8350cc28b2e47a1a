// Stand-in for the host: JEI GUI helper.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
	IDrawableStatic createBlankDrawable(int width, int height);

	IDrawableStatic getSlotDrawable();

	IDrawableStatic getRecipeArrow();

	IDrawableStatic getRecipePlusSign();

	IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);

	IDrawable createDrawableItemLike(ItemLike itemLike);

	IDrawable createDrawableItemStack(ItemStack ingredient);

	<V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient);

	IDrawableStatic createDrawable(ResourceLocation resourceLocation, int u, int v, int width, int height);
}
