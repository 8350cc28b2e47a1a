// Stand-in for the host: JEI GUI helper.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {

	IDrawableStatic getRecipeArrow();

	IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);

	IDrawable createDrawableItemLike(ItemLike itemLike);
}
