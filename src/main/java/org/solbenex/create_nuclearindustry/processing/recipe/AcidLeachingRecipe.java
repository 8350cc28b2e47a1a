/*
 * Defines the acid leaching recipe type: a Create standard processing recipe that tests one item
 * against its one ingredient and may list up to twelve results.
 */
package org.solbenex.create_nuclearindustry.processing.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;

/**
 * Acid leaching: one ingredient in, up to twelve products out.
 */
public class AcidLeachingRecipe extends StandardProcessingRecipe<SingleRecipeInput> {

    public AcidLeachingRecipe(ProcessingRecipeParams params) {
        super(AllNuclearRecipeTypes.ACID_LEACHING, params);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // The empty check runs first, so an empty slot never reaches the ingredient test. Only the
        // first ingredient is read, because getMaxInputCount caps the recipe at one.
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
