// Stand-in for the host: NeoForge's fluid ingredient (which fluids match, whatever the amount).
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Concrete here and built only by SizedFluidIngredient.of, whereas NeoForge's FluidIngredient is
 * abstract with static factories.
 */
public class FluidIngredient implements Predicate<FluidStack> {
    private final FluidStack[] stacks;

    FluidIngredient(FluidStack[] stacks) {
        this.stacks = stacks;
    }

    /** The matching fluids, as given. */
    public FluidStack[] getStacks() {
        return Arrays.stream(stacks).map(FluidStack::copy).toArray(FluidStack[]::new);
    }

    @Override
    public boolean test(FluidStack stack) {
        for (FluidStack fluid : stacks) {
            if (FluidStack.isSameFluidSameComponents(fluid, stack)) {
                return true;
            }
        }
        return false;
    }
}
