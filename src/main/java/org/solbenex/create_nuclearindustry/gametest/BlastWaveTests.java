package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;

/**
 * The blast wave, proven with real levels: a husk in the open and a husk hidden behind a wall are not
 * hurt alike, and exposed glass and leaves shatter while shielded glass does not.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BlastWaveTests {
    /**
     * Both tests share one batch, so they run together in the same batch.
     */
    private static final String BATCH = "civildefense_blastwave";
    // Every wave here is started from the same place with the same yield and reach.
    private static final BlockPos CENTRE = new BlockPos(20, 2, 20);
    private static final double YIELD = 2.5;
    /**
     * With the centre at (20, 2, 20) and a reach of 18, the wave reaches z = 38 at most, so the
     * glass at z = 40 is out of range.
     */
    private static final double REACH = 18.0;

    private static void startWave(GameTestHelper helper) {
        BlastWaveManager.start(helper.getLevel(), helper.absoluteVec(Vec3.atCenterOf(CENTRE)), YIELD, REACH);
    }

    @GameTest(template = "gametest/empty_41x9x41", batch = BATCH, timeoutTicks = 60)
    public static void wallsShelterFromTheBlastWave(GameTestHelper helper) {
        // A stone brick wall three blocks thick between the centre and the walled husk.
        for (int x = 14; x <= 16; x++) {
            for (int y = 1; y <= 6; y++) {
                // The wall spans z 16..24 and x 14..16, which covers the line from the centre to
                // the walled husk at x = 12.5.
                for (int z = 16; z <= 24; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.STONE_BRICKS);
                }
            }
        }

        // Both husks are about eight blocks from the centre, on opposite sides in x.
        var open = helper.spawnWithNoFreeWill(EntityType.HUSK, 28.5f, 2, 20.5f);
        var walled = helper.spawnWithNoFreeWill(EntityType.HUSK, 12.5f, 2, 20.5f);
        startWave(helper);

        helper.succeedWhen(() -> {
            // The husk in the open is hurt but survives; the one behind the wall loses far less.
            float openLoss = open.getMaxHealth() - open.getHealth();
            float walledLoss = walled.getMaxHealth() - walled.getHealth();
            helper.assertTrue(openLoss > 1.0f, "the husk in the open is hurt, lost " + openLoss);
            helper.assertTrue(open.isAlive(), "but survives so small a blast");
            // The walled husk must lose less than a quarter of what the open husk lost.
            helper.assertTrue(walledLoss < openLoss / 4, "the walled husk takes far less: "
                    + walledLoss + " against " + openLoss);
            // The open husk is on the +x side, so being thrown outward means a positive x
            // velocity.
            helper.assertTrue(open.getDeltaMovement().x > 0.05,
                    "the wave throws the open husk outwards, got " + open.getDeltaMovement());
        });
    }

    @GameTest(template = "gametest/empty_41x9x41", batch = BATCH, timeoutTicks = 60)
    public static void theWaveShattersExposedGlassAndLeaves(GameTestHelper helper) {
        BlockPos glass = new BlockPos(20, 2, 26);
        BlockPos leaves = new BlockPos(26, 2, 20);
        // A window pane with stone above it.
        BlockPos window = new BlockPos(12, 2, 20);
        // The shielded pane is six blocks from the centre in -z, behind stone at z 15..17.
        BlockPos shielded = new BlockPos(20, 2, 14);
        BlockPos beyond = new BlockPos(20, 2, 40);

        helper.setBlock(glass, Blocks.GLASS);
        helper.setBlock(leaves, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        helper.setBlock(window, Blocks.GLASS);
        helper.setBlock(window.above(), Blocks.STONE);
        // A stone wall between the centre and the shielded pane.
        helper.setBlock(shielded, Blocks.GLASS);
        helper.setBlock(shielded.above(), Blocks.STONE);
        for (int z = 15; z <= 17; z++) {
            helper.setBlock(new BlockPos(20, 2, z), Blocks.STONE);
        }
        // Glass beyond the wave's reach.
        helper.setBlock(beyond, Blocks.GLASS);

        // The global config value is saved here and put back in the finally block, so other tests
        // do not see a changed setting.
        boolean breaks = CivilDefenseConfig.blastWaveBreakFragileBlocks;
        CivilDefenseConfig.blastWaveBreakFragileBlocks = true;
        startWave(helper);
        // Six ticks must be enough for the wave to pass every block in the test.
        helper.runAfterDelay(6, () -> {
            try {
                helper.assertBlockPresent(Blocks.AIR, glass);
                helper.assertBlockPresent(Blocks.AIR, leaves);
                helper.assertBlockPresent(Blocks.AIR, window);
                helper.assertBlockPresent(Blocks.GLASS, shielded);
                helper.assertBlockPresent(Blocks.STONE, shielded.above());
                helper.assertBlockPresent(Blocks.GLASS, beyond);
            } finally {
                // The setting is restored even if an assertion fails.
                CivilDefenseConfig.blastWaveBreakFragileBlocks = breaks;
            }
            helper.succeed();
        });
    }
}
