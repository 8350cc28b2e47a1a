/*
 * Supplies JEI layouts for two fan-processing recipe types through one shared base category.
 * setRecipe puts the recipe's first ingredient in a single input slot and each rollable result in
 * an output slot, arranged two wide in rows that stack upward. Any output with a chance below one
 * gets a gold percentage line in its tooltip. The two public subclasses only bind the recipe type.
 */
package org.solbenex.create_nuclearindustry.fuelcycle.jei;

import java.util.List;

import com.simibubi.create.compat.jei.category.CreateRecipeCategory;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.solbenex.create_nuclearindustry.processing.recipe.AcidLeachingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.IrradiationRecipe;

/**
 * The two fuel-cycle fan categories, laid out like Create's own fan processing: the input on the
 * left, the fan in the middle, the products on the right.
 */
public final class FanTreatmentCategories {

    /**
     * Holder for the nested categories only; it is never instantiated.
     */
    private FanTreatmentCategories() {
    }

    /** Shared layout of a fan treatment: one input, its rollable products. */
    abstract static class FanTreatment<R extends StandardProcessingRecipe<?>> extends CreateRecipeCategory<R> {

        FanTreatment(Info<R> info) {
            super(info);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<R> holder, IFocusGroup focuses) {
            R recipe = holder.value();
            List<Ingredient> ingredients = recipe.getIngredients();
            // A recipe with no ingredients still shows its outputs; only the first ingredient is
            // ever shown, and any others are left out.
            if (!ingredients.isEmpty()) {
                builder.addSlot(RecipeIngredientRole.INPUT, 21, 48)
                        .setStandardSlotBackground()
                        .addIngredients(ingredients.get(0));
            }
            List<ProcessingOutput> outputs = recipe.getRollableResults();
            for (int i = 0; i < outputs.size(); i++) {
                ProcessingOutput output = outputs.get(i);
                // One output sits at x 141, y 48. With three outputs the columns shift left by 10:
                // the first goes to (131, 48), the second to (150, 48) and the third to (131, 29).
                int x = 141 - (outputs.size() > 1 ? 10 : 0) + (i % 2) * 19;
                // The negative step places each new pair of outputs 19 pixels higher than the
                // last.
                int y = 48 + (i / 2) * -19;
                builder.addSlot(RecipeIngredientRole.OUTPUT, x, y)
                        .setOutputSlotBackground()
                        .addItemStack(output.getStack())
                        .addRichTooltipCallback((view, tooltip) -> {
                            // Certain outputs get no line; a chance of 0.25 shows as 25.
                            if (output.getChance() < 1.0F) {
                                tooltip.add(Component.translatable("jei.create_nuclearindustry.chance",
                                        Math.round(output.getChance() * 100.0F)).withStyle(ChatFormatting.GOLD));
                            }
                        });
            }
        }
    }

    /** Items blown through sulfuric acid by a fan. */
    public static final class AcidLeaching extends FanTreatment<AcidLeachingRecipe> {
        public AcidLeaching(Info<AcidLeachingRecipe> info) {
            super(info);
        }
    }

    /** Items blown past an irradiation source by a fan. */
    public static final class Irradiation extends FanTreatment<IrradiationRecipe> {
        public Irradiation(Info<IrradiationRecipe> info) {
            super(info);
        }
    }
}
