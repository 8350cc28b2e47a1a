/*
 * Generates one fluid recipe of the mod's centrifuging type, which despite the class name is the
 * type returned by getRecipeType. Create's generator base class collects each GeneratedRecipe
 * built through create and writes it under the create_nuclearindustry namespace.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.CentrifugingRecipe;

public class CryoCentrifugingRecipes extends StandardProcessingRecipeGen<CentrifugingRecipe> {

    /**
     * Splits 1000 mB of liquid air into 990 mB of liquid nitrogen and 10 mB of helium, so input
     * and output volumes balance exactly; the step takes 200 ticks.
     */
    GeneratedRecipe LIQUID_AIR = create("liquid_air", b -> b
            .require(AllNuclearFluids.LIQUID_AIR.get(), 1000)
            .output(AllNuclearFluids.LIQUID_NITROGEN.get(), 990)
            .output(AllNuclearFluids.HELIUM.get(), 10)
            .duration(200));

    public CryoCentrifugingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        return AllNuclearRecipeTypes.CENTRIFUGING;
    }
}
