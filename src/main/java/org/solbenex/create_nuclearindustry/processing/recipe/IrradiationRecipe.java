/*
 * Defines the irradiation recipe type. A single item is tested against the recipe's one
 * ingredient, and up to twelve results may be listed.
 */
package org.solbenex.create_nuclearindustry.processing.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;

/**
 * Irradiation: the standard processing recipe with one ingredient and up to twelve products.
 */
public class IrradiationRecipe extends StandardProcessingRecipe<SingleRecipeInput> {

    public IrradiationRecipe(ProcessingRecipeParams params) {
        super(AllNuclearRecipeTypes.IRRADIATION, params);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // An empty input fails before the ingredient test. Only ingredient 0 is read, since
        // getMaxInputCount allows one.
        return !input.isEmpty() && ingredients.get(0).test(input.getItem(0));
    }

    @Override
    protected int getMaxInputCount() {
        return 1;
    }

    @Override
    protected int getMaxOutputCount() {
        return 12;
    }
}
