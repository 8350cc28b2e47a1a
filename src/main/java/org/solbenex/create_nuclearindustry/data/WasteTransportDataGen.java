/*
 * Generates the data for the radioactive waste cistern and the shielded waste cask: English and
 * Spanish text, block state and item models, block, item and fluid tags, a radioactivity data map
 * for fluids, and a recipe provider. Each overridden hook is handed the provider it fills, except
 * the text hook, which writes through LangEntries. The fluid tag and the data map both walk the
 * array from radioactiveFluids, so the data map pairs each fluid with its value purely by
 * position. One shared instance sits in INSTANCE, and the private constructor allows no other.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.data.recipe.WasteTransportRecipes;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteTags;
import org.solbenex.create_nuclearindustry.wastetransport.FluidRadioactivity;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportTags;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;

/**
 * Datagen for the radioactive-waste transport blocks: the radioactive
 * waste cistern, the shielded waste cask and their content tags.
 */
final class WasteTransportDataGen extends AreaDataGen {
    /**
     * The one instance; the constructor is private, so no other can be made.
     */
    static final WasteTransportDataGen INSTANCE = new WasteTransportDataGen();

    private WasteTransportDataGen() {
    }

    @Override
    void lang() {
        // Each entry takes a block id or key, then the English text, then the Spanish text, always
        // in that order.
        LangEntries.block("radioactive_waste_cistern", "Radioactive Waste Cistern",
            "Cisterna de residuos radiactivos");
        LangEntries.block("shielded_waste_cask", "Shielded Waste Cask",
            "Contenedor blindado de residuos");

        // The prefix ends in a dot, so g + "sealed" gives the key
        // create_nuclearindustry.waste_transport.goggles.sealed.
        String g = "create_nuclearindustry.waste_transport.goggles.";
        LangEntries.add(g + "sealed", "Sealed: shielding intact", "Sellado: blindaje intacto");
        // The doubled percent sign is a literal percent after the formatted value, so an argument
        // of 40 reads "BREACHED: 40% damage".
        LangEntries.add(g + "breached", "BREACHED: %s%% damage", "ROTO: %s%% de daño");
        LangEntries.add(g + "repair_hint", "Patch it with a Maintenance Kit",
            "Repáralo con un kit de mantenimiento");
        LangEntries.add(g + "activity", "Cargo activity: %s rad/s", "Actividad de la carga: %s rad/s");
        LangEntries.add(g + "emission", "Gets out: %s rad/s", "Sale: %s rad/s");
        // Two placeholders, filled in order: the block count first, then the slot count.
        LangEntries.add(g + "cask_size", "%s blocks, %s slots", "%s bloques, %s huecos");

        // The figures in these info pages (3x3, 8 buckets a block, 0.2%, two kit uses) are only
        // display text here; editing them changes what players read, not how the blocks behave.
        LangEntries.add("jei.create_nuclearindustry.info.radioactive_waste_cistern",
            "A fluid tank for radioactive fluids only (spent fuel solution, plutonium and "
                + "uranium-233 nitrate, thorium fuel solution, contaminated water, depleted hexafluoride). Connects "
                + "like Create's tank, up to 3x3 across, 8 buckets a block, with no window. Sealed it lets 0.2% of "
                + "its radiation out. It rides trains and other contraptions; a derailment, crash or explosion "
                + "breaches it: half the fluid spills, the ground is contaminated in proportion to its activity and "
                + "it keeps leaking and irradiating until two uses of a Maintenance Kit patch it.",
            "Un tanque solo para fluidos radiactivos (solución de combustible gastado, nitrato de plutonio y de "
                + "uranio-233, solución de combustible de torio, agua contaminada, hexafluoruro empobrecido). Se "
                + "conecta como el tanque de Create, hasta 3x3, 8 cubos por bloque, sin ventana. Sellado deja salir "
                + "el 0,2% de su radiación. Viaja en trenes y otros artefactos; un descarrilamiento, choque o "
                + "explosión lo rompe: se derrama la mitad del fluido, el suelo se contamina según su actividad y "
                + "sigue fugando e irradiando hasta que dos usos del kit de mantenimiento lo reparan.");
        LangEntries.add("jei.create_nuclearindustry.info.shielded_waste_cask",
            "A lead and concrete vault for solid waste: low-, intermediate- and high-level waste, sludge, waste "
                + "packages, spent fragments, depleted fuel and RTG pellets. Hot spent fuel is refused. Joins along "
                + "its axis like Create's Item Vault; 9 slots a block. Sealed it lets 0.2% of the cargo's radiation "
                + "out. On a train, Portable Storage Interfaces and schedule cargo conditions see its contents. A "
                + "derailment, crash or explosion breaches it until a Maintenance Kit (two uses, by hand or from a "
                + "Deployer) patches it.",
            "Una cámara de plomo y hormigón para residuos sólidos: de baja, media y alta actividad, lodos, bultos "
                + "de residuos, fragmentos gastados, combustible agotado y pellets de RTG. El combustible gastado "
                + "caliente se rechaza. Se une a lo largo de su eje como el almacén de Create; 9 huecos por bloque. "
                + "Sellado deja salir el 0,2% de la radiación. En un tren, las interfaces de almacenamiento "
                + "portátil y las condiciones de carga del horario ven lo que lleva. Un descarrilamiento, choque o "
                + "explosión lo rompe hasta que un kit de mantenimiento (dos usos, a mano o con un desplegador) lo "
                + "repara.");

        // Ponder keys share this prefix: a header, then numbered steps text_1 to text_7.
        String p = "create_nuclearindustry.ponder.waste_transport.";
        LangEntries.add(p + "header", "Moving Radioactive Waste", "Transporte de residuos radiactivos");
        LangEntries.add(p + "text_1",
            "Radioactive Waste Cisterns connect like Create's fluid tanks: up to 3x3 across, 8 buckets a block.",
            "Las cisternas de residuos radiactivos se conectan como los tanques de Create: hasta 3x3, 8 cubos por bloque.");
        LangEntries.add(p + "text_2",
            "Fill them with pipes. They take only radioactive fluids: spent fuel solution, nitrates, contaminated water...",
            "Llénalas con tuberías. Solo aceptan fluidos radiactivos: solución de combustible gastado, nitratos, agua contaminada...");
        LangEntries.add(p + "text_3",
            "Anything else is refused, so nothing else can be pumped in, not even into a moving train.",
            "Todo lo demás se rechaza, así que no se puede bombear nada más, ni siquiera en un tren en marcha.");
        LangEntries.add(p + "text_4",
            "Shielded Waste Casks join along their axis like Item Vaults. They hold solid waste, packages and cooled spent fuel; Hot fuel is refused.",
            "Los contenedores blindados de residuos se unen a lo largo de su eje como los almacenes. Guardan residuos sólidos, bultos y combustible gastado enfriado; el caliente se rechaza.");
        LangEntries.add(p + "text_5",
            "Sealed, their shell lets almost no radiation out. Both ride Create trains, where Portable "
                + "Storage Interfaces and schedule conditions see the cargo.",
            "Sellados, su carcasa apenas deja salir radiación. Los dos viajan en trenes de Create, donde las interfaces portátiles y las condiciones del horario ven la carga.");
        LangEntries.add(p + "text_6",
            "A derailment, a crash or an explosion breaches them: the waste spills into the ground, and "
                + "they leak and irradiate until mended.",
            "Un descarrilamiento, un choque o una explosión los rompe: el residuo se derrama en el suelo y siguen fugando e irradiando hasta repararlos.");
        LangEntries.add(p + "text_7",
            "Two uses of a Maintenance Kit, by hand or from a Deployer, patch the breach.",
            "Dos usos de un kit de mantenimiento, a mano o con un desplegador, tapan la brecha.");
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // cubeBottomTop takes side, bottom and top textures in that order; the top texture is
        // given twice, so both ends of the cistern look the same.
        ModelFile cistern = provider.models().cubeBottomTop("radioactive_waste_cistern",
            provider.modLoc("block/radioactive_waste_cistern_side"),
            provider.modLoc("block/radioactive_waste_cistern_top"),
            provider.modLoc("block/radioactive_waste_cistern_top"));
        // Every state maps to the same unrotated model, so no block state property changes how the
        // cistern looks.
        provider.getVariantBuilder(WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get())
            .forAllStates(s -> ConfiguredModel.builder().modelFile(cistern).build());
        // The item reuses the block model.
        provider.simpleBlockItem(WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get(), cistern);

        // The cask model is hand-written, not generated; getExistingFile checks it through the
        // existing file helper, so datagen stops if that model file is missing.
        ModelFile cask = provider.models().getExistingFile(provider.modLoc("block/shielded_waste_cask"));
        // The stored model is used as is for the Z axis (rotation 0); when HORIZONTAL_AXIS is X it
        // is turned 90 degrees about Y so the cask lies along X.
        provider.getVariantBuilder(WasteTransportRegistry.SHIELDED_WASTE_CASK.get())
            .forAllStates(state -> ConfiguredModel.builder()
                .modelFile(cask)
                .rotationY(state.getValue(WasteCaskBlock.HORIZONTAL_AXIS) == Direction.Axis.X ? 90 : 0)
                .build());
        provider.simpleBlockItem(WasteTransportRegistry.SHIELDED_WASTE_CASK.get(), cask);
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // Both blocks go into the vanilla tag that asks for an iron tier tool or better.
        provider.tagFor(BlockTags.NEEDS_IRON_TOOL)
            .add(WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get(),
                WasteTransportRegistry.SHIELDED_WASTE_CASK.get());
        // The same two blocks also go into SABLE_HEAVY.
        provider.tagFor(NuclearBlockTagsProvider.SABLE_HEAVY)
            .add(WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get(),
                WasteTransportRegistry.SHIELDED_WASTE_CASK.get());
    }

