/*
 * Drives the /nuclear contamination add, set, expand and clear commands through the server's
 * command dispatcher and reads chunk values back with Contamination.get. One test takes the chunk
 * holding an arena point, prepares the chunks within three of it, and runs the commands in order,
 * each step building on the value left by the one before. The finally block cleans the same radius
 * even when an assertion throws, and succeed is reached only when every check passed.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

/**
 * Tests for the /nuclear contamination commands: add, set, expand and clear.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class NuclearCommandTests {

    @GameTest(template = NuclearGameTests.SMALL_ARENA,
            batch = "contamination_contaminationCommandsCreateSpreadAndClear")
    public static void contaminationCommandsCreateSpreadAndClear(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The point (6, 1, 6) is relative to the arena; its chunk becomes the centre for every
        // check below.
        BlockPos pos = helper.absolutePos(new BlockPos(6, 1, 6));
        ChunkPos center = new ChunkPos(pos);

        // The absolute block coordinates are written into each command as three space-separated
        // numbers.
        String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        try {
            // Radius 3 matches the later clear radius and the cleanup in the finally block.
            ContaminationTests.loadAround(level, center, 3);

            run(helper, "nuclear contamination add " + at + " 6");
            // A tolerance of 1e-4 allows for float rounding when comparing the stored value with
            // 6.
            helper.assertTrue(Math.abs(Contamination.get(level, center) - 6f) < 1e-4,
                    "add should contaminate the chunk");
            // Without a radius only this one chunk is touched, not a square around it.
            helper.assertTrue(Contamination.get(level, new ChunkPos(center.x + 1, center.z)) == 0f,
                    "radius 0 should stay in one chunk");

            run(helper, "nuclear contamination set " + at + " 8");
            helper.assertTrue(Math.abs(Contamination.get(level, center) - 8f) < 1e-4,
                    "set should replace the value");

            // The arguments 2 and 3 need only reach the neighbour one chunk along x for the check
            // below to pass.
            run(helper, "nuclear contamination expand " + at + " 2 3");
            helper.assertTrue(Contamination.get(level, new ChunkPos(center.x + 1, center.z)) > 0f,
                    "expand should spread it");

            run(helper, "nuclear contamination clear " + at + " 3");
            // Both offsets run from -3 to 3, so all 49 chunks in the 7 by 7 square cleared with
            // radius 3 are checked.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    helper.assertTrue(Contamination.get(level, new ChunkPos(center.x + dx, center.z + dz)) == 0f,
                            "clear should leave the area clean");
                }
            }

            // With a radius, the chunk two out is touched and fainter than the amount added.
            run(helper, "nuclear contamination add " + at + " 4 2");
            // The chunk at x + 2 lies on the edge of the radius-2 add, so its value must be above
            // zero yet below the 4 added.
            float edge = Contamination.get(level, new ChunkPos(center.x + 2, center.z));
            helper.assertTrue(edge > 0f && edge < 4f, "a radius should fall off towards the edge, got " + edge);

            run(helper, "nuclear contamination clear all");
            helper.assertTrue(Contamination.get(level, center) == 0f, "clear all should clean loaded chunks");
        } finally {
            ContaminationTests.clean(helper, 3);
        }
        // This line is reached only when no assertion threw inside the try block.
        helper.succeed();
    }

    /** Runs a command with permission level 2 and no output, from the arena's origin block. */
    private static void run(GameTestHelper helper, String command) {
        ServerLevel level = helper.getLevel();
        // Permission level 2 is enough for these commands; with output suppressed, command
        // feedback is not shown anywhere.
        CommandSourceStack source = level.getServer().createCommandSourceStack()
                .withLevel(level)
                .withPosition(Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .withPermission(2)
                .withSuppressedOutput();
        // The commands are passed without a leading slash, and a rejected command surfaces only as
        // a failed contamination check afterwards.
        level.getServer().getCommands().performPrefixedCommand(source, command);
    }
}
