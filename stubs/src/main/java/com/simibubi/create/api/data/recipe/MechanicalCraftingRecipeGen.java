// Stand-in for the host: Create's generator of mechanical crafting recipes.
package com.simibubi.create.api.data.recipe;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipeBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public abstract class MechanicalCraftingRecipeGen extends BaseRecipeProvider {

	public MechanicalCraftingRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String defaultNamespace) {
		super(output, registries, defaultNamespace);
	}

	protected GeneratedRecipeBuilder create(Supplier<ItemLike> result) {
		return new GeneratedRecipeBuilder(result);
	}

	protected class GeneratedRecipeBuilder {

		private final Supplier<ItemLike> result;

		public GeneratedRecipeBuilder(Supplier<ItemLike> result) {
			this.result = result;
		}

		public GeneratedRecipe recipe(UnaryOperator<MechanicalCraftingRecipeBuilder> builder) {
			return register(output -> {
				ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(result.get().asItem());
				// Always yields one item, named after the item's path, unlike Create, whose
				// builder can set the count and add a name suffix.
				MechanicalCraftingRecipeBuilder b = builder.apply(new MechanicalCraftingRecipeBuilder(result.get(), 1));
				output.accept(asResource("mechanical_crafting/" + itemId.getPath()), b.build(), null);
			});
		}
	}
}