    @Override
    void itemTags(NuclearItemTagsProvider provider, HolderLookup.Provider lookup) {
        // The cargo tag nests the whole BARREL_WASTE tag and adds sixteen items by name; tags hold
        // sets, so an item that is both in the nested tag and listed here appears once.
        provider.tagFor(WasteTransportTags.WASTE_CASK_CARGO)
            .addTag(WasteTags.BARREL_WASTE)
            .add(WasteRegistry.LOW_LEVEL_WASTE.get(),
                AllNuclearItems.RADIOACTIVE_WASTE.get(),
                WasteRegistry.HIGH_LEVEL_WASTE.get(),
                FuelCycleRegistry.RADIOACTIVE_SLUDGE.get(),
                AllNuclearItems.SPENT_FUEL_FRAGMENTS.get(),
                FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS.get(),
                AllNuclearItems.RADIOACTIVE_WASTE_BARREL.get(),
                WasteRegistry.COMPACTED_WASTE_DRUM_ITEM.get(),
                WasteRegistry.CEMENTED_WASTE_DRUM_ITEM.get(),
                WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get(),
                AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(),
                AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get(),
                FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get(),
                AllNuclearItems.DEPLETED_RTG_PELLET.get(),
                AllNuclearItems.SPENT_DT_PELLET.get(),
                ExplosiveRegistry.TRINITITE_ITEM.get());
    }

