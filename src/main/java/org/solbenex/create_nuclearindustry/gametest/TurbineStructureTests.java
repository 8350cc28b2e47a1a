/*
 * Game tests for the turbine structure validator. Each test builds a box through
 * TurbineTestBuilder in an empty template, may edit single blocks in local coordinates, then
 * validates at the controller. It then checks either the formed structure's counts or the start of
 * the primary message. Positions inside a box come from TurbineStructure.at(a, i, j), where a runs
 * along the length and i, j span minus to plus hu and hv around the rotor axis, so edits follow
 * whatever box size a test picks. Failure cases share expectError, which always validates at
 * CONTROLLER and ends the test itself.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/** Turbine validator geometry for both turbine tiers. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TurbineStructureTests {

    /** Controller position in local test coordinates. */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    /** The smallest legal box (a single rotor) forms. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void smallestBoxForms(GameTestHelper helper) {
        // With both half-extents 1 and length 3, only slice a = 1 is interior, so the build puts
        // one rotor and the one port pair on that slice.
        TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 3);

        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, TurbineTier.STEAM, CONTROLLER);
        helper.assertTrue(r.formed(), "3x3x3 should form: " + r.primaryMessage());

        TurbineStructure s = r.structure().orElseThrow();
        helper.assertTrue(s.rotorCount() == 1 && s.inputPorts == 1 && s.outputPorts == 1,
                "one rotor, one port pair");
        // Pins the flow limit for a single rotor at exactly 40, so any change to how the limit is
        // derived must keep this value or update the test.
        helper.assertTrue(s.throughputLimit() == 40, "one rotor limits flow to 40, got " + s.throughputLimit());
        helper.succeed();
    }

    /** Width, height and length need not be equal. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void nonSquareBoxForms(GameTestHelper helper) {
        // Width 3, height 5 and length 6 give half-extents 1 and 2 and four interior slices; the
        // plasma tier swaps in the fusion casing, rotor, port and controller blocks.
        TurbineTestBuilder.build(helper, TurbineTier.PLASMA, CONTROLLER, 3, 5, 6);

        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, TurbineTier.PLASMA, CONTROLLER);
        helper.assertTrue(r.formed(), "3x5x6 plasma turbine should form: " + r.primaryMessage());
        helper.assertTrue("3x5x6".equals(r.structure().orElseThrow().dimensionsText()),
                "dimensions should read 3x5x6, got " + r.structure().orElseThrow().dimensionsText());
        helper.succeed();
    }

    /** The largest box (7 x 7 x 16, 14 rotors) forms inside the 11x10x20 template. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void largestBoxForms(GameTestHelper helper) {
        // Uses its own controller inside the 11x10x20 template and validates directly, because
        // expectError is fixed to CONTROLLER.
        BlockPos controller = new BlockPos(5, 4, 1);
        TurbineTestBuilder.build(helper, TurbineTier.STEAM, controller, 7, 7, 16);

        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, TurbineTier.STEAM, controller);
        helper.assertTrue(r.formed(), "7x7x16 should form: " + r.primaryMessage());
        // Length 16 minus the two end walls leaves 14 interior slices, each holding one rotor.
        helper.assertTrue(r.structure().orElseThrow().rotorCount() == 14, "14 rotors expected");
        helper.succeed();
    }

    /** Glass anywhere in a wall is allowed. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void glassOnFaceIsAccepted(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // Both blocks lie on the j = hv wall with i of 0 and 1, never at i = ±hu, so they sit
        // inside the face rather than on an edge.
        helper.setBlock(s.at(2, 0, s.hv), AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());
        helper.setBlock(s.at(2, 1, s.hv), AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());

        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, TurbineTier.STEAM, CONTROLLER);
        helper.assertTrue(r.formed() && r.structure().orElseThrow().glassCount == 2,
                "glass in a wall is fine: " + r.primaryMessage());
        helper.succeed();
    }

    /** Glass on an edge is rejected. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void glassOnEdgeIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // i = hu and j = hv together put this block where two walls meet.
        helper.setBlock(s.at(2, s.hu, s.hv), AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());
        expectError(helper, TurbineTier.STEAM, "Glass cannot");
    }

    /** A port on an edge is rejected. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void portOnEdgeIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // The port replaces an edge casing at slice 3, so its edge placement is the only thing
        // wrong with the box.
        TurbineTestBuilder.port(helper, TurbineTier.STEAM, s.at(3, s.hu, s.hv), Direction.UP,
                ReactorFluidPortMode.INPUT);
        expectError(helper, TurbineTier.STEAM, "Ports must be on a face");
    }

    /** A gap in the rotor column is rejected. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void brokenRotorColumnIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 6);
        // A 3x3x6 box has interior slices 1 to 4; clearing the centre of slice 3 leaves a gap
        // between the rotors on either side.
        helper.setBlock(s.at(3, 0, 0), Blocks.AIR);
        expectError(helper, TurbineTier.STEAM, "Rotor column broken");
    }

    /** A rotor laid across the axis breaks the column. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void misalignedRotorIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 6);
        // The block is still a rotor, but its axis is X instead of the Z the builder uses.
        helper.setBlock(s.at(3, 0, 0), AllNuclearBlocks.TURBINE_ROTOR.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        expectError(helper, TurbineTier.STEAM, "Rotor column broken");
    }

    /** A lone block in the interior is rejected. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void clutteredInteriorIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // Position (1, 1) is interior but off the rotor axis, so the stone is neither wall nor
        // rotor.
        helper.setBlock(s.at(2, 1, 1), Blocks.STONE);
        expectError(helper, TurbineTier.STEAM, "Turbine interior must be empty");
    }

    /** Moving one wall outward leaves the controller off the centre of its face. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void offCentreControllerIsRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // Open the old wall and rebuild it one block further out.
        for (int a = 0; a < s.length; a++) {
            for (int i = -s.hu; i <= s.hu; i++) {
                helper.setBlock(s.at(a, i, s.hv), Blocks.AIR);
                helper.setBlock(s.at(a, i, s.hv + 1), TurbineTestBuilder.casing(TurbineTier.STEAM));
            }
        }

        expectError(helper, TurbineTier.STEAM, "Controller must be centred");
    }

    /** A plasma wall inside a steam turbine is rejected. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void mixedTiersAreRejected(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 5);
        // A fusion casing is a wall block of the plasma tier, so one in a steam wall is reported.
        helper.setBlock(s.at(2, 0, s.hv), AllNuclearBlocks.FUSION_TURBINE_CASING.get());
        expectError(helper, TurbineTier.STEAM, "Invalid wall block");
    }

    /** An old three-block line is recognised as such. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyThreeBlockLineIsRecognised(GameTestHelper helper) {
        // Controller, rotor and casing in a bare north-to-south line; the expected answer is the
        // key legacy_turbine_line, and only that key is checked, not formed().
        BlockPos controller = new BlockPos(6, 2, 2);
        helper.setBlock(controller, AllNuclearBlocks.TURBINE_OUTPUT.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        helper.setBlock(controller.south(), AllNuclearBlocks.TURBINE_ROTOR.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        helper.setBlock(controller.south(2), AllNuclearBlocks.TURBINE_CASING.get());

        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, TurbineTier.STEAM, controller);
        helper.assertTrue("legacy_turbine_line".equals(r.primaryMessage()),
                "old line should be recognised, got: " + r.primaryMessage());
        helper.succeed();
    }

    /** A controller facing into the turbine gets its own message. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void reversedControllerIsExplained(GameTestHelper helper) {
        // The box is built for a north-facing controller, which is then swapped for one facing
        // south.
        TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 4);
        helper.setBlock(CONTROLLER, AllNuclearBlocks.TURBINE_OUTPUT.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.SOUTH));
        expectError(helper, TurbineTier.STEAM, "Controller faces into the turbine");
    }

    /**
     * A pre-built Ponder schematic forms as shipped, checked after a short delay.
     */
    @GameTest(template = "gametest/turbine_ponder")
    public static void steamPonderSchematicForms(GameTestHelper helper) {
        ponderSchematicForms(helper, TurbineTier.STEAM);
    }

    /**
     * Same check as the steam schematic, against the fusion schematic with the plasma tier.
     */
    @GameTest(template = "gametest/fusion_turbine_ponder")
    public static void plasmaPonderSchematicForms(GameTestHelper helper) {
        ponderSchematicForms(helper, TurbineTier.PLASMA);
    }

    /**
     * Both schematics must have their controller at local (4, 4, 1) and contain exactly 5 rotors
     * and 15 glass; validation runs two ticks after start, and the test succeeds from inside that
     * callback.
     */
    private static void ponderSchematicForms(GameTestHelper helper, TurbineTier tier) {
        BlockPos controller = new BlockPos(4, 4, 1);
        helper.runAfterDelay(2, () -> {
            MultiblockValidationResult<TurbineStructure> r =
                    TurbineTestBuilder.validate(helper, tier, controller);
            helper.assertTrue(r.formed(), "the Ponder turbine should be valid: " + r.primaryMessage());
            TurbineStructure s = r.structure().orElseThrow();
            helper.assertTrue(s.rotorCount() == 5 && s.glassCount == 15,
                    "5 rotors and 15 glass expected");
            helper.succeed();
        });
    }

    /**
     * Validates right after the caller's edits, requires no formed structure and a primary message
     * starting with prefix, then succeeds, so callers must not call succeed themselves.
     */
    private static void expectError(GameTestHelper helper, TurbineTier tier, String prefix) {
        MultiblockValidationResult<TurbineStructure> r =
                TurbineTestBuilder.validate(helper, tier, CONTROLLER);
        helper.assertFalse(r.formed(), "structure should not form");
        helper.assertTrue(r.primaryMessage().startsWith(prefix),
                "expected '" + prefix + "...', got: " + r.primaryMessage());
        helper.succeed();
    }
}
