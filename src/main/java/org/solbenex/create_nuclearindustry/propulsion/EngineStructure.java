package org.solbenex.create_nuclearindustry.propulsion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * An engine behind a controller: the number of segments in a row along the exhaust direction
 * and the position of the nozzle that closes them.
 */
public record EngineStructure(int segments, BlockPos nozzle) {

    /**
     * The structure behind a controller facing {@code exhaust}, or null unless at least one
     * aligned segment is followed by a nozzle facing the exhaust.
     */
    public static @Nullable EngineStructure scan(BlockGetter level, BlockPos controller,
                                                 Direction exhaust, Block segment, Block nozzle, int max) {
        // A mutable copy is moved in place, so the controller position itself stays unchanged.
        BlockPos.MutableBlockPos at = controller.mutable();
        int count = 0;
        // The loop stops after max + 1 segments without finding a nozzle, so longer rows give
        // null.
        while (count <= max) {
            at.move(exhaust);
            BlockState state = level.getBlockState(at);
            // A segment counts only when its pillar axis runs along the exhaust; a turned one ends
            // the scan.
            if (state.is(segment) && state.getValue(RotatedPillarBlock.AXIS) == exhaust.getAxis()) {
                count++;
            } else if (state.is(nozzle) && state.getValue(BlockStateProperties.FACING) == exhaust && count > 0) {
                // The nozzle position is copied out because the mutable cursor is not kept.
                return new EngineStructure(count, at.immutable());
            } else {
                return null;
            }
        }
        return null;
    }
}
