// Stand-in for the host: Create's generator of standard processing recipes of one type.
package com.simibubi.create.api.data.recipe;

import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public abstract class StandardProcessingRecipeGen<R extends StandardProcessingRecipe<?>> extends BaseRecipeProvider {

	public StandardProcessingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
		super(output, registries, defaultNamespace);
	}

	protected abstract IRecipeTypeInfo getRecipeType();

	@SuppressWarnings("unchecked")
	protected StandardProcessingRecipe.Serializer<R> getSerializer() {
		return (StandardProcessingRecipe.Serializer<R>) getRecipeType().getSerializer();
	}

	protected GeneratedRecipe create(String name, UnaryOperator<StandardProcessingRecipe.Builder<R>> transform) {
		return create(asResource(name), transform);
	}

	protected GeneratedRecipe create(ResourceLocation name, UnaryOperator<StandardProcessingRecipe.Builder<R>> transform) {
		GeneratedRecipe generatedRecipe = output -> {
			StandardProcessingRecipe.Builder<R> builder = new StandardProcessingRecipe.Builder<>(getSerializer().getFactory(),
					ResourceLocation.fromNamespaceAndPath(name.getNamespace(), getRecipeType().getId().getPath() + "/" + name.getPath()));
			transform.apply(builder);
			output.accept(builder.getId(), builder.build(), null);
		};
		return register(generatedRecipe);
	}
}
