/*
 * Generates the reactor viewport's shaped crafting recipe at data-generation time. buildRecipes
 * first builds one shielding ingredient, a CompoundIngredient that matches when either child
 * matches: any item in #c:ingots/lead, or uranium from MinEnrichmentIngredient at the depleted
 * tier. It then places that ingredient in a 3x3 grid with reactor casings and colorless glass. The
 * recipe unlocks once the player holds a reactor casing.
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
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/**
 * Reactor-visuals crafting recipes.
 */
public class ReactorVisualsRecipes extends RecipeProvider {
    /** The common #c:ingots/lead tag. */
    private static final TagKey<Item> LEAD_INGOTS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/lead"));

    /**
     * RecipeProvider keeps the registries future and resolves it before it calls buildRecipes.
     */
    public ReactorVisualsRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Viewport: reactor casings in the corners, a colorless glass core, and
        // shielding slots that take either lead ingots or depleted uranium.
        // One craft yields 4 viewports.
        Ingredient lead = CompoundIngredient.of(
                Ingredient.of(LEAD_INGOTS),
                MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED).toVanilla());

        // The grid takes four casings in the corners, four shielding ingredients on the edges and
        // one glass block in the centre, and yields 4 viewports. The id is given explicitly, so it
        // must stay unique among recipes saved by this provider.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ReactorVisualsRegistry.REACTOR_VIEWPORT_ITEM.get(), 4)
                .pattern("CLC")
                .pattern("LGL")
                .pattern("CLC")
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .define('L', lead)
                .define('G', Tags.Items.GLASS_BLOCKS_COLORLESS)
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/reactor_viewport"));
    }
}
