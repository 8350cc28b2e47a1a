/*
 * Declares the sprite textures of five particle types for data generation. Each spriteSet call
 * ties a registered particle type to a texture base name in the mod namespace and a frame count.
 * The radioactive dust and hydrogen gas use three frames, the two rocket smoke kinds four, and
 * embers two.
 */
package org.solbenex.create_nuclearindustry.data;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.ParticleDescriptionProvider;

import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;

/**
 * Registers the radioactive-dust, hydrogen-gas and rocket-exhaust particle sprite
 * sets into the particle descriptions.
 */
public class NuclearParticleDescriptionProvider extends ParticleDescriptionProvider {

    public NuclearParticleDescriptionProvider(PackOutput output, ExistingFileHelper fileHelper) {
        super(output, fileHelper);
    }

    @Override
    protected void addDescriptions() {
        // The count is the number of numbered frame textures made from the base name, and false
        // keeps them in ascending order; for example, 3 lists radioactive_dust frames 0, 1 and 2.
        spriteSet(AllNuclearParticles.RADIOACTIVE_DUST.get(),
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "radioactive_dust"), 3, false);
        spriteSet(AllNuclearParticles.HYDROGEN_GAS.get(),
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "hydrogen_gas"), 3, false);
        spriteSet(RocketFxRegistry.ROCKET_SMOKE.get(),
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "rocket_smoke"), 4, false);
        spriteSet(RocketFxRegistry.ROCKET_SMOKE_DENSE.get(),
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "rocket_smoke_dense"), 4, false);
        spriteSet(RocketFxRegistry.EMBER.get(),
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "ember"), 2, false);
    }
}
