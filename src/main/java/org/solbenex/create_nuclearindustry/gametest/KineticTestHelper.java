package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;

/**
 * Kinetic scaffolding for machine GameTests: a creative motor drives the
 * machine instead of faked stress values.
 */
final class KineticTestHelper {

    private KineticTestHelper() {}

    /**
     * Places {@code machine} at {@code pos} facing north with a creative
     * motor at {@code pos.south()} generating {@code speedRpm} RPM.
     */
    static void placePoweredMachine(GameTestHelper helper, BlockPos pos,
                                     Block machine, int speedRpm) {
        // Facing north puts the machine's input side toward the motor placed to the south.
        helper.setBlock(pos, machine.defaultBlockState()
                .setValue(KineticProcessingBlock.FACING, Direction.NORTH));
        BlockPos motorPos = pos.south();
        // The motor is looked up by its registry name, so this needs Create loaded; a missing
        // entry would not yield the creative motor.
        Block motorBlock = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        // The motor faces north, pointing its shaft at the machine one block north of it.
        helper.setBlock(motorPos, motorBlock.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        var motor = (CreativeMotorBlockEntity) helper.getBlockEntity(motorPos);
        // Setting the generated speed on the block entity starts rotation; the value is in RPM,
        // and the sign sets direction.
        motor.generatedSpeed.setValue(speedRpm);
    }
}
