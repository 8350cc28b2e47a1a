package org.solbenex.create_nuclearindustry.wastetransport;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

/**
 * Tags that decide what may be loaded into the two waste containers.
 */
public final class WasteTransportTags {

    /**
     * Holds only constants.
     */
    private WasteTransportTags() {}

    /** Fluids a {@code WasteCisternBlock} will accept. */
    public static final TagKey<Fluid> RADIOACTIVE_WASTE_FLUIDS = TagKey.create(
            Registries.FLUID, id("radioactive_waste_fluids"));

    /** Stacks a {@code WasteCaskBlock} will accept. */
    public static final TagKey<Item> WASTE_CASK_CARGO = TagKey.create(
            Registries.ITEM, id("waste_cask_cargo"));

    /**
     * All tags share the mod namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
