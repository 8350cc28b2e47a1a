package org.solbenex.create_nuclearindustry.integration.sable.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Brackets every {@code moveBlocks} call as a ship assembly, so
 * {@link ShipAssembly} sees the moved blocks and their transform.
 */
@Mixin(value = SubLevelAssemblyHelper.class, remap = false)
public abstract class SubLevelAssemblyHelperMixin {

    @WrapMethod(method = "moveBlocks")
    private static void create_nuclearindustry$bracketMove(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
                                                         Iterable<BlockPos> positions, Operation<Void> original) {
        // Runs before Sable moves any block, so ShipAssembly captures the source positions and the
        // transform while the blocks are still in place.
        ShipAssembly.begin(level, transform::apply, positions);
        try {
            original.call(level, transform, positions);
        } finally {
            // Paired with begin even when moveBlocks throws.
            ShipAssembly.end();
        }
    }
}
