/*
 * Registers one sequenced assembly recipe with Create's SequencedAssemblyRecipeGen from inside the
 * constructor rather than from an override. The recipe therefore exists as soon as an instance is
 * built.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.crafting.Ingredient;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Sequenced assembly recipes for defense parts.
 *
 * - Interceptor: iron sheet -> [propellant -> precision -> electron -> press] -> interceptor
 */
class DefenseSequencedRecipes extends SequencedAssemblyRecipeGen {

    /**
     * Being package-private, this constructor is reached from outside the package through
     * DefenseRecipes.assembly.
     */
    DefenseSequencedRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // With loops(1) the four steps run once. An iron sheet becomes the incomplete interceptor,
        // three deployer steps each apply one item (propellant, precision mechanism, electron
        // tube), and a press step with no extra ingredient finishes it. The interceptor is the
        // sole output, with weight 1.
        super(output, registries, "create_nuclearindustry");

        // Interceptor: iron sheet -> 4 steps -> interceptor
        create("interceptor", b -> b
            .require(CreateItems.get("iron_sheet"))
            .transitionTo(DefenseRegistry.INCOMPLETE_INTERCEPTOR.get())
            .addOutput(DefenseRegistry.INTERCEPTOR.get(), 1f)
            .loops(1)
            .addStep(DeployerApplicationRecipe::new, r -> r
                .require(Ingredient.of(SiloRegistry.PROPELLANT.get())))
            .addStep(DeployerApplicationRecipe::new, r -> r
                .require(CreateItems.get("precision_mechanism")))
            .addStep(DeployerApplicationRecipe::new, r -> r
                .require(CreateItems.get("electron_tube")))
            .addStep(PressingRecipe::new, r -> r));
    }
}
