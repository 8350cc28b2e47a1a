/*
 * Supplies the spent fuel area's generated data: translations for the spent fuel rack, pool cooler
 * and dry cask and their messages, block state and item models, a radiation transmission data map
 * entry for the cask, and a server recipe provider. A single shared instance overrides the four
 * AreaDataGen hooks, and each hook only writes into the provider or helper it is handed. Per-state
 * model choice is limited to the rack, whose top texture follows its LOAD property. The cooler and
 * cask each map every state to one model.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.generators.BlockModelProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.SpentFuelRecipes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.block.RackLoad;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;

/**
 * Spent fuel: rack, pool cooler, and dry cask.
 */
final class SpentFuelDataGen extends AreaDataGen {

    /**
     * The one instance of this class; the private constructor keeps any other from being made.
     */
    static final SpentFuelDataGen INSTANCE = new SpentFuelDataGen();
    /**
     * Key prefix for every plain translation below, so "grade.hot" becomes
     * "create_nuclearindustry.spent_fuel.grade.hot"; the trailing dot must stay or the joined keys
     * lose their separator.
     */
    private static final String P = "create_nuclearindustry.spent_fuel.";

    private SpentFuelDataGen() {}

    @Override
    void lang() {
        // Each call passes the block's registry path, then the English name, then the Spanish
        // name; the same English-then-Spanish order holds for every LangEntries call in this file.
        LangEntries.block("spent_fuel_rack", "Spent Fuel Rack",
                "Bastidor de combustible gastado");
        LangEntries.block("pool_cooler", "Pool Cooler",
                "Refrigerador de piscina");
        LangEntries.block("dry_cask", "Dry Storage Cask",
                "Contenedor de almacenamiento en seco");

        // The four grade words are plain labels with no placeholders; the tooltip and message keys
        // below take them or numbers through %s.
        LangEntries.add(P + "grade.hot", "Hot", "Caliente");
        LangEntries.add(P + "grade.warm", "Warm", "Templado");
        LangEntries.add(P + "grade.cooled", "Cooled", "Enfriado");
        LangEntries.add(P + "grade.aged", "Aged", "Envejecido");
        LangEntries.add(P + "tooltip.grade", "Cooling: %s", "Enfriamiento: %s");
        LangEntries.add(P + "tooltip.days", "Discharged %s days ago",
                "Descargado hace %s días");
        // One %s, filled with the fuel's cooling label, in both languages; the Spanish text is
        // split over two literals joined with + into one string.
        LangEntries.add(P + "refused",
                "%s fuel is too hot for a dry cask: cool it in a pool first",
                "El combustible %s está demasiado caliente para un contenedor" +
                        " seco: enfríalo antes en una piscina");
        LangEntries.add(P + "full", "No free cell left", "No queda ninguna celda libre");
        LangEntries.add(P + "goggles.assemblies", "Assemblies: %s / %s",
                "Elementos: %s / %s");
        LangEntries.add(P + "goggles.hottest", "Hottest: %s", "El más caliente: %s");
        LangEntries.add(P + "goggles.water_above", "Water above: %s blocks",
                "Agua encima: %s bloques");
        LangEntries.add(P + "goggles.uncovered", "Not covered by water!",
                "¡Sin agua encima!");
        // In the translation format, %% prints a literal percent sign, so a filled value of 2
        // shows as "Radiation let out: 2%".
        LangEntries.add(P + "goggles.radiation_out", "Radiation let out: %s%%",
                "Radiación que escapa: %s%%");
        LangEntries.add(P + "goggles.decay_heat", "Decay heat: %s kW",
                "Calor residual: %s kW");
        LangEntries.add(P + "goggles.pool_cooling",
                "Pool cooling: %s kW", "Refrigeración de la piscina: %s kW");
        LangEntries.add(P + "goggles.boiling",
                "The pool is boiling off!", "¡El agua de la piscina se evapora!");
        LangEntries.add(P + "goggles.cask_rule",
                "Takes %s fuel or cooler", "Admite combustible %s o más frío");
        // Same English and Spanish text as goggles.pool_cooling, but kept under its own key so the
        // cooler's readout and the rack's readout can be translated apart.
        LangEntries.add(P + "goggles.cooler",
                "Pool cooling: %s kW", "Refrigeración de la piscina: %s kW");
        LangEntries.add(P + "goggles.cooler_dry",
                "Only works under water", "Solo funciona bajo el agua");
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // One model provider is reused for all three rack models, the cooler model and the cask
        // model.
        BlockModelProvider models = provider.models();

        // The top texture follows the rack's load; the item uses the loaded model.
        ResourceLocation rackSide = provider.modLoc("block/spent_fuel_rack_side");
        ResourceLocation rackBottom = provider.modLoc("block/spent_fuel_rack_bottom");
        // The empty, loaded and glowing rack models share the side and bottom textures and differ
        // only in the top texture.
        ModelFile empty = models.cubeBottomTop("spent_fuel_rack", rackSide, rackBottom,
                provider.modLoc("block/spent_fuel_rack_top"));
        ModelFile loaded = models.cubeBottomTop("spent_fuel_rack_loaded", rackSide, rackBottom,
                provider.modLoc("block/spent_fuel_rack_top_loaded"));
        ModelFile glowing = models.cubeBottomTop("spent_fuel_rack_glowing", rackSide, rackBottom,
                provider.modLoc("block/spent_fuel_rack_top_glowing"));
        provider.getVariantBuilder(SpentFuelRegistry.SPENT_FUEL_RACK.get())
                .forAllStatesExcept(state -> {
                    RackLoad load = state.getValue(SpentFuelRackBlock.LOAD);
                    // EMPTY picks the empty model, LOADED picks the loaded one, and any other LOAD
                    // value falls through to the glowing model, so a new RackLoad constant would
                    // show as glowing unless this chain is extended.
                    ModelFile model = load == RackLoad.EMPTY ? empty
                            : load == RackLoad.LOADED ? loaded : glowing;
                    return ConfiguredModel.builder().modelFile(model).build();
                }, SpentFuelRackBlock.WATERLOGGED);
        provider.simpleBlockItem(SpentFuelRegistry.SPENT_FUEL_RACK.get(), loaded);

        ModelFile cooler = models.cubeBottomTop("pool_cooler",
                provider.modLoc("block/pool_cooler_side"),
                provider.modLoc("block/pool_cooler_bottom"),
                provider.modLoc("block/pool_cooler_top"));
        // Every state of the cooler maps to the single cooler model, with no property-based
        // choice.
        provider.getVariantBuilder(SpentFuelRegistry.POOL_COOLER.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(cooler).build());
        // The cooler item reuses the same block model as the placed block.
        provider.simpleBlockItem(SpentFuelRegistry.POOL_COOLER.get(), cooler);

        // The cask uses the same texture for its top and bottom.
        ResourceLocation caskTop = provider.modLoc("block/dry_cask_top");
        ModelFile cask = models.cubeBottomTop("dry_cask",
                provider.modLoc("block/dry_cask_side"), caskTop, caskTop);
        // simpleBlockWithItem writes both the block state for all cask states and the item model
        // from the one cask model.
        provider.simpleBlockWithItem(SpentFuelRegistry.DRY_CASK.get(), cask);
    }

    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        // The cask lets only 2% of radiation through.
        provider.builderFor(AllNuclearRadiation.TRANSMISSION)
                .add(SpentFuelRegistry.DRY_CASK.get().builtInRegistryHolder(),
                        new RadiationTransmission(0.02F), false);
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup,
                      ExistingFileHelper existingFiles) {
        // The recipe provider is added only when the event includes server data, since recipes
        // belong to the server data pack.
        generator.addProvider(event.includeServer(),
                named("Spent fuel crafting recipes", new SpentFuelRecipes(output, lookup)));
    }

    /** Wraps a provider so it reports the given name. */
    private static DataProvider named(String name, DataProvider provider) {
        // The anonymous provider forwards run straight to the wrapped provider and changes only
        // the name it reports, so output and caching stay those of the wrapped provider.
        return new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput cache) {
                return provider.run(cache);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}
