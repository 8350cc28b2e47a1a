// Stand-in for the host: NeoForge's fluid ingredient with an amount.
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;
import net.neoforged.neoforge.fluids.FluidStack;

public final class SizedFluidIngredient {
    private final FluidIngredient ingredient;
    private final int amount;

    private SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public static SizedFluidIngredient of(FluidStack stack) {
        return new SizedFluidIngredient(new FluidIngredient(new FluidStack[] {stack.copy()}), stack.getAmount());
    }

    public FluidIngredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    /** The matching stacks, each with this ingredient's amount. */
    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(f -> f.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) {
        return ingredient.test(stack) && stack.getAmount() >= amount;
    }
}
