/*
 * Detects a turbine built as a straight line: a controller of the given tier, then one block
 * inward (against its facing) a rotor whose pillar axis runs along that direction, then a casing
 * two blocks inward.
 */
package org.solbenex.create_nuclearindustry.turbine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class LegacyTurbineLineDetector {

    private LegacyTurbineLineDetector() {
    }

    public static boolean isLegacyLine(Level level, BlockPos controllerPos, TurbineTier tier) {
        BlockState controller = level.getBlockState(controllerPos);
        // FACING is read only after the controller check passes.
        if (!tier.isController(controller)) {
            return false;
        }

        Direction inward = controller.getValue(BlockStateProperties.FACING).getOpposite();
        BlockState rotor = level.getBlockState(controllerPos.relative(inward));
        BlockState casing = level.getBlockState(controllerPos.relative(inward, 2));
        return tier.isRotor(rotor)
                && rotor.getValue(RotatedPillarBlock.AXIS) == inward.getAxis()
                && tier.isCasing(casing);
    }
}
