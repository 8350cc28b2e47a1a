package org.solbenex.create_nuclearindustry.multiblock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags of the multiblock system. The tag contents are data-driven; this class only
 * names them.
 */
public final class MultiblockTags {

    /** Blocks that can be parts of a multiblock. */
    public static final TagKey<Block> MULTIBLOCK_PARTS = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "multiblock_parts"));

    /**
     * Holds constants only.
     */
    private MultiblockTags() {}
}
