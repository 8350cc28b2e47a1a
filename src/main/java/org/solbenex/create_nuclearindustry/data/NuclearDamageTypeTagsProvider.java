/*
 * Generates damage-type tag files in the create_nuclearindustry namespace. It adds the mod's
 * radiation and plutonium burn damage types to vanilla tags, so the existing armor and knockback
 * handling applies to them with no code changes.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;

/**
 * Damage-type tags. Both {@code radiation_damage} and {@code plutonium_burn}
 * bypass armor; {@code radiation_damage} also deals no knockback.
 */
public class NuclearDamageTypeTagsProvider extends TagsProvider<DamageType> {

    public NuclearDamageTypeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                                         @Nullable ExistingFileHelper existingFileHelper) {
        // Fixes the registry to damage types and the namespace; the lookup comes from the caller,
        // so the mod's own damage type keys resolve.
        super(output, Registries.DAMAGE_TYPE, lookupProvider, "create_nuclearindustry", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        tag(DamageTypeTags.BYPASSES_ARMOR).add(AllNuclearRadiation.RADIATION_DAMAGE, AllNuclearRadiation.PLUTONIUM_BURN);
        // Only radiation damage skips knockback; plutonium burn still pushes the target.
        tag(DamageTypeTags.NO_KNOCKBACK).add(AllNuclearRadiation.RADIATION_DAMAGE);
    }
}
