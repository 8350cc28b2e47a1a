package org.solbenex.create_nuclearindustry.processing.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Base recipe of the nuclear machines: up to nine item ingredients and one fluid ingredient in,
 * up to two item and two fluid results out, with a duration.
 */
public abstract class NuclearProcessingRecipe extends StandardProcessingRecipe<ProcessingInput> {

    protected NuclearProcessingRecipe(IRecipeTypeInfo typeInfo, ProcessingRecipeParams params) {
        super(typeInfo, params);
    }

    @Override
    public boolean matches(ProcessingInput input, Level level) {
        // Both sides must pass; a recipe without fluid ingredients accepts any fluid, even an
        // empty one.
        return matchesItems(input.item()) && matchesFluid(input.fluid());
    }

    /** The stack must match every ingredient and hold at least one item per ingredient. */
    public boolean matchesItems(ItemStack stack) {
        // A recipe with no item ingredients matches any stack, an empty one included.
        if (ingredients.isEmpty()) return true;
        // All ingredients are tested against one stack, so three ingredients need a stack of at
        // least three items that each ingredient accepts.
        if (stack.getCount() < ingredients.size()) return false;
        for (Ingredient ingredient : ingredients) {
            if (!ingredient.test(stack)) return false;
        }
        return true;
    }

    public boolean matchesFluid(FluidStack fluid) {
        if (fluidIngredients.isEmpty()) return true;
        // Only the first fluid ingredient counts, since getMaxFluidInputCount allows just one.
        return fluidIngredients.get(0).test(fluid);
    }

    /** Whether the stack fits the first ingredient. */
    public boolean acceptsItem(ItemStack stack) {
        return !ingredients.isEmpty() && ingredients.get(0).test(stack);
    }

    public boolean acceptsFluid(FluidStack fluid) {
        // Tests the fluid type alone, without the amount, so a partial tank can still be accepted
        // for filling.
        return !fluidIngredients.isEmpty() && fluidIngredients.get(0).ingredient().test(fluid);
    }

    /** Items consumed per run: one per ingredient. */
    public int itemCost() {
        return ingredients.size();
    }

    /** Amount of the first fluid ingredient, or 0 without one. */
    public int fluidCost() {
        return fluidIngredients.isEmpty() ? 0 : fluidIngredients.get(0).amount();
    }

    public FluidStack productFluid() {
        return fluidResults.isEmpty() ? FluidStack.EMPTY : fluidResults.get(0);
    }

    public FluidStack tailsFluid() {
        // The second fluid result is the tails; with fewer than two results this is EMPTY rather
        // than an exception.
        return fluidResults.size() < 2 ? FluidStack.EMPTY : fluidResults.get(1);
    }

    /** The first fluid ingredient, or null without one. */
    public SizedFluidIngredient fluidIngredient() {
        return fluidIngredients.isEmpty() ? null : fluidIngredients.get(0);
    }

    @Override
    protected int getMaxInputCount() {
        return 9;
    }

    @Override
    protected int getMaxOutputCount() {
        return 2;
    }

    @Override
    protected int getMaxFluidInputCount() {
        return 1;
    }

    @Override
    protected int getMaxFluidOutputCount() {
        return 2;
    }

    @Override
    protected boolean canSpecifyDuration() {
        return true;
    }
}
