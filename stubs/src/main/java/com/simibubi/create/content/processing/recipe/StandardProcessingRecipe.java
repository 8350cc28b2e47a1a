// Stand-in for the host: Create's processing recipe built from the standard parameters.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;

public abstract class StandardProcessingRecipe<I extends RecipeInput> extends ProcessingRecipe<I, ProcessingRecipeParams> {

	public StandardProcessingRecipe(IRecipeTypeInfo typeInfo, ProcessingRecipeParams params) {
		super(typeInfo, params);
	}

	@FunctionalInterface
	public interface Factory<R extends StandardProcessingRecipe<?>> {
		R create(ProcessingRecipeParams params);
	}

	/** Keeps the factory; recipes are built in memory, so no codec of Minecraft is stood in. */
	public static class Serializer<R extends StandardProcessingRecipe<?>> implements RecipeSerializer<R> {

		private final Factory<R> factory;

		public Serializer(Factory<R> factory) {
			this.factory = factory;
		}

		public Factory<R> getFactory() {
			return factory;
		}
	}

	public static class Builder<R extends StandardProcessingRecipe<?>> extends ProcessingRecipeBuilder<R, Builder<R>> {

		public Builder(Factory<R> factory, ResourceLocation recipeId) {
			super(factory, recipeId);
		}

		@Override
		protected Builder<R> self() {
			return this;
		}
	}
}
