package org.solbenex.create_nuclearindustry.waste;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Tags used by the waste feature. Other blocks can be added to them from a datapack.
 */
public final class WasteTags {

    private WasteTags() {
    }

    /** Host rock: a package counts the blocks of this tag within 3 of it for the host rock factor. */
    public static final TagKey<Block> REPOSITORY_HOST_ROCK = block("repository_host_rock");

    /** Backfill: faces of these blocks facing the package count as backfill for the backfill factor. */
    public static final TagKey<Block> REPOSITORY_BACKFILL = block("repository_backfill");

    /** Items tagged as barrel waste. */
    public static final TagKey<Item> BARREL_WASTE = item("barrel_waste");

    /**
     * Both tags live in the create_nuclearindustry namespace, so datapacks add entries under that
     * namespace.
     */
    private static TagKey<Block> block(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name));
    }

    private static TagKey<Item> item(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name));
    }
}
