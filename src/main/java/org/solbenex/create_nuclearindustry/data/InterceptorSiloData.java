/*
 * Data-generation hooks for the kill vehicle. blockTags adds the kill vehicle block to the
 * pickaxe-mineable tag and to the multiblock parts tag. addProviders registers the kill vehicle's
 * crafting recipe provider with the data generator under a readable name.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.KillVehicleRecipes;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/** Data-gen hooks for the kill vehicle: its block tags and its crafting recipe. */
final class InterceptorSiloData {

    private InterceptorSiloData() {
    }

    static void blockStates(NuclearBlockStateProvider provider) {
    }

    static void itemModels(NuclearItemModelProvider provider) {
    }

    static void blockTags(NuclearBlockTagsProvider provider) {
        // SiloRegistry.KILL_VEHICLE.get() is cast to Block before it is added to each of the two
        // tags.
        provider.tagFor(BlockTags.MINEABLE_WITH_PICKAXE).add((Block) SiloRegistry.KILL_VEHICLE.get());
        provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS).add((Block) SiloRegistry.KILL_VEHICLE.get());
    }

    static void itemTags(NuclearItemTagsProvider provider) {
    }

    static void blockLoot(NuclearBlockLoot loot) {
    }

    static void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output, CompletableFuture<HolderLookup.Provider> lookup) {
        // The recipe provider is added only when event.includeServer() is true. It is wrapped in
        // Named so the generator reports it as Kill vehicle crafting recipe.
        generator.addProvider(event.includeServer(), new Named("Kill vehicle crafting recipe", new KillVehicleRecipes(output, lookup)));
    }

    /** Wraps a provider under a readable name. */
    private record Named(String name, DataProvider provider) implements DataProvider {

        /**
         * run hands the output straight to the wrapped provider and returns that provider's future
         * unchanged; the wrapper contributes only the name.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            return provider.run(output);
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
