package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerGeometry;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/**
 * The bounds the cooling tower controller is indexed with, unformed and with
 * a tower's floor laid.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CoolingTowerBoundsTests {

    private static final BlockPos CENTER = new BlockPos(6, 1, 6);

    /** A lone controller listens only on one side of itself, not all around. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void anUnformedControllerListensBehindItself(GameTestHelper helper) {
        BlockPos controller = new BlockPos(2, 2, 6);
        helper.setBlock(controller, AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get()
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));

        helper.runAfterDelay(3L, () -> {
            CoolingTowerControllerBlockEntity structure =
                    (CoolingTowerControllerBlockEntity) helper.getBlockEntity(controller);
            helper.assertTrue(structure != null && structure.getStructure().isEmpty(),
                    "a lone controller, unformed");

            BoundingBox indexed = MultiblockRegistry.indexedBounds(structure);
            BlockPos at = helper.absolutePos(controller);

            // One block to the west, the full reach of the largest tower to the east.
            int depth = 34;
            int side = 17;
            helper.assertTrue(indexed != null
                            && indexed.minX() == at.getX() - 1 && indexed.maxX() == at.getX() + depth,
                    "facing west, it listens east of itself only: " + indexed);
            helper.assertTrue(indexed.minZ() == at.getZ() - side && indexed.maxZ() == at.getZ() + side,
                    "as wide as the widest tower: " + indexed);
            helper.assertTrue(indexed.maxY() == at.getY() + 64,
                    "as high as the tallest: " + indexed);

            // The side of the old square footprint.
            int before = 67;
            helper.assertTrue(indexed.getXSpan() * indexed.getZSpan() < before * before / 2,
                    "less than half the old footprint: " + indexed);
            helper.succeed();
        });
    }

    /**
     * A hole in the wall unforms the tower; with its floor laid the controller
     * then listens on a narrow box around it, and mending the wall forms the
     * tower again with its own bounds.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aLaidFloorNarrowsTheListeningAndTheTowerStillReforms(GameTestHelper helper) {
        // The tower is built around CENTER with arguments 4 and 12; the 4 is the same one passed
        // to maxHeight(4) below.
        CoolingTowerTestBuilder tower = CoolingTowerTestBuilder.build(helper, CENTER, 4, 12);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // A one-element array so the lambdas can store the first bounds; a local variable used
        // inside a lambda has to be effectively final.
        BoundingBox[] whole = new BoundingBox[1];
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(controller != null && controller.getStructure().isPresent(),
                    "the tower forms: " + controller.getValidationMessage());
            whole[0] = MultiblockRegistry.indexedBounds(controller);

            // Break a block of the east wall.
            helper.setBlock(tower.eastWall(6), Blocks.AIR);
        });

        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(controller.getStructure().isEmpty(), "a hole in the wall unforms it");

            // Unformed, it listens on its laid floor and the walls around it.
            BoundingBox indexed = MultiblockRegistry.indexedBounds(controller);
            BlockPos at = helper.absolutePos(CENTER);
            // A reach of 6 each way from the center gives a 13-wide box over the floor and its
            // walls.
            int reach = 6;
            helper.assertTrue(indexed != null
                            && indexed.minX() == at.getX() - reach && indexed.maxX() == at.getX() + reach
                            && indexed.minZ() == at.getZ() - reach && indexed.maxZ() == at.getZ() + reach,
                    "with its floor laid it listens on the floor and its walls: " + indexed);
            // The height is the tallest tower for this floor, plus 2.
            helper.assertTrue(indexed.maxY() == at.getY() + CoolingTowerGeometry.maxHeight(4) + 2,
                    "up to the tallest tower on that floor: " + indexed);
            helper.assertTrue(indexed.getXSpan() < 32, "far narrower than the search box: " + indexed);

            // Mend the wall and the tower should come back.
            helper.setBlock(tower.eastWall(6), AllNuclearBlocks.COOLING_TOWER_CASING.get());
        });

        // The three delays (5, 10, 15) run in order, each about five ticks after the last, so the
        // block changes have time to take effect.
        helper.runAfterDelay(15L, () -> {
            helper.assertTrue(controller.getStructure().isPresent(),
                    "mending the wall forms it again: " + controller.getValidationMessage());
            // The same bounds as when it first formed.
            helper.assertTrue(whole[0].equals(MultiblockRegistry.indexedBounds(controller)),
                    "with the tower's own bounds");
            helper.succeed();
        });
    }

}