    @Override
    void fluidTags(NuclearFluidTagsProvider provider, HolderLookup.Provider lookup) {
        // Both the source and the flowing form of each fluid are added, so a tag check matches the
        // fluid in either form.
        var t = provider.tagFor(WasteTransportTags.RADIOACTIVE_WASTE_FLUIDS);
        for (var f : radioactiveFluids()) {
            t.add(f.source().get(), f.flowing().get());
        }
    }

    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        var map = provider.builderFor(FluidRadioactivity.DATA_MAP);
        // Radioactivity per bucket, in the order of radioactiveFluids()
        float[] perBucket = {4.0f, 2.0f, 3.5f, 1.5f, 0.3f, 0.2f};
        var fluids = radioactiveFluids();
        // The loop indexes both arrays with i, so they must be the same length; a shorter
        // perBucket would throw. For example, i = 2 pairs THORIUM_FUEL_SOLUTION_FLUID with 3.5 and
        // i = 3 pairs URANIUM_233_NITRATE_FLUID with 1.5, so reordering either array without the
        // other swaps their values.
        for (int i = 0; i < fluids.length; i++) {
            // Source and flowing forms get the same value, so the lookup does not depend on which
            // form is held; false is the builder's replace flag, left off.
            map.add(holder(fluids[i].source()), new FluidRadioactivity(perBucket[i]), false);
            map.add(holder(fluids[i].flowing()), new FluidRadioactivity(perBucket[i]), false);
        }
    }

    /**
     * Fluids that go into the radioactive waste fluid tag and get a
     * radioactivity data map entry.
     */
    private static AllNuclearFluids.NuclearFluid[] radioactiveFluids() {
        // A new array is built on each call, so callers can't change the list; its order is the
        // one the perBucket values in dataMaps depend on.
        return new AllNuclearFluids.NuclearFluid[] {
            AllNuclearFluids.SPENT_FUEL_SOLUTION_FLUID,
            AllNuclearFluids.PLUTONIUM_NITRATE_FLUID,
            AllNuclearFluids.THORIUM_FUEL_SOLUTION_FLUID,
            AllNuclearFluids.URANIUM_233_NITRATE_FLUID,
            AllNuclearFluids.CONTAMINATED_WATER_FLUID,
            AllNuclearFluids.DEPLETED_URANIUM_HEXAFLUORIDE_FLUID,
        };
    }

    /**
     * The supplier is resolved here, so this may only run once the fluids are registered; the
     * result is the fluid's built-in registry holder, which the data map builder keys on.
     */
    private static Holder<Fluid> holder(Supplier<? extends Fluid> fluid) {
        return fluid.get().builtInRegistryHolder();
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
        CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // The recipe provider is added as server data and only runs when the event asks for server
        // output.
        generator.addProvider(event.includeServer(), new WasteTransportRecipes(output, lookup));
    }
}
