/*
 * Defines the mod's centrifuging recipes as Create-style processing recipes: three uranium
 * hexafluoride enrichment stages built by one helper, lithium-6 separation, and two fluid
 * reprocessing recipes. Each recipe is an instance field whose initialiser calls create during
 * construction, and getRecipeType files them all under the mod's centrifuging type.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.CentrifugingRecipe;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * Gas-centrifuge enrichment stages, Lithium-6 separation and fluid
 * reprocessing.
 */
public class NuclearCentrifugingRecipes extends StandardProcessingRecipeGen<CentrifugingRecipe> {

    // feed tier, product amount, duration; product is the next tier,
    // tails the residual of the fixed 1000mB input.
    GeneratedRecipe NATURAL_TO_LOW = stage(EnrichmentTier.NATURAL, 250, 160);
    /**
     * Gives 400 mB of the next tier and 1000 − 400 = 600 mB of tails for every 1000 mB fed.
     */
    GeneratedRecipe LOW_TO_HIGH = stage(EnrichmentTier.LOW, 400, 240);
    /**
     * Same 400/600 split as the previous stage, with a longer duration of 320 instead of 240.
     */
    GeneratedRecipe HIGH_TO_WEAPONS = stage(EnrichmentTier.HIGH, 400, 320);

    /**
     * Eight lithium in, one lithium-6 and six lithium back, so each lithium-6 costs a net two
     * lithium; the eight separate require calls make eight ingredient slots.
     */
    GeneratedRecipe LITHIUM_6 = create("lithium_6",
            b -> b.require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .require(AllNuclearItems.LITHIUM.get())
                    .output(AllNuclearItems.LITHIUM_6.get())
                    .output(AllNuclearItems.LITHIUM.get(), 6)
                    .duration(200)
    );

    // Spent fuel solution split into plutonium nitrate, recovered nitric
    // acid and high-level waste.
    GeneratedRecipe PLUTONIUM_NITRATE = create("plutonium_nitrate",
            b -> b.require(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000)
                    .output(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 250)
                    .output(AllNuclearFluids.NITRIC_ACID.get(), 250)
                    .output(WasteRegistry.HIGH_LEVEL_WASTE.get(), 2)
                    .output(0.5f, WasteRegistry.HIGH_LEVEL_WASTE.get())
                    .duration(300)
    );

    // Contaminated water cleaned back to water, with a chance of low-level waste.
    GeneratedRecipe CONTAMINATED_WATER = create("contaminated_water",
            b -> b.require(AllNuclearFluids.CONTAMINATED_WATER.get(), 1000)
                    .output(Fluids.WATER, 1000)
                    .output(0.1f, WasteRegistry.LOW_LEVEL_WASTE.get())
                    .duration(100)
    );

    public NuclearCentrifugingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }

    /**
     * The product argument must lie between 0 and 1000 so that both fluid outputs stay
     * non-negative; for example, a product of 250 leaves 750 mB of tails.
     */
    private GeneratedRecipe stage(EnrichmentTier feed, int product, int duration) {
        EnrichmentTier next = feed.next();
        EnrichmentTier tails = feed.previous();
        // The id is built from the product tier, so each stage's feed must lead to a distinct next
        // tier, or two stages would share one recipe id.
        return create(next.id() + "_uranium_hexafluoride",
                b -> b.require(feed.hexafluoride(), 1000)
                        .output(next.hexafluoride(), product)
                        .output(tails.hexafluoride(), 1000 - product)
                        .duration(duration)
        );
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        return AllNuclearRecipeTypes.CENTRIFUGING;
    }
}
