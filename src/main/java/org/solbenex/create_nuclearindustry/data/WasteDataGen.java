/*
 * Produces the generated data for nuclear waste handling. It writes English and Spanish lang
 * entries, block-state and item models for the drums, canister, bentonite, melter and inspector,
 * and block and item tags. It fills radioactivity and waste-package data maps and registers the
 * waste treatment recipe provider. Every override reads blocks and items from registry suppliers.
 * For data maps, the two private helpers turn those suppliers into built-in registry holders.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.data.recipe.WasteTreatmentRecipes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.Radioactivity;
import org.solbenex.create_nuclearindustry.waste.WasteForm;
import org.solbenex.create_nuclearindustry.waste.WastePackage;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteTags;

/**
 * Waste-treatment area: drum/canister lang, models, tags, radioactivity and
 * package data of the waste forms, and the waste treatment recipes.
 */
final class WasteDataGen extends AreaDataGen {

    /**
     * One shared instance; the private constructor keeps it the only one.
     */
    static final WasteDataGen INSTANCE = new WasteDataGen();

    private WasteDataGen() {
    }

    @Override
    void lang() {
        // Each entry gives a key, then its English text, then its Spanish text.
        LangEntries.item("low_level_waste", "Low-Level Waste", "Residuo de baja actividad");
        LangEntries.item("high_level_waste", "High-Level Waste", "Residuo de alta actividad");
        LangEntries.block("compacted_waste_drum", "Compacted Waste Drum", "Bidón de residuos compactados");
        LangEntries.block("cemented_waste_drum", "Cemented Waste Drum", "Bidón de residuos cementados");
        LangEntries.block("vitrified_waste_canister", "Vitrified Waste Canister", "Contenedor de residuos vitrificados");
        LangEntries.block("vitrification_melter", "Vitrification Melter", "Fundidor de vitrificación");
        LangEntries.block("bentonite", "Bentonite", "Bentonita");
        LangEntries.block("repository_inspector", "Repository Inspector", "Inspector de repositorio");

        // The prefix ends in a dot so that appending a suffix gives the full key, e.g. "no_heat"
        // gives "create_nuclearindustry.goggles.vitrification_melter.no_heat".
        String melter = "create_nuclearindustry.goggles.vitrification_melter.";
        LangEntries.add(melter + "no_heat", "No heat: needs a lit Blaze Burner below", "Sin calor: necesita un quemador de blaze encendido debajo");
        LangEntries.add(melter + "heated", "Heated", "Calentado");
        LangEntries.add(melter + "superheated", "Superheated: melting twice as fast", "Sobrecalentado: funde el doble de rápido");
        // The doubled percent sign is an escaped literal, so an argument of 40 renders as
        // "Melting: 40%".
        LangEntries.add(melter + "melting", "Melting: %s%%", "Fundiendo: %s%%");
        LangEntries.add(melter + "idle", "Waiting for waste, sand and borax", "Esperando residuo, arena y bórax");

        String inspector = "create_nuclearindustry.repository_inspector.";
        LangEntries.add(inspector + "none", "No waste packages within %s blocks", "No hay bultos de residuos a menos de %s bloques");
        LangEntries.add(inspector + "stored", "Stored: %s of %s packages", "Almacenados: %s de %s bultos");
        LangEntries.add(inspector + "legacy", "Legacy depth rule is on", "La regla antigua de profundidad está activa");
        // The four placeholders are filled in argument order, so the Spanish text keeps the same
        // order as the English.
        LangEntries.add(inspector + "weakest", "Weakest: %s at %s %s %s", "Más débil: %s en %s %s %s");
        LangEntries.add(inspector + "score", "Score: %s%% (stored from %s%%)", "Puntuación: %s%% (almacenado desde %s%%)");
        LangEntries.add(inspector + "depth", "Depth: %s of %s", "Profundidad: %s de %s");
        LangEntries.add(inspector + "host_rock", "Host rock: %s of %s", "Roca huésped: %s de %s");
        LangEntries.add(inspector + "backfill", "Backfill: %s of %s", "Relleno: %s de %s");
        LangEntries.add(inspector + "form", "Waste form: %s of %s", "Forma del residuo: %s de %s");
        // The minus sign is literal text placed before the substituted value.
        LangEntries.add(inspector + "fluid", "Groundwater nearby: -%s", "Agua subterránea cerca: -%s");
        LangEntries.add(inspector + "summary", "%s/%s stored, weakest %s%%", "%s/%s almacenados, el peor %s%%");
        LangEntries.add(inspector + "summary_none", "No packages", "Sin bultos");
        LangEntries.add("create_nuclearindustry.display_source.repository_inspector",
                "Repository Status", "Estado del repositorio");
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // Both drums share one layout from the drum helper, so they differ only in texture names.
        drum(provider, WasteRegistry.COMPACTED_WASTE_DRUM.get(), "compacted_waste_drum");
        drum(provider, WasteRegistry.CEMENTED_WASTE_DRUM.get(), "cemented_waste_drum");
        // cubeColumn puts the side texture on all four sides and the top texture on both ends.
        provider.simpleBlockWithItem(WasteRegistry.VITRIFIED_WASTE_CANISTER.get(),
                provider.models().cubeColumn("vitrified_waste_canister",
                        provider.modLoc("block/vitrified_waste_canister_side"),
                        provider.modLoc("block/vitrified_waste_canister_top")));
        provider.simpleBlockWithItem(WasteRegistry.BENTONITE.get(),
                provider.cubeAll(WasteRegistry.BENTONITE.get()));
        provider.simpleBlockWithItem(WasteRegistry.VITRIFICATION_MELTER.get(),
                provider.models().cubeBottomTop("vitrification_melter",
                        provider.modLoc("block/vitrification_melter_side"),
                        provider.modLoc("block/vitrification_melter_bottom"),
                        provider.modLoc("block/vitrification_melter_top")));
        // The model is built once and reused for the block state and the block item, so the held
        // item matches the placed block.
        var inspector = provider.models().orientable("repository_inspector",
                provider.modLoc("block/repository_inspector_side"),
                provider.modLoc("block/repository_inspector_front"),
                provider.modLoc("block/repository_inspector_top"));
        // horizontalBlock only writes the block state, rotating this model for each horizontal
        // facing, so the item model needs the separate call below.
        provider.horizontalBlock(WasteRegistry.REPOSITORY_INSPECTOR.get(), inspector);
        provider.simpleBlockItem(WasteRegistry.REPOSITORY_INSPECTOR.get(), inspector);
    }

