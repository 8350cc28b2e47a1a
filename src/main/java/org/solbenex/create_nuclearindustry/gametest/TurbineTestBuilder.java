/*
 * Places a complete, valid turbine of a given tier so tests can start from a good structure and
 * then break it. shape computes the TurbineStructure geometry, and build walks its slices to set
 * casing walls and a Z-axis rotor column. It then overwrites one wall casing each with an input
 * and an output port and sets the north-facing controller last. validate hands the result to
 * TurbineStructureValidator. The GameTestHelper overloads wrap the helper with BlockPlacer.of and
 * delegate.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.fusion.block.FusionTurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructureValidator;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * Builds a turbine in local coordinates through a {@link BlockPlacer}.
 *
 * <p>The layout is taken from a {@code TurbineStructure}, the same type that validation returns.
 */
public final class TurbineTestBuilder {

    private TurbineTestBuilder() {}

    /** A valid {@code width x height x length} turbine around {@code controller}. */
    static TurbineStructure build(GameTestHelper helper, TurbineTier tier,
                                  BlockPos controller, int width, int height, int length) {
        return build(BlockPlacer.of(helper), tier, controller, width, height, length);
    }

    /** A valid {@code width x height x length} turbine around {@code controller}. */
    public static TurbineStructure build(BlockPlacer helper, TurbineTier tier,
                                  BlockPos controller, int width, int height, int length) {
        TurbineStructure s = shape(tier, controller, width, height, length);
        BlockState casing = casing(tier).defaultBlockState();
        BlockState rotor = rotor(tier).defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);

        // Positions with a = 0, a = length - 1, |i| = hu or |j| = hv become casing; of the rest
        // only the centre i = j = 0 gets a rotor, and other interior positions are not written, so
        // the space must already be empty.
        for (int a = 0; a < s.length; a++)
            for (int i = -s.hu; i <= s.hu; i++)
                for (int j = -s.hv; j <= s.hv; j++) {
                    boolean wall = a == 0 || a == s.length - 1 || Math.abs(i) == s.hu || Math.abs(j) == s.hv;
                    if (wall) helper.set(s.at(a, i, j), casing);
                    else if (i == 0 && j == 0) helper.set(s.at(a, i, j), rotor);
                }

        // An input port on top, an output port below.
        port(helper, tier, s.at(1, s.hu, 0), Direction.UP, ReactorFluidPortMode.INPUT);
        // Ports sit on slice 1, the first interior slice, so they exist even at the minimum length
        // 3; placed after the loop, they replace its casing at ±hu.
        port(helper, tier, s.at(1, -s.hu, 0), Direction.DOWN, ReactorFluidPortMode.OUTPUT);

        // Set last and facing NORTH, matching the direction given to shape.
        helper.set(controller, controller(tier).defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        return s;
    }

    static void port(GameTestHelper helper, TurbineTier tier, BlockPos pos, Direction facing, ReactorFluidPortMode mode) {
        port(BlockPlacer.of(helper), tier, pos, facing, mode);
    }

    public static void port(BlockPlacer helper, TurbineTier tier, BlockPos pos, Direction facing, ReactorFluidPortMode mode) {
        // Any tier other than STEAM gets the fusion port; facing and mode are set through that
        // block's own properties.
        BlockState state = tier == TurbineTier.STEAM
                ? AllNuclearBlocks.TURBINE_FLUID_PORT.get().defaultBlockState()
                .setValue(TurbineFluidPortBlock.FACING, facing).setValue(TurbineFluidPortBlock.MODE, mode)
                : AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT.get().defaultBlockState()
                .setValue(FusionTurbineFluidPortBlock.FACING, facing).setValue(FusionTurbineFluidPortBlock.MODE, mode);
        helper.set(pos, state);
    }

    /** The shape of a north-facing {@code width x height x length} turbine around {@code controller}. */
    public static TurbineStructure shape(TurbineTier tier, BlockPos controller, int width, int height, int length) {
        // Each side becomes a half-extent by (side - 1) / 2: 5 gives 2, spanning -2 to 2, while 4
        // gives 1, the same as 3.
        return new TurbineStructure(tier, controller, Direction.NORTH, (height - 1) / 2, (width - 1) / 2, length);
    }

    /** Validates a placed turbine at the controller's absolute position. */
    static MultiblockValidationResult<TurbineStructure> validate(GameTestHelper helper, TurbineTier tier, BlockPos controller) {
        // The validator works on level positions, so the local controller is converted with
        // absolutePos first.
        return TurbineStructureValidator.validate(helper.getLevel(), helper.absolutePos(controller), tier);
    }

    static Block casing(TurbineTier tier) {
        // As with ports, every non-STEAM tier maps to the fusion block here and in rotor and
        // controller.
        return tier == TurbineTier.STEAM ? AllNuclearBlocks.TURBINE_CASING.get() : AllNuclearBlocks.FUSION_TURBINE_CASING.get();
    }

    static Block rotor(TurbineTier tier) {
        return tier == TurbineTier.STEAM ? AllNuclearBlocks.TURBINE_ROTOR.get() : AllNuclearBlocks.FUSION_TURBINE_ROTOR.get();
    }

    static Block controller(TurbineTier tier) {
        return tier == TurbineTier.STEAM ? AllNuclearBlocks.TURBINE_OUTPUT.get() : AllNuclearBlocks.FUSION_PLASMA_TURBINE.get();
    }
}
