/*
 * Produces fluid tags entirely from the subsystem areas: addTags hands this provider to each area,
 * and each area adds entries through tagFor because the underlying tag method is protected.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.FluidTagsProvider;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Fluid tags for the mod, contributed by the subsystem areas.
 */
public class NuclearFluidTagsProvider extends FluidTagsProvider {
    public NuclearFluidTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, @Nullable ExistingFileHelper existingFileHelper) {
        // Uses the vanilla fluid registry under the mod's namespace.
        super(output, lookupProvider, "create_nuclearindustry", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        AreaDataGen.ALL.forEach(area -> area.fluidTags(this, provider));
    }

    /** Exposes the protected `tag` to {@link AreaDataGen}. */
    public IntrinsicHolderTagsProvider.IntrinsicTagAppender<Fluid> tagFor(TagKey<Fluid> key) {
        // Returns the intrinsic appender, so areas add fluid objects directly rather than by key.
        return tag(key);
    }
}
