// Stand-in for the host: Create's application of a recipe to a stack: one result roll per item of the stack.
package com.simibubi.create.foundation.recipe;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public final class RecipeApplier {

	private RecipeApplier() {
	}

	public static List<ItemStack> applyRecipeOn(Level level, ItemStack stackIn, Recipe<?> recipe, boolean returnProcessingRemainder) {
		List<ItemStack> stacks;
		if (recipe instanceof ProcessingRecipe<?, ?> pr) {
			stacks = new ArrayList<>();
			for (int i = 0; i < stackIn.getCount(); i++) {
				List<ItemStack> rollResults = pr.rollResults(level.random);
				for (ItemStack stack : rollResults) {
					boolean merged = false;
					for (ItemStack previouslyRolled : stacks) {
						if (stack.isEmpty())
							break;
						if (!ItemStack.isSameItemSameComponents(stack, previouslyRolled))
							continue;
						int amount = Math.min(previouslyRolled.getMaxStackSize() - previouslyRolled.getCount(), stack.getCount());
						previouslyRolled.grow(amount);
						stack.shrink(amount);
						merged = stack.isEmpty();
					}
					if (!merged && !stack.isEmpty())
						stacks.add(stack);
				}
			}
		} else {
			ItemStack out = recipe.getResultItem(level.registryAccess()).copy();
			// Gives one stack of result count times input count, which can pass the max stack
			// size: a 4-item result for 20 inputs gives 80. Create splits such output into full
			// stacks.
			out.setCount(out.getCount() * stackIn.getCount());
			stacks = new ArrayList<>();
			stacks.add(out);
		}
		return stacks;
	}
}
