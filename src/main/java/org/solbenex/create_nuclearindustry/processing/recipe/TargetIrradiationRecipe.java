package org.solbenex.create_nuclearindustry.processing.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;

/**
 * Target irradiation: one ingredient in, one product out, with the processing duration giving
 * the nominal dose.
 */
public class TargetIrradiationRecipe extends StandardProcessingRecipe<SingleRecipeInput> {

    public TargetIrradiationRecipe(ProcessingRecipeParams params) {
        super(AllNuclearRecipeTypes.TARGET_IRRADIATION, params);
    }

    /** Nominal dose in kJ: the processing duration, at least 1, times a thousand. */
    public double nominalKj() {
        // The floor of 1 keeps the dose positive when no duration is set: duration 0 gives 1000
        // kJ, duration 200 gives 200000 kJ.
        return Math.max(1, getProcessingDuration()) * 1000.0;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // An empty input fails first, so ingredients.get(0) is only tested against a real item.
        return !input.isEmpty() && ingredients.get(0).test(input.getItem(0));
    }

    @Override
    protected int getMaxInputCount() {
        return 1;
    }

    @Override
    protected int getMaxOutputCount() {
        return 1;
    }

    @Override
    protected boolean canSpecifyDuration() {
        return true;
    }
}
