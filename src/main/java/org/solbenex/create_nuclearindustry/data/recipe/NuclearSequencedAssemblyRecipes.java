/*
 * Generates Create sequenced assembly recipes that turn an iron sheet into reactor fuel: one for
 * each of the LOW and HIGH uranium tiers, and one for MOX. Each recipe runs a single pass of three
 * steps, two deployer applications of a pellet and then a press. Between steps the part is held as
 * an incomplete fuel item.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.crafting.Ingredient;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;

public class NuclearSequencedAssemblyRecipes extends SequencedAssemblyRecipeGen {

    public NuclearSequencedAssemblyRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");

        for (EnrichmentTier z : new EnrichmentTier[] { EnrichmentTier.LOW, EnrichmentTier.HIGH }) {
            // iron sheet -> deployer -> deployer -> press
            var pellet = MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_FUEL_PELLET.get(), z).toVanilla();
            create(z.id() + "_uranium_reactor_fuel", b -> b.require(CreateItems.get("iron_sheet"))
                .transitionTo(AllNuclearItems.INCOMPLETE_URANIUM_REACTOR_FUEL.get())
                .addOutput(RecipeHelpers.enriched(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), z), 1)
                .loops(1)
                .addStep(DeployerApplicationRecipe::new, s -> s
                    .require(pellet))
                .addStep(DeployerApplicationRecipe::new, s -> s
                    .require(pellet))
                .addStep(PressingRecipe::new, s -> s));
        }

        // MOX fuel uses a plain ingredient with no enrichment tier and an untagged output, unlike
        // the uranium fuels above.
        var moxPellet = Ingredient.of(AllNuclearItems.MOX_FUEL_PELLET.get());
        create("mox_reactor_fuel", b -> b.require(CreateItems.get("iron_sheet"))
            .transitionTo(AllNuclearItems.INCOMPLETE_MOX_REACTOR_FUEL.get())
            .addOutput(AllNuclearItems.MOX_REACTOR_FUEL.get(), 1)
            .loops(1)
            .addStep(DeployerApplicationRecipe::new, s -> s
                .require(moxPellet))
            .addStep(DeployerApplicationRecipe::new, s -> s
                .require(moxPellet))
            .addStep(PressingRecipe::new, s -> s));
    }
}
