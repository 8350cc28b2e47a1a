/*
 * Generates the shaped crafting recipes for the sirens, the seismic detector, the shelter
 * filtration unit and the blast door family. RecipeProvider calls buildRecipes during data
 * generation, which saves each recipe to the given output and hands the blast door set to
 * blastDoors(). Create ingredients come through CreateItems.get, which throws when a create: path
 * resolves to air, so generation fails unless Create's items are registered. The blast door
 * recipes form a chain: the frame unlocks the steel door, and the steel door both feeds and
 * unlocks the lead door.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;

/**
 * Recipes for the civil-defense devices and the blast door parts.
 */
public class CivilDefenseRecipes extends RecipeProvider {
    /**
     * The c:ingots/lead tag is common to all mods. The recipe stores the tag itself, so any lead
     * ingot tagged at load time fits; if no item is tagged, only the uranium alternative matches.
     */
    private static final TagKey<Item> LEAD_INGOTS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/lead"));

    public CivilDefenseRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Spaces are empty slots: three iron sheets around a note block, over andesite alloy and
        // redstone. Each recipe needs an unlockedBy criterion, because the builder refuses to save
        // one without it.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, CivilDefenseRegistry.AIR_RAID_SIREN_ITEM.get())
                .pattern(" P ").pattern("PNP").pattern("ARA")
                .define('P', CreateItems.get("iron_sheet"))
                .define('N', Items.NOTE_BLOCK)
                .define('A', CreateItems.get("andesite_alloy"))
                .define('R', Items.REDSTONE)
                .unlockedBy("has_iron_sheet", has(CreateItems.get("iron_sheet")))
                .save(output, id("crafting/air_raid_siren"));

        // This is the air raid siren shape with a cogwheel in place of the redstone, filed under
        // MISC instead of REDSTONE in the recipe book.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CivilDefenseRegistry.HAND_CRANK_SIREN_ITEM.get())
                .pattern(" P ").pattern("PNP").pattern("ACA")
                .define('P', CreateItems.get("iron_sheet"))
                .define('N', Items.NOTE_BLOCK)
                .define('A', CreateItems.get("andesite_alloy"))
                .define('C', CreateItems.get("cogwheel"))
                .unlockedBy("has_cogwheel", has(CreateItems.get("cogwheel")))
                .save(output, id("crafting/hand_crank_siren"));

        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, CivilDefenseRegistry.SEISMIC_DETECTOR_ITEM.get())
                .pattern(" C ").pattern("EAE").pattern("SSS")
                .define('C', Items.COMPASS)
                .define('E', CreateItems.get("electron_tube"))
                .define('A', CreateItems.get("andesite_casing"))
                .define('S', Items.SMOOTH_STONE_SLAB)
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/seismic_detector"));

        // blastDoors writes to the same output, so its recipe ids must not repeat any id used
        // here, or RecipeProvider stops with a duplicate recipe error.
        blastDoors(output);

        // ItemTags.WOOL lets any wool colour fill the top middle slot.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CivilDefenseRegistry.SHELTER_FILTRATION_UNIT_ITEM.get())
                .pattern("PWP").pattern("PFP").pattern("PCP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('W', ItemTags.WOOL)
                .define('F', CreateItems.get("encased_fan"))
                .define('C', Items.CHARCOAL)
                .unlockedBy("has_encased_fan", has(CreateItems.get("encased_fan")))
                .save(output, id("crafting/shelter_filtration_unit"));
    }

    private void blastDoors(RecipeOutput output) {
        // Four iron sheets and four obsidian around an empty centre give 8 frames, which is one of
        // each input per frame.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        CivilDefenseRegistry.BLAST_DOOR_FRAME_ITEM.get(), 8)
                .pattern("POP").pattern("O O").pattern("POP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('O', Items.OBSIDIAN)
                .unlockedBy("has_obsidian", has(Items.OBSIDIAN))
                .save(output, id("crafting/blast_door_frame"));

        // Eight iron sheets around one iron block give 2 doors. Unlocking on the frame keeps this
        // recipe hidden until a frame is obtained.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        CivilDefenseRegistry.STEEL_BLAST_DOOR_ITEM.get(), 2)
                .pattern("PPP").pattern("PBP").pattern("PPP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('B', Items.IRON_BLOCK)
                .unlockedBy("has_blast_door_frame", has(CivilDefenseRegistry.BLAST_DOOR_FRAME_ITEM.get()))
                .save(output, id("crafting/steel_blast_door"));

        // Either a lead ingot or uranium within the DEPLETED tier's range fills each lining slot;
        // toVanilla() is needed because CompoundIngredient combines vanilla Ingredients.
        Ingredient lining = CompoundIngredient.of(
                Ingredient.of(LEAD_INGOTS),
                MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED).toVanilla());
        // The pattern is only two rows tall, so it fits either the top or the bottom two rows of a
        // table. Four lining items and 2 steel doors give 2 lead doors, one steel door for each.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        CivilDefenseRegistry.LEAD_BLAST_DOOR_ITEM.get(), 2)
                .pattern("LDL").pattern("LDL")
                .define('L', lining)
                .define('D', CivilDefenseRegistry.STEEL_BLAST_DOOR_ITEM.get())
                .unlockedBy("has_steel_blast_door", has(CivilDefenseRegistry.STEEL_BLAST_DOOR_ITEM.get()))
                .save(output, id("crafting/lead_blast_door"));

        // The frame is both an ingredient and the unlock trigger.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE,
                        CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_ITEM.get())
                .pattern(" M ").pattern("SFS").pattern(" R ")
                .define('M', CreateItems.get("precision_mechanism"))
                .define('S', CreateItems.get("shaft"))
                .define('F', CivilDefenseRegistry.BLAST_DOOR_FRAME_ITEM.get())
                .define('R', Items.REDSTONE)
                .unlockedBy("has_blast_door_frame", has(CivilDefenseRegistry.BLAST_DOOR_FRAME_ITEM.get()))
                .save(output, id("crafting/blast_door_controller"));
    }

    /**
     * For example, "crafting/air_raid_siren" becomes
     * create_nuclearindustry:crafting/air_raid_siren.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
