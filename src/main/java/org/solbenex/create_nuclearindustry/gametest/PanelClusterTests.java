package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.PanelCluster;

/** Cluster detection: which neighbours group into one panel, and in what shape. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PanelClusterTests {

    /** Lays a flat wall of furnaces at z = 6, all facing {@code facing}. */
    private static void wall(GameTestHelper helper, Direction facing, int[][] cells) {
        // Every cell in one call shares the same facing; mixed facings need separate calls.
        BlockState state = Blocks.FURNACE.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing);
        for (int[] cell : cells) {
            helper.setBlock(new BlockPos(cell[0], cell[1], 6), state);
        }
    }

    private static PanelCluster find(GameTestHelper helper, int x, int y) {
        // Search faces north, accepts only furnaces, and limits a cluster to 4 wide and 3 tall.
        return PanelCluster.find(helper.getLevel(), helper.absolutePos(new BlockPos(x, y, 6)),
                Direction.NORTH, state -> state.is(Blocks.FURNACE), 4, 3);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aFullRectangleJoinsWithItsBottomLeftAsOrigin(GameTestHelper helper) {
        // Three columns wide, two rows tall, everything facing north (out of the wall).
        wall(helper, Direction.NORTH, new int[][] {
                {3, 2}, {4, 2}, {5, 2},
                {3, 3}, {4, 3}, {5, 3}
        });

        // The search begins from a middle cell; the result must not depend on which member is the
        // seed.
        PanelCluster cluster = find(helper, 4, 3);

        helper.assertTrue(cluster.rectangle(), "a 3x2 wall should be a rectangle");
        helper.assertTrue(cluster.width() == 3 && cluster.height() == 2,
                "expected 3x2, got " + cluster.width() + "x" + cluster.height());
        helper.assertTrue(cluster.members().size() == 6, "expected 6 members, got " + cluster.members().size());
        // With the block facing north, the bottom-left as the player stands in front is the +x, low corner.
        BlockPos origin = helper.absolutePos(new BlockPos(5, 2, 6));
        helper.assertTrue(cluster.origin().equals(origin),
                "origin should be the bottom-left seen from the front, got " + cluster.origin());
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void anLShapeIsNotARectangle(GameTestHelper helper) {
        wall(helper, Direction.NORTH, new int[][] {
                {3, 2}, {4, 2},
                {3, 3}
        });

        // Seeded at the corner with two neighbours, so all three cells of the L are reached.
        PanelCluster cluster = find(helper, 3, 2);

        helper.assertTrue(!cluster.rectangle(), "an L shape should not make a rectangle");
        helper.assertTrue(cluster.members().size() == 3, "all three touching blocks should be found");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void anotherFacingAndTheSizeLimitSplitTheWall(GameTestHelper helper) {
        // Five across would be five wide; the limit is four.
        wall(helper, Direction.NORTH, new int[][] {
                {2, 2}, {3, 2}, {4, 2}, {5, 2}, {6, 2}
        });
        // One block of the same kind, but turned the other way: the front is its back.
        wall(helper, Direction.SOUTH, new int[][] {
                {4, 3}
        });

        // The south-facing block sits right above the seed, so it would join if facing were
        // ignored.
        PanelCluster cluster = find(helper, 4, 2);

        // All five north-facing cells are still members; the width limit clears only the rectangle
        // flag and does not drop members.
        helper.assertTrue(cluster.members().size() == 5,
                "the block facing south should not join, got " + cluster.members().size());
        helper.assertTrue(!cluster.rectangle(), "five across is past the four-wide limit");
        helper.succeed();
    }
}
