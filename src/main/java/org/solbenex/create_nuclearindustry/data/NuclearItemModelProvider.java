/*
 * Generates item model files. Most of the mod's items get a flat generated model from a fixed
 * list, and the contaminated water bucket gets a fluid-tinted bucket model. Each subsystem area
 * then adds its own models through this provider.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 * Items left out of both the flat list and the area hooks get no model from this provider.
 */
public class NuclearItemModelProvider extends ItemModelProvider {
    public NuclearItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        // Models are written under the create_nuclearindustry namespace, and the existing-file
        // helper checks that the referenced textures and parents exist.
        super(output, "create_nuclearindustry", existingFileHelper);
    }

    /**
     * Armor, the Geiger counter and the linker are in the flat list too, so each of them gets a
     * plain flat model; any item added to the list needs a matching item texture.
     */
    @Override
    protected void registerModels() {
        // Items with a flat generated model
        List<Supplier<? extends Item>> flat = List.of(
                AllNuclearItems.CRUSHED_RAW_URANIUM,
                AllNuclearItems.URANIUM_CONCENTRATE,
                AllNuclearItems.YELLOWCAKE,
                AllNuclearItems.URANIUM_DIOXIDE,
                AllNuclearItems.SPENT_FUEL_FRAGMENTS,
                AllNuclearItems.URANYL_NITRATE,
                AllNuclearItems.PLUTONIUM_DIOXIDE,
                AllNuclearItems.PLUTONIUM,
                AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE,
                AllNuclearItems.URANIUM_FUEL_PELLET,
                AllNuclearItems.INCOMPLETE_URANIUM_REACTOR_FUEL,
                AllNuclearItems.PLUTONIUM_RTG_PELLET,
                AllNuclearItems.WASTE_RTG_PELLET,
                AllNuclearItems.DEPLETED_RTG_PELLET,
                AllNuclearItems.MOX_FUEL_PELLET,
                AllNuclearItems.INCOMPLETE_MOX_REACTOR_FUEL,
                AllNuclearItems.MOX_REACTOR_FUEL,
                AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL,
                AllNuclearItems.RADIOACTIVE_WASTE,
                AllNuclearItems.FLUORITE,
                AllNuclearItems.GRAPHITE,
                AllNuclearItems.CONTROL_ROOM_LINKER,
                AllNuclearItems.POTASSIUM_IODIDE,
                AllNuclearItems.PRUSSIAN_BLUE, AllNuclearItems.RAW_SPODUMENE, AllNuclearItems.CRUSHED_SPODUMENE, AllNuclearItems.SPODUMENE_CONCENTRATE, AllNuclearItems.LITHIUM_CARBONATE,
                AllNuclearItems.EMPTY_GAS_CELL,
                AllNuclearItems.LIQUID_HELIUM_CELL,
                AllNuclearItems.GEIGER_COUNTER,
                AllNuclearItems.HAZMAT_HELMET,
                AllNuclearItems.HAZMAT_CHESTPLATE,
                AllNuclearItems.HAZMAT_LEGGINGS,
                AllNuclearItems.HAZMAT_BOOTS,
                AllNuclearItems.DEPLETED_URANIUM_HELMET,
                AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE,
                AllNuclearItems.DEPLETED_URANIUM_LEGGINGS,
                AllNuclearItems.DEPLETED_URANIUM_BOOTS
        );
        for (Supplier<? extends Item> item : flat) {
            // basicItem takes the model name from the item's registry id and points layer0 at the
            // texture of the same name, so an item registered as x uses item/x.
            basicItem(item.get());
        }

        // Fluid buckets on the neoforge bucket parent, rendered through the
        // dynamic fluid container loader.
        // Each bucket model names its fluid so the loader can tint the shared bucket texture; a
        // new fluid bucket needs its own entry here.
        withExistingParent("contaminated_water_bucket", ResourceLocation.fromNamespaceAndPath("neoforge", "item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(AllNuclearFluids.CONTAMINATED_WATER.get());
        // Subsystem item models
        AreaDataGen.ALL.forEach(area -> area.itemModels(this));
    }
}
