// Stand-in for the host: NeoForge's fluid ingredient with an amount.
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;
import net.neoforged.neoforge.fluids.FluidStack;

public final class SizedFluidIngredient {
    private final FluidStack[] fluids;
    private final int amount;

    private SizedFluidIngredient(FluidStack[] fluids, int amount) {
        this.fluids = fluids;
        this.amount = amount;
    }

    public static SizedFluidIngredient of(FluidStack stack) {
        return new SizedFluidIngredient(new FluidStack[] {stack.copy()}, stack.getAmount());
    }

    public int amount() {
        return amount;
    }

    /** The matching stacks, each with this ingredient's amount. */
    public FluidStack[] getFluids() {
        return Arrays.stream(fluids).map(f -> f.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) {
        for (FluidStack fluid : fluids) {
            if (FluidStack.isSameFluidSameComponents(fluid, stack) && stack.getAmount() >= amount) {
                return true;
            }
        }
        return false;
    }
}
