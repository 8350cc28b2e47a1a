package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/// A long linac that is broken far from its controller and then repaired forms again on its own,
/// without anyone clicking the controller.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AcceleratorReformTests {

    // The controller and source sit against the start of the line, as the other line tests do.
    private static final BlockPos CONTROLLER = new BlockPos(20, 2, 1);
    private static final BlockPos SOURCE = CONTROLLER.south();

    // A long line, so the part we break lies beyond the reach of an unformed controller.
    private static final int LENGTH = 35;
    private static final int CAVITIES = 8;

    // A beam pipe cell near the far end of the line.
    private static final int BROKEN_CELL = 33;

    private static BlockPos cell(final int i) {
        return SOURCE.south(1 + i);
    }

    /**
     * A long line with a quadrupole every fourth cell, up to {@code CAVITIES} RF cavities between
     * them and beam pipe after that, ending in a beam dump.
     */
    private static void longLinac(final GameTestHelper helper) {
        // The controller faces south, down the line, with the source directly south of it.
        helper.setBlock(CONTROLLER, AcceleratorRegistry.CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        helper.setBlock(SOURCE, AcceleratorRegistry.ION_SOURCE.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        // Quadrupoles take every fourth cell first, so the eight cavities land on cells 1, 2, 3,
        // 5, 6, 7, 9 and 10, and every other cell after that is beam pipe.
        int cavities = 0;
        // Cells run from z=3 to z=37, and the dump sits at cell(35), z=38, which keeps the line
        // inside the 41-block-deep template.
        for (int i = 0; i < LENGTH; i++) {
            final Block block;
            if (i % 4 == 0) {
                block = AcceleratorRegistry.QUADRUPOLE.get();
            } else if (cavities < CAVITIES) {
                block = AcceleratorRegistry.RF_CAVITY.get();
                cavities++;
            } else {
                block = AcceleratorRegistry.BEAM_PIPE.get();
            }
            helper.setBlock(cell(i), AcceleratorTestBuilder.along(block, Direction.Axis.Z));
        }
        // The dump closes the line one past its last cell.
        helper.setBlock(cell(LENGTH), AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState());
    }

    // --- Breaking and restoring the line ----------------------------------------------------

    /// Breaking part of the line, then putting the same block back, forms the line again with
    /// nobody clicking anything. The broken cell sits beyond the reach of an unformed controller.
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 200)
    public static void aLongLinacRepairedFarFromItsControllerFormsAgain(final GameTestHelper helper) {
        longLinac(helper);
        // Cell 33 sits at z=36, which is 35 blocks from the controller at z=1 and so beyond the
        // 32-block reach checked below. It is not a multiple of four and the cavities run out at
        // cell 10, so it holds beam pipe.
        final var broken = cell(BROKEN_CELL);
        // The state is read after placement, so it keeps the Z axis, and the block put back is
        // equal to the one taken out.
        final var part = helper.getBlockState(broken);

        // Form the controller first, so the line it listens to before it breaks is the one it formed.
        helper.runAfterDelay(5, () -> {
            final var controller = AcceleratorTestBuilder.entity(helper, CONTROLLER,
                    AcceleratorControllerBlockEntity.class);
            helper.assertTrue(controller != null, "the controller is there");
            // A null argument forms the controller without a player.
            controller.attemptFormation(null);
            helper.assertTrue(controller.isFormed(),
                    "the long linac forms: " + controller.validationText().getString());

            // If the broken cell ever lies within the unformed reach, this test proves nothing,
            // so say so.
            helper.assertTrue(Math.abs(broken.getZ() - CONTROLLER.getZ()) > 32,
                    "the part to break lies beyond the unformed reach");
        });

        // Break it, then put an equal part back.
        helper.runAfterDelay(10, () -> {
            // The break comes after the formation at tick 5, so the controller is formed on this
            // very line when it loses a block.
            helper.setBlock(broken, Blocks.AIR.defaultBlockState());
        });

        helper.runAfterDelay(15, () -> {
            final var controller = AcceleratorTestBuilder.entity(helper, CONTROLLER,
                    AcceleratorControllerBlockEntity.class);
            helper.assertTrue(controller != null, "the controller is there");
            helper.assertFalse(controller.isFormed(), "taking a block out of the line unforms it");
            // The unformed controller must still be indexed over the cell where its line stood.
            BoundingBox bounds = MultiblockRegistry.indexedBounds(controller);
            // The index is stored in absolute coordinates, so the relative test position has to be
            // converted before the check.
            helper.assertTrue(bounds != null && bounds.isInside(helper.absolutePos(broken)),
                    "the unformed controller still listens where its line stood, got " + bounds);
            // The world puts the part back. The controller is not touched from here on.
            helper.setBlock(broken, part);
        });

        // Succeeds once the repaired line has formed again.
        helper.succeedWhen(() -> {
            // Without this guard the check could pass at tick 5, while the line is still formed
            // for the first time, before anything is broken.
            helper.assertTrue(helper.getTick() > 15, "waiting for the repair");
            final var controller = AcceleratorTestBuilder.entity(helper, CONTROLLER,
                    AcceleratorControllerBlockEntity.class);
            helper.assertTrue(controller != null, "the controller is there");
            // The null check is repeated so a missing controller fails the assertion instead of
            // throwing.
            helper.assertTrue(controller != null && controller.isFormed(),
                    "putting the block back forms it again without a click");
        });
    }
}
