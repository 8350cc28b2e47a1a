package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantCompressorBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortMode;

/**
 * Game-test builder for the cryoplant: a 3x3 casing column with its ports,
 * compressors turned by creative motors, and the controller.
 *
 * <p>Coordinates are relative to {@code bottomCenter}, the bottom casing block
 * of the center column.
 */
public final class CryoplantTestBuilder {

    private CryoplantTestBuilder() {}

    /**
     * Places a {@code height}-block 3x3 casing column centered on
     * {@code bottomCenter}; a helium-in port on the west rim and a
     * liquid-helium-out port on the east rim, one block up; {@code compressors}
     * compressors facing south, stacked up the south rim, each with a creative
     * motor spinning {@code rpm} just south of it; and the controller on the
     * north rim, one block up, facing north.
     */
    static void build(GameTestHelper helper, BlockPos bottomCenter, int height, int compressors, int rpm) {
        // Both overloads share one layout; this one only wraps the helper in a BlockPlacer.
        build(BlockPlacer.of(helper), bottomCenter, height, compressors, rpm);
    }

    /** The same plant column, placed through any {@link BlockPlacer}. */
    public static void build(BlockPlacer helper, BlockPos bottomCenter, int height, int compressors, int rpm) {
        // Every layer is filled with casing first; ports, compressors and the controller then
        // replace rim blocks.
        for (int ty = 0; ty < height; ty++) {
            for (int rx = -1; rx <= 1; rx++) {
                for (int rz = -1; rz <= 1; rz++) {
                    helper.set(bottomCenter.offset(rx, ty, rz), CryoRegistry.CRYOPLANT_CASING.get());
                }
            }
        }
        port(helper, heliumIn(bottomCenter), CryoplantPortMode.HELIUM_IN);
        port(helper, liquidOut(bottomCenter), CryoplantPortMode.LIQUID_HELIUM_OUT);
        // Compressor c sits at y = c on the south rim, so more compressors than height rise above
        // the casing column.
        for (int c = 0; c < compressors; c++) {
            BlockPos base = compressor(bottomCenter, c);
            helper.set(base, CryoRegistry.CRYOPLANT_COMPRESSOR.get().defaultBlockState()
                    .setValue(CryoplantCompressorBlock.FACING, Direction.SOUTH));
            // The motor faces north, into the compressor just north of it, on the south side of
            // it.
            motor(helper, base.south(), Direction.NORTH, rpm);
        }
        BlockState controllerState = CryoRegistry.CRYOPLANT_CONTROLLER.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        helper.set(controller(bottomCenter), controllerState);
    }

    /** A port block in the given role at {@code pos}. */
    static void port(GameTestHelper helper, BlockPos pos, CryoplantPortMode mode) {
        port(BlockPlacer.of(helper), pos, mode);
    }

    /** A port block in the given role at {@code pos}, placed through any {@link BlockPlacer}. */
    public static void port(BlockPlacer helper, BlockPos pos, CryoplantPortMode mode) {
        helper.set(pos, CryoRegistry.CRYOPLANT_PORT.get().defaultBlockState()
                .setValue(CryoplantPortBlock.MODE, mode));
    }

    /** A creative motor at {@code pos} with its shaft along {@code shaft}. */
    static CreativeMotorBlockEntity motor(GameTestHelper helper, BlockPos pos, Direction shaft, int rpm) {
        return motor(BlockPlacer.of(helper), pos, shaft, rpm);
    }

    /**
     * A creative motor at {@code pos} with its shaft along {@code shaft},
     * spinning {@code rpm}; returns its block entity, or null when the placer
     * has none to hand back.
     */
    @Nullable
    public static CreativeMotorBlockEntity motor(BlockPlacer helper, BlockPos pos, Direction shaft, int rpm) {
        // The Create block is looked up by id, not through a Create registry field.
        Block motorBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.set(pos, motorBlock.defaultBlockState().setValue(BlockStateProperties.FACING, shaft));
        CreativeMotorBlockEntity motor = helper.blockEntity(pos, CreativeMotorBlockEntity.class);
        // The speed is set only when the placer returned a block entity; otherwise the motor stays
        // at its default speed.
        if (motor != null) motor.generatedSpeed.setValue(rpm);
        return motor;
    }

    /** The controller: north rim, one block up. */
    public static BlockPos controller(BlockPos bottomCenter) {
        // Example: bottom center (6, 1, 6) puts the controller at (6, 2, 5).
        return bottomCenter.offset(0, 1, -1);
    }

    /** The helium-in port: west rim, one block up. */
    public static BlockPos heliumIn(BlockPos bottomCenter) {
        return bottomCenter.offset(-1, 1, 0);
    }

    /** The liquid-helium-out port: east rim, one block up. */
    static BlockPos liquidOut(BlockPos bottomCenter) {
        return bottomCenter.offset(1, 1, 0);
    }

    /** A casing block with no port: west rim, bottom layer. */
    static BlockPos spareWall(BlockPos bottomCenter) {
        // This block is never replaced by build(), so it stays plain casing.
        return bottomCenter.offset(-1, 0, 0);
    }

    /** Compressor {@code index} (0-based), stacked up the south rim. */
    public static BlockPos compressor(BlockPos bottomCenter, int index) {
        return bottomCenter.offset(0, index, 1);
    }
}
