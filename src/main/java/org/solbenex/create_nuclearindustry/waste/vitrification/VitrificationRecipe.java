package org.solbenex.create_nuclearindustry.waste.vitrification;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A vitrification recipe: item ingredients matched against the melter's
 * input slots, with an optional heat requirement and processing duration.
 */
public class VitrificationRecipe extends StandardProcessingRecipe<VitrificationInput> {

    public VitrificationRecipe(ProcessingRecipeParams params) {
        super(WasteRecipeTypes.VITRIFICATION, params);
    }

    @Override
    public boolean matches(VitrificationInput input, Level level) {
        return consumption(input.items()) != null;
    }

    /**
     * Matches ingredients greedily against the slots and reports the
     * consumption (items taken per slot), or null when the inputs cannot
     * satisfy the recipe.
     */
    @Nullable
    public int[] consumption(List<ItemStack> slots) {
        int[] taken = new int[slots.size()];
        // Each ingredient uses one item. Several ingredients can draw from the same slot while its
        // count allows; for example, two matching ingredients against a stack of 3 take 2 from it.
        for (Ingredient ingredient : ingredients) {
            boolean found = false;
            for (int slot = 0; slot < slots.size(); slot++) {
                ItemStack stack = slots.get(slot);
                // Compares against the items already taken so a slot is never counted past its
                // stack size.
                if (!stack.isEmpty() && stack.getCount() > taken[slot]
                        && ingredient.test(stack)) {
                    // Greedy first fit: an ingredient takes the first matching slot, so some
                    // placements that a different assignment could satisfy may report null.
                    taken[slot]++;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return taken;
    }

    /** Whether any of this recipe's ingredients would accept the stack —
     *  drives the melter's input-validity check. */
    public boolean uses(ItemStack stack) {
        for (Ingredient ingredient : ingredients) {
            if (ingredient.test(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getMaxInputCount() {
        // Limits on recipe definitions read by the shared processing-recipe serializer; 9 inputs
        // can exceed the three slots because one slot may feed several ingredients.
        return 9;
    }

    @Override
    protected int getMaxOutputCount() {
        return 1;
    }

    @Override
    protected boolean canRequireHeat() {
        return true;
    }

    @Override
    protected boolean canSpecifyDuration() {
        return true;
    }
}
