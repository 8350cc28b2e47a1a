// Stand-in for the host: Create's generator of sequenced assembly recipes.
package com.simibubi.create.api.data.recipe;

import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipeBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public abstract class SequencedAssemblyRecipeGen extends BaseRecipeProvider {

	public SequencedAssemblyRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
		super(output, registries, defaultNamespace);
	}

	protected GeneratedRecipe create(String name, UnaryOperator<SequencedAssemblyRecipeBuilder> transform) {
		GeneratedRecipe generatedRecipe = output -> {
			ResourceLocation id = asResource("sequenced_assembly/" + name);
			SequencedAssemblyRecipeBuilder builder = transform.apply(new SequencedAssemblyRecipeBuilder(id));
			output.accept(builder.getId(), builder.build(), null);
		};
		return register(generatedRecipe);
	}
}