    /**
     * Texture paths derive from the name: "compacted_waste_drum" gives
     * block/compacted_waste_drum_side, and block/compacted_waste_drum_top is reused for both top
     * and bottom.
     */
    private static void drum(NuclearBlockStateProvider provider, Block block, String name) {
        var top = provider.modLoc("block/" + name + "_top");
        provider.simpleBlockWithItem(block, provider.models().cubeBottomTop(name,
                provider.modLoc("block/" + name + "_side"), top, top));
    }

    @Override
    void itemModels(NuclearItemModelProvider provider) {
        // basicItem writes a flat generated item model that points at the item texture of the same
        // name.
        provider.basicItem(WasteRegistry.LOW_LEVEL_WASTE.get());
        provider.basicItem(WasteRegistry.HIGH_LEVEL_WASTE.get());
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // The three waste package blocks share this tag; the raw waste barrel is not added here.
        provider.tagFor(AllNuclearTags.Blocks.GEOLOGICALLY_STORABLE).add(
                WasteRegistry.COMPACTED_WASTE_DRUM.get(),
                WasteRegistry.CEMENTED_WASTE_DRUM.get(),
                WasteRegistry.VITRIFIED_WASTE_CANISTER.get());
        provider.tagFor(WasteTags.REPOSITORY_BACKFILL).add(WasteRegistry.BENTONITE.get());
        provider.tagFor(BlockTags.MINEABLE_WITH_SHOVEL).add(WasteRegistry.BENTONITE.get());
        // The host-rock tag nests the vanilla deepslate ore-replaceable tag and then adds worked
        // deepslate, tuff, basalt, obsidian and bedrock variants.
        provider.tagFor(WasteTags.REPOSITORY_HOST_ROCK).addTag(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
                .add(Blocks.COBBLED_DEEPSLATE, Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS,
                        Blocks.DEEPSLATE_TILES, Blocks.CHISELED_DEEPSLATE, Blocks.CRACKED_DEEPSLATE_BRICKS,
                        Blocks.CRACKED_DEEPSLATE_TILES, Blocks.POLISHED_TUFF, Blocks.TUFF_BRICKS,
                        Blocks.CHISELED_TUFF, Blocks.CHISELED_TUFF_BRICKS, Blocks.SMOOTH_BASALT,
                        Blocks.BASALT, Blocks.POLISHED_BASALT, Blocks.OBSIDIAN, Blocks.BEDROCK);
    }

    @Override
    void itemTags(NuclearItemTagsProvider provider, HolderLookup.Provider lookup) {
        // Both the general radioactive waste item and high-level waste go into the barrel waste
        // tag.
        provider.tagFor(WasteTags.BARREL_WASTE).add(
                AllNuclearItems.RADIOACTIVE_WASTE.get(),
                WasteRegistry.HIGH_LEVEL_WASTE.get());
    }

    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        // The trailing false on each add is the replace flag, so these entries merge with values
        // from other packs instead of replacing them.
        var radioactivity = provider.builderFor(AllNuclearRadiation.RADIOACTIVITY);
        radioactivity.add(item(WasteRegistry.LOW_LEVEL_WASTE), new Radioactivity(0.5f, false), false);
        // The three-argument form is used only for high-level waste and the vitrified canister;
        // the other entries use the two-argument form.
        radioactivity.add(item(WasteRegistry.HIGH_LEVEL_WASTE), new Radioactivity(15f, false, 0.5f), false);
        radioactivity.add(item(WasteRegistry.COMPACTED_WASTE_DRUM_ITEM), new Radioactivity(0.4f, false), false);
        radioactivity.add(item(WasteRegistry.CEMENTED_WASTE_DRUM_ITEM), new Radioactivity(1.5f, false), false);
        radioactivity.add(item(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM), new Radioactivity(8f, false, 1.0f), false);

        // Package entries are keyed on blocks, not items, and cover the raw barrel plus the three
        // treated forms.
        var packages = provider.builderFor(WastePackage.DATA_MAP);
        // The first value falls along the treatment chain: raw 1.0, compacted 0.5, cemented 0.25,
        // vitrified 0.05.
        packages.add(block(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL),
                new WastePackage(1.0f, 1.0f, WasteForm.RAW), false);
        packages.add(block(WasteRegistry.COMPACTED_WASTE_DRUM),
                new WastePackage(0.5f, 1.0f, WasteForm.COMPACTED), false);
        packages.add(block(WasteRegistry.CEMENTED_WASTE_DRUM),
                new WastePackage(0.25f, 0.6f, WasteForm.CEMENTED), false);
        packages.add(block(WasteRegistry.VITRIFIED_WASTE_CANISTER),
                new WastePackage(0.05f, 0.5f, WasteForm.VITRIFIED), false);
    }

    /**
     * Calls get() at once, so the supplier must already resolve to a registered item when data
     * maps are built.
     */
    @SuppressWarnings("deprecation")
    private static Holder<Item> item(Supplier<? extends Item> item) {
        return item.get().builtInRegistryHolder();
    }

    /**
     * Same approach as the item helper, for blocks; the deprecation warning from the built-in
     * holder accessor is suppressed.
     */
    @SuppressWarnings("deprecation")
    private static Holder<Block> block(Supplier<? extends Block> block) {
        return block.get().builtInRegistryHolder();
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // Recipes are written only when server data is requested; the lookup future is passed on
        // unresolved for the recipe provider to wait on.
        generator.addProvider(event.includeServer(),
                new WasteTreatmentRecipes(output, lookup));
    }
}
