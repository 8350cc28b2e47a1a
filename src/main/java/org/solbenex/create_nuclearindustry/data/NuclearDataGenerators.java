/*
 * Wires the mod's generators into the data-gen event. A built-in entries provider first emits the
 * worldgen registries, and its augmented registry lookup then goes to the tag, data-map,
 * advancement, loot and recipe providers so they can reference those entries. Block tags feed item
 * tags through their contents getter. Server-side providers run only when the event includes
 * server data. Client models, particles and language files run only when it includes client data,
 * and each subsystem area adds its own providers in between.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.NuclearCentrifugingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearCompactingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearCraftingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearCrushingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearElectrolysisRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearEmptyingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearFillingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearMixingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearPressingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearSequencedAssemblyRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.NuclearWashingRecipes;

/** Registers all data providers of the mod. */
public final class NuclearDataGenerators {
    private NuclearDataGenerators() {}

    /**
     * Every provider shown here is registered against the same pack output, so all generated files
     * land under one output tree.
     */
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper existingFiles = event.getExistingFileHelper();

        // Only the mod namespace is written out, so vanilla or other-mod entries present in the
        // lookup are not emitted again.
        DatapackBuiltinEntriesProvider datapackEntries = generator.addProvider(
                event.includeServer(),
                new DatapackBuiltinEntriesProvider(
                        output,
                        event.getLookupProvider(),
                        NuclearWorldgen.registries(),
                        Set.of("create_nuclearindustry")
                )
        );
        // Later providers must use this lookup rather than the event's raw one; otherwise tag or
        // data map entries that point at the mod's worldgen keys would not resolve.
        CompletableFuture<HolderLookup.Provider> lookup = datapackEntries.getRegistryProvider();

        // The block tag provider is kept in a variable so item tags can copy block tags through
        // its contents getter; it must exist before the item tag provider is built.
        NuclearBlockTagsProvider blockTags = generator.addProvider(
                event.includeServer(),
                new NuclearBlockTagsProvider(output, lookup, existingFiles)
        );
        generator.addProvider(
                event.includeServer(),
                new NuclearItemTagsProvider(output, lookup, blockTags.contentsGetter(), existingFiles)
        );
        generator.addProvider(event.includeServer(), new NuclearDamageTypeTagsProvider(output, lookup, existingFiles));
        generator.addProvider(event.includeServer(), new NuclearFluidTagsProvider(output, lookup, existingFiles));
        generator.addProvider(event.includeServer(), new NuclearDataMapProvider(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearAdvancementProvider(output, lookup, existingFiles));
        // Loot tables: no table is required to exist, block drops use the block parameter set and
        // ruin chest loot uses the chest set.
        generator.addProvider(event.includeServer(), new LootTableProvider(
                output,
                Set.of(),
                List.of(
                        new LootTableProvider.SubProviderEntry(NuclearBlockLoot::new, LootContextParamSets.BLOCK),
                        // Ruin chests
                        new LootTableProvider.SubProviderEntry(RuinsChestLoot::new, LootContextParamSets.CHEST)
                ),
                lookup
        ));
        // Each recipe family has its own provider, and all of them share the augmented lookup.
        generator.addProvider(event.includeServer(), new NuclearCraftingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearCrushingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearWashingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearMixingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearPressingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearCompactingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearSequencedAssemblyRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearCentrifugingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearElectrolysisRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearFillingRecipes(output, lookup));
        generator.addProvider(event.includeServer(), new NuclearEmptyingRecipes(output, lookup));

        // Subsystem data: each area registers its own providers.
        AreaDataGen.ALL.forEach(area -> area.addProviders(event, generator, output, lookup, existingFiles));

        // Asset providers take no registry lookup and run only for client data.
        generator.addProvider(event.includeClient(), new NuclearBlockStateProvider(output, existingFiles));
        generator.addProvider(event.includeClient(), new NuclearItemModelProvider(output, existingFiles));
        generator.addProvider(event.includeClient(), new NuclearParticleDescriptionProvider(output, existingFiles));
        // English and Spanish language files come from two factory methods of the same provider.
        generator.addProvider(event.includeClient(), NuclearLangProvider.english(output));
        generator.addProvider(event.includeClient(), NuclearLangProvider.spanish(output));
    }
}
