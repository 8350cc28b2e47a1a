package org.solbenex.create_nuclearindustry.integration.sable.mixin;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets every {@code moveBlocks} call as a ship assembly, so
 * {@link ShipAssembly} sees the moved blocks and their transform.
 */
@Mixin(value = SubLevelAssemblyHelper.class, remap = false)
public abstract class SubLevelAssemblyHelperMixin {

    @Inject(method = "moveBlocks", at = @At("HEAD"))
    private static void create_nuclearindustry$beforeMove(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
                                                          Iterable<BlockPos> positions, CallbackInfo ci) {
        // Runs before Sable moves any block, so ShipAssembly captures the source positions and the
        // transform while the blocks are still in place.
        ShipAssembly.begin(level, transform::apply, positions);
    }

    @Inject(method = "moveBlocks", at = @At("RETURN"))
    private static void create_nuclearindustry$afterMove(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
                                                         Iterable<BlockPos> positions, CallbackInfo ci) {
        // Paired with begin at RETURN; if moveBlocks throws, this never runs and end is skipped.
        ShipAssembly.end();
    }
}
