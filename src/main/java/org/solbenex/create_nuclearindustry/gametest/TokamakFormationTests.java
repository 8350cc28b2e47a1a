/*
 * Game tests that check which tokamak and cryogenic-plant structures form and which do not. Some
 * build a machine with TokamakTestBuilder on an empty 41x9x41 floor, then poll the controller's
 * block entity with succeedWhen until it reports a structure. Others load a saved template and
 * call the structure validator on a fixed controller position after a short delay. The negative
 * cases call the validator right after placing blocks and compare the primary message key, so they
 * decide within the same tick.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantStructureValidator;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructureValidator;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockValidationResult;
import org.solbenex.create_nuclearindustry.panel.PanelCard;

/**
 * Formation of the Tokamak and its cryogenic plant, through the placement API.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TokamakFormationTests {

    /** The smallest machine that can hold a plasma must form at its natural size. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void smallestTokamakForms(final GameTestHelper helper) {
        // The radius given to build must match the one given to tokamak, since that call finds the
        // controller from the radius; here both are 4.
        TokamakTestBuilder.build(helper, 4, true, 0);
        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        // succeedWhen re-runs these assertions each tick until all pass or the test times out, so
        // formation may take a few ticks without failing the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "R=4 tokamak should form: " + tokamak.getValidationMessage());
            helper.assertTrue(tokamak.getMajorRadius() == 4,
                    "radius should be 4, got " + tokamak.getMajorRadius());
            // Only checks that both counts are above zero, not any exact number of coils or
            // blankets.
            helper.assertTrue(tokamak.getBlanketCount() > 0 && tokamak.getCoilCount() > 0,
                    "coils and blankets should be counted");
        });
    }

    /** The fusion controller is a panel-attachable block; its status must be translated. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void tokamakPanelIsTranslatable(final GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.isFormed(),
                    "R=4 tokamak should form: " + tokamak.getValidationMessage());

            // The boolean picks the view: false gives the summary card, true the detailed card
            // checked below.
            final PanelCard summary = tokamak.panelCard(Vec3.ZERO, false);
            helper.assertTrue(summary.elements.stream().anyMatch(e -> e instanceof PanelCard.BigValue),
                    "the panel shows the fusion power");
            // Translation is checked by the shared helper in ReactorMessageTests, the same one
            // used for reactor panels.
            ReactorMessageTests.assertCardTranslated(helper, summary, "tokamak panel summary");

            final PanelCard details = tokamak.panelCard(Vec3.ZERO, true);
            // Exactly four Section elements are required, so adding or removing a panel section
            // makes this test fail.
            helper.assertTrue(details.elements.stream()
                            .filter(e -> e instanceof PanelCard.Section).count() == 4,
                    "sneaking shows the torus, fuel, cooling and heating");
            // The detailed card goes through the same translation check as the summary.
            ReactorMessageTests.assertCardTranslated(helper, details, "tokamak panel details");
        });
    }

    /** A larger machine forms too, and really is larger. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void largerTokamakForms(final GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 8, true, 0);
        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 8);
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "R=8 tokamak should form: " + tokamak.getValidationMessage());
            // The R=8 plasma volume is compared with the R=4 cell count computed straight from
            // TokamakGeometry, so no second machine is built; R=8 must hold more than twice that.
            helper.assertTrue(tokamak.getStructure().get().plasmaVolume()
                            > 2 * TokamakGeometry.of(4).plasmaCount(),
                    "a larger tokamak should hold more plasma");
        });
    }

    /**
     * The structure showcased in Ponder must remain the structure the game accepts.
     */
    @GameTest(template = "gametest/tokamak_r4")
    public static void ponderSchematicForms(final GameTestHelper helper) {
        // This position is tied to where the controller sits in the saved template, so moving it
        // there means changing this value.
        final BlockPos controller = new BlockPos(1, 4, 7);
        // runAfterDelay does not end the test by itself, so the check calls succeed explicitly
        // once the validator reports a formed structure.
        helper.runAfterDelay(2, () -> {
            final MultiblockValidationResult<?> result = TokamakStructureValidator.validate(
                    helper.getLevel(), helper.absolutePos(controller));
            helper.assertTrue(result.formed(),
                    "the Ponder tokamak should be valid: " + result.primaryMessage());
            helper.succeed();
        });
    }

    /**
     * The structure used by the startup Ponder walkthrough also remains valid.
     */
    @GameTest(template = "gametest/tokamak_startup_r4")
    public static void startupPonderSchematicForms(final GameTestHelper helper) {
        // Same controller position as the plain Ponder template, so both templates must keep their
        // controller in the same place.
        final BlockPos controller = new BlockPos(1, 4, 7);
        helper.runAfterDelay(2, () -> {
            final MultiblockValidationResult<?> result = TokamakStructureValidator.validate(
                    helper.getLevel(), helper.absolutePos(controller));
            helper.assertTrue(result.formed(),
                    "the startup Ponder tokamak should be valid: " + result.primaryMessage());
            helper.succeed();
        });
    }

    /**
     * The cryogenic plant showcased in Ponder must form.
     */
    @GameTest(template = "gametest/cryoplant_ponder")
    public static void cryoplantPonderSchematicForms(final GameTestHelper helper) {
        // The cryogenic plant template puts its controller elsewhere, and it is checked with the
        // cryoplant validator, not the tokamak one.
        final BlockPos controller = new BlockPos(3, 3, 2);
        helper.runAfterDelay(2, () -> {
            final MultiblockValidationResult<?> result = CryoplantStructureValidator.validate(
                    helper.getLevel(), helper.absolutePos(controller));
            helper.assertTrue(result.formed(),
                    "the Ponder cryogenic plant should be valid: " + result.primaryMessage());
            helper.succeed();
        });
    }

    /** Once formed, opening the vessel must unform it. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void breakingTheVesselUnforms(final GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        // A block of the inner wall: breaking it opens the vessel.
        final BlockPos innerWall = TokamakTestBuilder.CENTER.offset(-2, 0, 0);
        // The structure is confirmed at tick 5 before the wall is broken, so a failure to form is
        // not mistaken for unforming.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(), "tokamak should form first");
            // The offset of -2 is chosen for R=4 and would need changing for another radius.
            helper.destroyBlock(innerWall);
        });
        // Five ticks after the break the structure must already be gone; fixed delays are used
        // here, so slower unforming fails the test instead of being waited out.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(tokamak.getStructure().isEmpty(),
                    "a hole in the vessel must unform the tokamak");
            helper.succeed();
        });
    }

    /**
     * A block inside the torus that never belonged to it is reported as a blocked chamber.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void blockedPlasmaChamberIsReported(final GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        // The stone goes four blocks north of the center, placed after the machine is built so it
        // takes the place of an empty chamber cell.
        helper.setBlock(TokamakTestBuilder.CENTER.offset(0, 0, -4), Blocks.STONE);

        // Validation runs in the same tick as the placement, with no block entity involved, so the
        // result reflects only the blocks in the world.
        final MultiblockValidationResult<?> result = TokamakStructureValidator.validate(helper.getLevel(),
                helper.absolutePos(TokamakTestBuilder.controller(4)));

        helper.assertFalse(result.formed(), "an obstructed chamber must not form");
        // The message passes through TokamakStructureValidator.key before comparing, unlike the
        // legacy-ring test, which compares primaryMessage directly.
        helper.assertTrue(TokamakStructureValidator.key(result.primaryMessage())
                        .equals("create_nuclearindustry.tokamak.error.chamber_blocked"),
                "got: " + result.primaryMessage());
        helper.succeed();
    }

    /**
     * A world that last held a flat ring must be told about the ring, not the torus.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void legacyFlatRingIsRecognised(final GameTestHelper helper) {
        // No builder is used here: only a controller at the center and four corner blocks at (±3,
        // ±3) on one layer, the flat ring layout.
        final BlockPos controller = TokamakTestBuilder.CENTER;
        helper.setBlock(controller, AllNuclearBlocks.FUSION_CONTROLLER.get());
        for (final int[] corner : new int[][]{{3, 3}, {-3, 3}, {3, -3}, {-3, -3}}) {
            helper.setBlock(controller.offset(corner[0], 0, corner[1]),
                    AllNuclearBlocks.FUSION_ACCELERATOR_CORNER.get());
        }

        final MultiblockValidationResult<?> result = TokamakStructureValidator.validate(helper.getLevel(),
                helper.absolutePos(controller));

        // The constant is written first, so a null primaryMessage fails the assertion instead of
        // throwing.
        helper.assertTrue(
                "create_nuclearindustry.tokamak.error.legacy_ring".equals(result.primaryMessage()),
                "old ring should be recognised, got: " + result.primaryMessage());
        helper.succeed();
    }
}
