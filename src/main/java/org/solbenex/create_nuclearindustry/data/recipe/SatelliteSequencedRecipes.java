package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;

import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Sequenced assembly for the two deployable satellites (comms and
 * early-warning):
 * <pre>precision mechanism → transition to incomplete satellite
 * → deploy a sheet → deploy an electron tube → deploy the payload → press</pre>
 * One loop per satellite.
 */
class SatelliteSequencedRecipes extends SequencedAssemblyRecipeGen {
    /**
     * Each create call registers one recipe under the given namespace when the generator runs; the
     * names must stay unique within it.
     */
    SatelliteSequencedRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");

        // Early-warning satellite: golden sheet, electron tube, star tracker.
        create("early_warning_satellite", b -> b
                .require(CreateItems.get("precision_mechanism"))
                .transitionTo(OrbitRegistry.INCOMPLETE_SATELLITE.get())
                .addOutput(OrbitRegistry.EARLY_WARNING_SATELLITE.get(), 1)
                .loops(1)

                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("golden_sheet")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("electron_tube")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(SiloRegistry.STAR_TRACKER.get()))
                .addStep(PressingRecipe::new, pb -> pb));

        // Comms satellite: brass sheet, electron tube, lightning rod.
        create("comms_satellite", b -> b
                .require(CreateItems.get("precision_mechanism"))
                .transitionTo(OrbitRegistry.INCOMPLETE_SATELLITE.get())
                .addOutput(OrbitRegistry.COMMS_SATELLITE.get(), 1)
                .loops(1)

                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("brass_sheet")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("electron_tube")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(Items.LIGHTNING_ROD))
                .addStep(PressingRecipe::new, pb -> pb));
    }
}
