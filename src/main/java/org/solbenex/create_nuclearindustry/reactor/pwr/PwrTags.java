/*
 * Defines the block tag key create_nuclearindustry:corium_resistant; which blocks belong to it is
 * set by tag data, and the private constructor blocks instantiation.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class PwrTags {

    /** Blocks that resist corium. */
    public static final TagKey<Block> CORIUM_RESISTANT = TagKey.create(
        Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "corium_resistant")
    );

    private PwrTags() {
    }
}
