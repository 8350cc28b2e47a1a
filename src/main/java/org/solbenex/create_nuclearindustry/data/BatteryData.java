/*
 * Supplies the defense battery's share of generated data through static methods shaped like the
 * area hooks, without the arguments it doesn't use. Only item models, block tags and two server
 * recipe providers produce output; the other methods stay empty.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.DefenseRecipes;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

// Data generation for the missile defense battery and its interceptors.
final class BatteryData {
	private BatteryData() {}

	static void blockStates(NuclearBlockStateProvider provider) {}

	static void itemModels(NuclearItemModelProvider provider) {
		// Both interceptor items, finished and incomplete, get a plain basic item model.
		provider.basicItem(DefenseRegistry.INTERCEPTOR.get());
		provider.basicItem(DefenseRegistry.INCOMPLETE_INTERCEPTOR.get());
	}

	static void blockTags(NuclearBlockTagsProvider provider) {
		// The battery and its part block are tagged together, so both halves behave the same way
		// for pickaxe mining.
		provider.tagFor(BlockTags.MINEABLE_WITH_PICKAXE)
			.add(DefenseRegistry.BATTERY.get(), DefenseRegistry.BATTERY_PART.get());

		// Keep Create's contraptions from moving the battery.
		provider.tagFor(TagKey.create(Registries.BLOCK,
				ResourceLocation.fromNamespaceAndPath("create", "non_movable")))
			.add(DefenseRegistry.BATTERY.get(), DefenseRegistry.BATTERY_PART.get());
	}

	static void itemTags(NuclearItemTagsProvider provider) {}

	static void blockLoot(NuclearBlockLoot subProvider) {}

	static void addProviders(GatherDataEvent event, DataGenerator generator,
			PackOutput output,
			CompletableFuture<HolderLookup.Provider> lookup) {
        // Both providers are added only when the event asks for server data.
        generator.addProvider(event.includeServer(),
            new Named("Defense battery recipes", new DefenseRecipes(output, lookup)));
        // DefenseRecipes.assembly builds a second provider over the same output and lookup, and
        // the Named wrapper gives it its own label.
        generator.addProvider(event.includeServer(),
            new Named("Defense interceptor assembly", DefenseRecipes.assembly(output, lookup)));
	}

	// Wraps a provider under its own name so both recipe providers stay distinct.
	private record Named(String name, DataProvider provider)
			implements DataProvider {
		/**
		 * Delegates run unchanged, so the wrapper changes only the name the generator sees.
		 */
		@Override
		public CompletableFuture<?> run(CachedOutput output) {
			return provider.run(output);
		}

		@Override
		public String getName() {
			// Returns the label given at registration in place of the wrapped provider's own name.
			return name;
		}
	}
}
