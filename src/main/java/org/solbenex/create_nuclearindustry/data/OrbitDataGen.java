/*
 * Collects the orbit project's data generation behind the AreaDataGen hooks through one shared
 * INSTANCE. lang adds five language groups to LangEntries, and addProviders registers two
 * satellite recipe providers for the server side. The blockstate and item-model hooks pass through
 * to OrbitArtData, while blockTags adds entries directly. The hooks receive the calling provider,
 * as NuclearItemTagsProvider passes itself for item tags.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.OrbitRecipes;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/** Responsibility-scoped Orbit datagen aggregate: language, satellite recipes,
 * satellite-assembly recipes, and the orbit/satellite-silo assets and tags. */
final class OrbitDataGen extends AreaDataGen {
    static final OrbitDataGen INSTANCE = new OrbitDataGen();

    private OrbitDataGen() {}

    @Override
    void lang() {
        OrbitLang.add();
        SatelliteSiloLang.add();
        HoloSatelliteLang.add();
        OrbitFxLang.add();
        HoloSatelliteScreenLang.add();
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // Both recipe providers run only when server data is requested; the generator rejects two
        // providers with the same name, and Named gives each its own.
        generator.addProvider(event.includeServer(),
                new Named("Satellite recipes", new OrbitRecipes(output, lookup)));
        generator.addProvider(event.includeServer(),
                new Named("Satellite assembly", OrbitRecipes.assembly(output, lookup)));
    }

    /** Gives a wrapped provider its own name. */
    private record Named(String name, DataProvider provider) implements DataProvider {
        /**
         * run is passed straight through, so the wrapped provider's output and completion are
         * unchanged and only getName differs.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) { return provider.run(output); }
        @Override
        public String getName() { return name; }
    }

    @Override
    void blockStates(NuclearBlockStateProvider blocks) {
        OrbitArtData.blockStates(blocks);
    }

    @Override
    void itemModels(NuclearItemModelProvider items) {
        OrbitArtData.itemModels(items);
    }

    @Override
    void blockTags(NuclearBlockTagsProvider tags, HolderLookup.Provider lookup) {
        // Both blocks are tagged mineable with a pickaxe, and the fairing is also tagged as a
        // multiblock part.
        tags.tagFor(BlockTags.MINEABLE_WITH_PICKAXE)
                .add(OrbitRegistry.GROUND_STATION.get(), SiloRegistry.SATELLITE_FAIRING.get());
        tags.tagFor(MultiblockTags.MULTIBLOCK_PARTS)
                .add(SiloRegistry.SATELLITE_FAIRING.get());
    }
}
