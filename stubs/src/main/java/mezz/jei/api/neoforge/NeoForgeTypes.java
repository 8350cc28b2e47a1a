// Stand-in for the host: JEI NeoForge ingredient types.
package mezz.jei.api.neoforge;

import mezz.jei.api.ingredients.IIngredientType;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeTypes {
	public static final IIngredientType<FluidStack> FLUID_STACK = new IIngredientType<>() {
	};

	private NeoForgeTypes() {
	}
}
